package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Debug-build receivers: "<package>.action.DEBUG_UPGRADE_CHECK" runs an upgrade check at once,
 * without the check interval.
 */
public class ReceiverRegistrar {

    public static void registerReceivers(Context context) {
        registerNotExported(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AgreementUtil.triggerUpgradeCheck(context, false);
            }
        }, new IntentFilter(context.getPackageName() + ".action.DEBUG_UPGRADE_CHECK"));
    }

    /**
     * For the app's own broadcasts: not exported from API 33; below it, only senders that hold the
     * app's signature permission (the manifest's DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION) reach it.
     */
    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
}
