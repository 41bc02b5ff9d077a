package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/** AuthGuide's broadcasts when no dispatcher is handed in: the app's own, not exported. */
public class DefaultBroadcastDispatcher implements AuthGuide.BroadcastDispatcher {
    public final AuthGuide authGuide;

    public DefaultBroadcastDispatcher(AuthGuide authGuide) {
        this.authGuide = authGuide;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 26) {
            GuideConfig.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            GuideConfig.context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
