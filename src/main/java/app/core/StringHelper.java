package app.core;

import android.util.Log;

/**
 * String building and tagged debug logging: the log lines of the start-up, upgrade and engine
 * code are built with these.
 */
public class StringHelper {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, Object second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * "add TASK: ", 3, "," gives a builder holding "add TASK: 3,".
     */
    public static StringBuilder concatBuilder(String first, Object second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * Appends each part to the builder and returns what the builder then holds.
     */
    public static String concatTo(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static void logTagged(String message, String value, String tag) {
        Log.d(tag, message + value);
    }

    /** Logs the message with the exception's stack trace, as an error. */
    public static void logError(String message, Throwable e, String tag) {
        Log.e(tag, message, e);
    }
}
