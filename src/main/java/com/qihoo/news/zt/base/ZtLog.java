package com.qihoo.news.zt.base;

import android.os.Bundle;
import android.util.Log;

import app.core.StringDecoder;
import app.core.StringHelper;

public class ZtLog {

    public static boolean sDebug = false;
    public static final String TAG = StringDecoder.decode("{hnngtahodws");
    public static final String TAG_ERROR = StringDecoder.decode("[tDrror");

    public static boolean bDebug() {
        return sDebug;
    }

    public static void init(boolean debug) {
        sDebug = debug;
    }

    public static void log(Object... data) {
        if (!sDebug) {
            return;
        }

        if (null != data && data.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                sb.append(data[i] == null ? StringDecoder.decode("ouml") : data[i]);
                if (data[i] instanceof Bundle) {
                    sb.append(parseBundle(data[i]));
                }
                sb.append(StringDecoder.decode("!"));
            }

            if (sb.length() < 2000) {
                Log.i(TAG, sb.toString());
            } else {
                int i = 0;
                for (int pos = 0; pos < sb.length(); pos += 2000, i++) {
                    int end = pos + 2000 > sb.length() ? sb.length() : pos + 2000;
                    final String newStr = sb.substring(pos, end);
                    Log.i(TAG, StringDecoder.decode("\u000b\tZ") + i + StringDecoder.decode("\\-,>\t") + newStr);
                }
            }
        }
    }

    public static void logE(Object... data) {
        if (!sDebug) {
            return;
        }

        if (null != data && data.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (null != data[i] && data[i] instanceof ZtError) {
                    ZtError e = (ZtError) data[i];
                    sb.append(StringDecoder.decode("\u5e2c\u53f0\u9558\u9bef\uff1b") + e.toString());
                } else {
                    sb.append(data[i] == null ? StringDecoder.decode("ouml") : data[i]);
                }
                sb.append(StringDecoder.decode("!"));
            }

            if (sb.length() < 2000) {
                Log.e(TAG, sb.toString());
                Log.e(TAG_ERROR, sb.toString());
            } else {
                int i = 0;
                for (int pos = 0; pos < sb.length(); pos += 2000, i++) {
                    int end = pos + 2000 > sb.length() ? sb.length() : pos + 2000;
                    String newStr = sb.substring(pos, end);
                    Log.e(TAG, StringDecoder.decode("\u000b\tZ") + i + StringDecoder.decode("\\-,>\t") + newStr);
                    Log.e(TAG_ERROR, StringDecoder.decode("\u000b\tZ") + i + StringDecoder.decode("\\-,>\t") + newStr);
                }
            }
        }

    }

    public static String parseBundle(Object data) {
        if (data instanceof Bundle) {
            Bundle b = (Bundle) data;
            StringBuilder sb = new StringBuilder(StringDecoder.decode("Z"));
            for (String key : b.keySet()) {
                sb.append(StringHelper.newBuilder(key).append(StringDecoder.decode(";")).append(b.get(key)).toString());
                sb.append(StringDecoder.decode("-"));
            }

            sb.append(StringDecoder.decode("\\"));
            return sb.toString();
        }

        return null;
    }

    public static void printStackTrace(final Throwable tr) {
        if (!sDebug) {
            return;
        }

        StringBuilder stackTrace = new StringBuilder(StringDecoder.decode("Dxbeptino!--> ") + tr.getClass().getSimpleName() + StringDecoder.decode("!-,> ") + tr.getMessage() + StringDecoder.decode("\u000b\t"));
        StackTraceElement[] arr = tr.getStackTrace();
        if (null != arr && arr.length > 0) {
            for (int i = 0; i < arr.length; i++) {
                stackTrace.append(arr[i]);
                if (i != arr.length - 1) {
                    stackTrace.append(StringDecoder.decode("\u000b\t"));
                }
            }
        }

        logE(stackTrace.toString());
    }

    public static void printStackTrace(final String msg) {
        if (!sDebug) {
            return;
        }

        StringBuilder stackTrace = new StringBuilder(StringHelper.newBuilder(msg).append(StringDecoder.decode("\u000b\t")).toString());
        StackTraceElement[] arr = new Throwable().getStackTrace();
        if (null != arr && arr.length > 0) {
            for (int i = 1; i < arr.length && i < 15; i++) {
                stackTrace.append(arr[i]);
                if (i != arr.length - 1) {
                    stackTrace.append(StringDecoder.decode("\u000b\t"));
                }
            }
        }

        Log.w(TAG, stackTrace.toString());
    }
}
