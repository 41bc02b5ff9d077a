package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the main thread, made by init.
 */
public class MainThreadHelper {
    public static Handler handler;

    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }
}
