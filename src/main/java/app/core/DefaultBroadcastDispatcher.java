package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** AuthGuide's broadcasts when no dispatcher is handed in: the app's own, not exported. */
public class DefaultBroadcastDispatcher implements AuthGuide.BroadcastDispatcher {
    public final AuthGuide authGuide;

    public DefaultBroadcastDispatcher(AuthGuide authGuide) {
        this.authGuide = authGuide;
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ReceiverRegistrar.registerNotExported(GuideConfig.context, receiver, filter);
    }

    @Override
    public void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
