package app.core;

import android.content.Context;

/**
 * Tells a download's progress callback that the download could not run.
 */
public class FailureNotifier {
    public final ProgressCallback callback;
    public final Context context;

    public FailureNotifier(ProgressCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    public void notifyFailure(boolean active) {
        if (callback != null) {
            callback.setActive(active);
        }
    }
}
