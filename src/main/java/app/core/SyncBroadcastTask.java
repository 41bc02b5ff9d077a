/*
 * Callable that forwards an Intent to the ServiceBinder delegate's sendBroadcastSync method by
 * reflection, and only when the binder reports it is enabled. It returns null in every case and
 * discards any exception from the lookup or the call, so a caller cannot tell whether the
 * broadcast was sent. The Context serves only to obtain the ServiceBinder instance.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

public final class SyncBroadcastTask implements Callable<Object> {
    public final Context context;
    public final Intent mIntent;

    public SyncBroadcastTask(Context context, Intent intent) {
        this.context = context;
        this.mIntent = intent;
    }

    @Override
    public Object call() {
        // The binder is fetched on each call, so a change to its enabled flag takes effect on the
        // next run.
        final ServiceBinder binder = ServiceBinder.getInstance(context);
        if (binder.enabled) {
            Object delegate = ServiceBinder.delegate;
            if (delegate != null) {
                // sendBroadcastSync is looked up and called reflectively on the delegate
                try {
                    SceneIdUtils.findMethod(delegate.getClass(), "sendBroadcastSync", new Class[]{Intent.class})
                            .invoke(ServiceBinder.delegate, mIntent);
                } catch (Exception e) {
                }
            }
        }
        // Null comes back whether or not the broadcast ran, so the result carries no outcome.
        return null;
    }
}
