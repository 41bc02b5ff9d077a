package app.core;

import android.os.RemoteException;
import android.util.Log;

/**
 * Hands an identifier to a plug-in's ResultCallback; a plug-in that has gone away is only logged.
 */
public class ResultCallbackWrapper {
    public final BylawSdkImpl impl;
    public final ResultCallback callback;

    public ResultCallbackWrapper(BylawSdkImpl impl, ResultCallback callback) {
        this.impl = impl;
        this.callback = callback;
    }

    public void onResult(String value) {
        try {
            if (callback != null) {
                callback.onResult(value);
            }
        } catch (RemoteException e) {
            Log.w("BylawSdk_host", "result callback gone", e);
        }
    }
}
