package com.dralerio.droidplugin.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in a dispatcher for a receiver that a clone registered: the intent that it gets passes
 * filterIntent first (null drops it), then goes to the clone's receiver with its own context. A
 * pending result that the clone's receiver keeps (goAsync) is its to finish.
 */
public abstract class ReceiverBase extends BroadcastReceiver {

    public abstract BroadcastReceiver getReceiver(Context context);

    public abstract Context getContext();

    public abstract Intent filterIntent(Intent intent);

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent filtered = filterIntent(intent);
        BroadcastReceiver receiver = getReceiver(context);
        if (filtered == null || receiver == null) {
            return;
        }
        receiver.setPendingResult(getPendingResult());
        Context own = getContext();
        receiver.onReceive(own != null ? own : context, filtered);
        setPendingResult(receiver.getPendingResult());
    }
}
