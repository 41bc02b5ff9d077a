package app.core;

import android.util.Log;

/**
 * String building and tagged debug logging for the start-up and upgrade code.
 */
public class StringHelper {

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static void logTagged(String message, String value, String tag) {
        Log.d(tag, message + value);
    }
}
