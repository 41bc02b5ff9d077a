package com.dralerio.helper;

/**
 * printf-style logging over android.util.Log: the message is a format string when arguments
 * follow it, and a Throwable given as the last argument is logged with its stack trace.
 */
public class Log {

    public static void v(String tag, String format, Object... args) {
        println(android.util.Log.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        println(android.util.Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        println(android.util.Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        println(android.util.Log.WARN, tag, format, args);
    }

    public static void w(String tag, Throwable e) {
        android.util.Log.w(tag, e);
    }

    public static void e(String tag, String format, Object... args) {
        println(android.util.Log.ERROR, tag, format, args);
    }

    private static void println(int priority, String tag, String format, Object... args) {
        String message = format;
        if (args != null && args.length > 0) {
            try {
                message = String.format(format, args);
            } catch (RuntimeException ignored) {
            }
            Object last = args[args.length - 1];
            if (last instanceof Throwable) {
                message = message + '\n' + android.util.Log.getStackTraceString((Throwable) last);
            }
        }
        android.util.Log.println(priority, tag, String.valueOf(message));
    }
}
