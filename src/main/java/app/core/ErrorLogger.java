package app.core;

import android.util.Log;

public class ErrorLogger {

    /**
     * Logs a caught error under the given tag, with its stack trace.
     */
    public static void log(String message, Throwable e, String tag) {
        Log.e(tag, message, e);
    }
}
