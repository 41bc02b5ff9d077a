package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the names of the files an upgrade run brought ("action_upgrade_all_file") to AppInitHelper.
 */
public class UpgradeAllFileReceiver extends BroadcastReceiver {
    public final AppInitHelper helper;

    public UpgradeAllFileReceiver(AppInitHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        helper.handleUpdatedFiles(intent.getStringArrayListExtra("extra_file_list"));
    }
}
