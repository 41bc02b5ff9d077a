package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Debug-build receivers: "<package>.action.DEBUG_UPGRADE_CHECK" runs an upgrade check at once,
 * without the check interval.
 */
public class ReceiverRegistrar {

    public static void registerReceivers(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AgreementUtil.triggerUpgradeCheck(context, false);
            }
        }, new IntentFilter(context.getPackageName() + ".action.DEBUG_UPGRADE_CHECK"), Context.RECEIVER_NOT_EXPORTED);
    }
}
