package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * In the main process, reloads the ad configuration when an upgrade run brought a new
 * ad_v5_config.json ("action_upgrade_all_file").
 */
public class MainUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList<String> files = intent.getStringArrayListExtra("extra_file_list");
        if (files != null && files.contains("ad_v5_config.json")) {
            AdConfig.loadAdConfig(context);
        }
    }
}
