package com.dralerio.droidplugin.stub;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.dralerio.droidplugin.client.PendingResultInfo;
import com.dralerio.droidplugin.client.StaticReceiverManager;

/**
 * The stub receivers that the engine sends clones' broadcasts to, one in each ":Plugin<N>"
 * process, named PluginN after it. The broadcast carries the clone's receiver and intent; the
 * plug-in process delivers it to that receiver in its place.
 */
public class ReceiverStub extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StaticReceiverManager manager = StaticReceiverManager.getInstance();
        ActivityInfo receiver = intent.getParcelableExtra("target_info");
        Intent target = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (manager == null || receiver == null || target == null) {
            return;
        }
        PendingResult result = goAsync();
        if (!manager.scheduleReceiver(intent.getIntExtra("USER_ID", 0), new ComponentName(receiver.packageName, receiver.name),
                receiver.packageName, new PendingResultInfo(result), target, intent.getIntExtra("target_vuid", -1),
                intent.getStringExtra("com.dralerio.droidplugin.target.receiver.processname"))) {
            result.finish();
        }
    }

    public static class Plugin1 extends ReceiverStub {}
    public static class Plugin2 extends ReceiverStub {}
    public static class Plugin3 extends ReceiverStub {}
    public static class Plugin4 extends ReceiverStub {}
    public static class Plugin5 extends ReceiverStub {}
    public static class Plugin6 extends ReceiverStub {}
    public static class Plugin7 extends ReceiverStub {}
    public static class Plugin8 extends ReceiverStub {}
    public static class Plugin9 extends ReceiverStub {}
    public static class Plugin10 extends ReceiverStub {}
    public static class Plugin11 extends ReceiverStub {}
    public static class Plugin12 extends ReceiverStub {}
    public static class Plugin13 extends ReceiverStub {}
    public static class Plugin14 extends ReceiverStub {}
    public static class Plugin15 extends ReceiverStub {}
    public static class Plugin16 extends ReceiverStub {}
    public static class Plugin17 extends ReceiverStub {}
    public static class Plugin18 extends ReceiverStub {}
    public static class Plugin19 extends ReceiverStub {}
    public static class Plugin20 extends ReceiverStub {}
    public static class Plugin21 extends ReceiverStub {}
    public static class Plugin22 extends ReceiverStub {}
    public static class Plugin23 extends ReceiverStub {}
    public static class Plugin24 extends ReceiverStub {}
    public static class Plugin25 extends ReceiverStub {}
    public static class Plugin26 extends ReceiverStub {}
    public static class Plugin27 extends ReceiverStub {}
    public static class Plugin28 extends ReceiverStub {}
    public static class Plugin29 extends ReceiverStub {}
    public static class Plugin30 extends ReceiverStub {}
    public static class Plugin31 extends ReceiverStub {}
    public static class Plugin32 extends ReceiverStub {}
    public static class Plugin33 extends ReceiverStub {}
    public static class Plugin34 extends ReceiverStub {}
    public static class Plugin35 extends ReceiverStub {}
    public static class Plugin36 extends ReceiverStub {}
    public static class Plugin37 extends ReceiverStub {}
    public static class Plugin38 extends ReceiverStub {}
    public static class Plugin39 extends ReceiverStub {}
    public static class Plugin40 extends ReceiverStub {}
    public static class Plugin41 extends ReceiverStub {}
    public static class Plugin42 extends ReceiverStub {}
    public static class Plugin43 extends ReceiverStub {}
    public static class Plugin44 extends ReceiverStub {}
    public static class Plugin45 extends ReceiverStub {}
    public static class Plugin46 extends ReceiverStub {}
    public static class Plugin47 extends ReceiverStub {}
    public static class Plugin48 extends ReceiverStub {}
    public static class Plugin49 extends ReceiverStub {}
    public static class Plugin50 extends ReceiverStub {}
    public static class Plugin51 extends ReceiverStub {}
    public static class Plugin52 extends ReceiverStub {}
    public static class Plugin53 extends ReceiverStub {}
    public static class Plugin54 extends ReceiverStub {}
    public static class Plugin55 extends ReceiverStub {}
    public static class Plugin56 extends ReceiverStub {}
    public static class Plugin57 extends ReceiverStub {}
    public static class Plugin58 extends ReceiverStub {}
    public static class Plugin59 extends ReceiverStub {}
    public static class Plugin60 extends ReceiverStub {}
    public static class Plugin61 extends ReceiverStub {}
    public static class Plugin62 extends ReceiverStub {}
    public static class Plugin63 extends ReceiverStub {}
    public static class Plugin64 extends ReceiverStub {}
    public static class Plugin65 extends ReceiverStub {}
    public static class Plugin66 extends ReceiverStub {}
    public static class Plugin67 extends ReceiverStub {}
    public static class Plugin68 extends ReceiverStub {}
    public static class Plugin69 extends ReceiverStub {}
    public static class Plugin70 extends ReceiverStub {}
    public static class Plugin71 extends ReceiverStub {}
    public static class Plugin72 extends ReceiverStub {}
    public static class Plugin73 extends ReceiverStub {}
    public static class Plugin74 extends ReceiverStub {}
    public static class Plugin75 extends ReceiverStub {}
    public static class Plugin76 extends ReceiverStub {}
    public static class Plugin77 extends ReceiverStub {}
    public static class Plugin78 extends ReceiverStub {}
    public static class Plugin79 extends ReceiverStub {}
    public static class Plugin80 extends ReceiverStub {}
    public static class Plugin81 extends ReceiverStub {}
    public static class Plugin82 extends ReceiverStub {}
    public static class Plugin83 extends ReceiverStub {}
    public static class Plugin84 extends ReceiverStub {}
    public static class Plugin85 extends ReceiverStub {}
    public static class Plugin86 extends ReceiverStub {}
    public static class Plugin87 extends ReceiverStub {}
    public static class Plugin88 extends ReceiverStub {}
    public static class Plugin89 extends ReceiverStub {}
    public static class Plugin90 extends ReceiverStub {}
    public static class Plugin91 extends ReceiverStub {}
    public static class Plugin92 extends ReceiverStub {}
    public static class Plugin93 extends ReceiverStub {}
    public static class Plugin94 extends ReceiverStub {}
    public static class Plugin95 extends ReceiverStub {}
    public static class Plugin96 extends ReceiverStub {}
    public static class Plugin97 extends ReceiverStub {}
    public static class Plugin98 extends ReceiverStub {}
    public static class Plugin99 extends ReceiverStub {}
    public static class Plugin100 extends ReceiverStub {}
    public static class Plugin101 extends ReceiverStub {}
    public static class Plugin102 extends ReceiverStub {}
    public static class Plugin103 extends ReceiverStub {}
    public static class Plugin104 extends ReceiverStub {}
    public static class Plugin105 extends ReceiverStub {}
    public static class Plugin106 extends ReceiverStub {}
    public static class Plugin107 extends ReceiverStub {}
    public static class Plugin108 extends ReceiverStub {}
    public static class Plugin109 extends ReceiverStub {}
    public static class Plugin110 extends ReceiverStub {}
    public static class Plugin111 extends ReceiverStub {}
    public static class Plugin112 extends ReceiverStub {}
    public static class Plugin113 extends ReceiverStub {}
    public static class Plugin114 extends ReceiverStub {}
    public static class Plugin115 extends ReceiverStub {}
    public static class Plugin116 extends ReceiverStub {}
    public static class Plugin117 extends ReceiverStub {}
    public static class Plugin118 extends ReceiverStub {}
    public static class Plugin119 extends ReceiverStub {}
    public static class Plugin120 extends ReceiverStub {}
}
