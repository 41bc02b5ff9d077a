package com.dralerio.droidplugin.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dralerio.droidplugin.client.PluginServiceManager;

/**
 * The stub services that the engine hands out for clones' services, one in each ":Plugin<N>"
 * process, named PluginN after it. The plug-in process runs the clone's service in its place
 * (PluginServiceManager), and the clone's jobs (StubJobService.JobRunner).
 */
public class ServiceStub extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        if (StubJobService.ACTION_RUN_JOB.equals(intent.getAction())) {
            return new StubJobService.JobRunner(this);
        }
        return PluginServiceManager.getInstance().bindService(this, intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return PluginServiceManager.getInstance().startService(this, intent, flags, startId);
    }

    public static class Plugin1 extends ServiceStub {}
    public static class Plugin2 extends ServiceStub {}
    public static class Plugin3 extends ServiceStub {}
    public static class Plugin4 extends ServiceStub {}
    public static class Plugin5 extends ServiceStub {}
    public static class Plugin6 extends ServiceStub {}
    public static class Plugin7 extends ServiceStub {}
    public static class Plugin8 extends ServiceStub {}
    public static class Plugin9 extends ServiceStub {}
    public static class Plugin10 extends ServiceStub {}
    public static class Plugin11 extends ServiceStub {}
    public static class Plugin12 extends ServiceStub {}
    public static class Plugin13 extends ServiceStub {}
    public static class Plugin14 extends ServiceStub {}
    public static class Plugin15 extends ServiceStub {}
    public static class Plugin16 extends ServiceStub {}
    public static class Plugin17 extends ServiceStub {}
    public static class Plugin18 extends ServiceStub {}
    public static class Plugin19 extends ServiceStub {}
    public static class Plugin20 extends ServiceStub {}
    public static class Plugin21 extends ServiceStub {}
    public static class Plugin22 extends ServiceStub {}
    public static class Plugin23 extends ServiceStub {}
    public static class Plugin24 extends ServiceStub {}
    public static class Plugin25 extends ServiceStub {}
    public static class Plugin26 extends ServiceStub {}
    public static class Plugin27 extends ServiceStub {}
    public static class Plugin28 extends ServiceStub {}
    public static class Plugin29 extends ServiceStub {}
    public static class Plugin30 extends ServiceStub {}
    public static class Plugin31 extends ServiceStub {}
    public static class Plugin32 extends ServiceStub {}
    public static class Plugin33 extends ServiceStub {}
    public static class Plugin34 extends ServiceStub {}
    public static class Plugin35 extends ServiceStub {}
    public static class Plugin36 extends ServiceStub {}
    public static class Plugin37 extends ServiceStub {}
    public static class Plugin38 extends ServiceStub {}
    public static class Plugin39 extends ServiceStub {}
    public static class Plugin40 extends ServiceStub {}
    public static class Plugin41 extends ServiceStub {}
    public static class Plugin42 extends ServiceStub {}
    public static class Plugin43 extends ServiceStub {}
    public static class Plugin44 extends ServiceStub {}
    public static class Plugin45 extends ServiceStub {}
    public static class Plugin46 extends ServiceStub {}
    public static class Plugin47 extends ServiceStub {}
    public static class Plugin48 extends ServiceStub {}
    public static class Plugin49 extends ServiceStub {}
    public static class Plugin50 extends ServiceStub {}
    public static class Plugin51 extends ServiceStub {}
    public static class Plugin52 extends ServiceStub {}
    public static class Plugin53 extends ServiceStub {}
    public static class Plugin54 extends ServiceStub {}
    public static class Plugin55 extends ServiceStub {}
    public static class Plugin56 extends ServiceStub {}
    public static class Plugin57 extends ServiceStub {}
    public static class Plugin58 extends ServiceStub {}
    public static class Plugin59 extends ServiceStub {}
    public static class Plugin60 extends ServiceStub {}
    public static class Plugin61 extends ServiceStub {}
    public static class Plugin62 extends ServiceStub {}
    public static class Plugin63 extends ServiceStub {}
    public static class Plugin64 extends ServiceStub {}
    public static class Plugin65 extends ServiceStub {}
    public static class Plugin66 extends ServiceStub {}
    public static class Plugin67 extends ServiceStub {}
    public static class Plugin68 extends ServiceStub {}
    public static class Plugin69 extends ServiceStub {}
    public static class Plugin70 extends ServiceStub {}
    public static class Plugin71 extends ServiceStub {}
    public static class Plugin72 extends ServiceStub {}
    public static class Plugin73 extends ServiceStub {}
    public static class Plugin74 extends ServiceStub {}
    public static class Plugin75 extends ServiceStub {}
    public static class Plugin76 extends ServiceStub {}
    public static class Plugin77 extends ServiceStub {}
    public static class Plugin78 extends ServiceStub {}
    public static class Plugin79 extends ServiceStub {}
    public static class Plugin80 extends ServiceStub {}
    public static class Plugin81 extends ServiceStub {}
    public static class Plugin82 extends ServiceStub {}
    public static class Plugin83 extends ServiceStub {}
    public static class Plugin84 extends ServiceStub {}
    public static class Plugin85 extends ServiceStub {}
    public static class Plugin86 extends ServiceStub {}
    public static class Plugin87 extends ServiceStub {}
    public static class Plugin88 extends ServiceStub {}
    public static class Plugin89 extends ServiceStub {}
    public static class Plugin90 extends ServiceStub {}
    public static class Plugin91 extends ServiceStub {}
    public static class Plugin92 extends ServiceStub {}
    public static class Plugin93 extends ServiceStub {}
    public static class Plugin94 extends ServiceStub {}
    public static class Plugin95 extends ServiceStub {}
    public static class Plugin96 extends ServiceStub {}
    public static class Plugin97 extends ServiceStub {}
    public static class Plugin98 extends ServiceStub {}
    public static class Plugin99 extends ServiceStub {}
    public static class Plugin100 extends ServiceStub {}
    public static class Plugin101 extends ServiceStub {}
    public static class Plugin102 extends ServiceStub {}
    public static class Plugin103 extends ServiceStub {}
    public static class Plugin104 extends ServiceStub {}
    public static class Plugin105 extends ServiceStub {}
    public static class Plugin106 extends ServiceStub {}
    public static class Plugin107 extends ServiceStub {}
    public static class Plugin108 extends ServiceStub {}
    public static class Plugin109 extends ServiceStub {}
    public static class Plugin110 extends ServiceStub {}
    public static class Plugin111 extends ServiceStub {}
    public static class Plugin112 extends ServiceStub {}
    public static class Plugin113 extends ServiceStub {}
    public static class Plugin114 extends ServiceStub {}
    public static class Plugin115 extends ServiceStub {}
    public static class Plugin116 extends ServiceStub {}
    public static class Plugin117 extends ServiceStub {}
    public static class Plugin118 extends ServiceStub {}
    public static class Plugin119 extends ServiceStub {}
    public static class Plugin120 extends ServiceStub {}
}
