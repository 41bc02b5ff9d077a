package app.core;

import android.util.Log;

public class PatchLog {

    /**
     * Logs at an android.util.Log priority; the message is a format string when arguments follow.
     */
    public static void printLog(int priority, String tag, String format, Object... args) {
        Log.println(priority, tag, args.length == 0 ? format : String.format(format, args));
    }
}
