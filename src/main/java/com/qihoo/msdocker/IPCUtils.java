package com.qihoo.msdocker;

import android.os.Bundle;

/**
 * The listeners of the broadcast request/response channel between the app's processes
 * (com.qihoo.plugin.IpcDispatcher).
 */
public class IPCUtils {

    /** Hears the answer to a request that this process sent. */
    public interface RequestResultListener {
        void onResult(int requestId, int requestRet, Bundle data);
    }

    /** Answers a request from another process; a null answer sends none. */
    public interface RequestHandlerListener {
        Bundle onRequest(int requestId, Bundle data);
    }
}
