package app.core;

import android.os.RemoteException;
import android.util.Log;

import java.util.Map;

/**
 * Hands action counts to a plug-in's ListResultCallback; a plug-in that has gone away is only logged.
 */
public class ActionCountCallback {
    public final BylawSdkImpl impl;
    public final ListResultCallback callback;

    public ActionCountCallback(BylawSdkImpl impl, ListResultCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    public void onResult(Map<String, Long> counts) {
        try {
            if (callback != null) {
                callback.onResult(counts);
            }
        } catch (RemoteException e) {
            Log.w("BylawSdk_host", "count callback gone", e);
        }
    }
}
