/*
 * Holds debug-trace helpers: a lazily created shared instance, two shared timestamp formats, and a
 * static trace-start method that only writes one info log line and ignores its arguments.
 */
package com.qihoo.lanrovex.debug;

import android.content.Context;

import com.dralerio.helper.Log;

import java.text.SimpleDateFormat;

public final class DebugHelper {

    public static final String LOG_TAG = "DebugHelper";

    public static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static DebugHelper instance;

    /**
     * Synchronized on the class, so concurrent first calls create one instance and later calls
     * return the stored one.
     */
    public static synchronized DebugHelper getInstance() {
        if (instance == null) {
            instance = new DebugHelper();
        }
        return instance;
    }

    public static void startDebugTrace(Context mContext, String pkg) {
        Log.i(LOG_TAG, "setDebugTrace enablefalse");
    }

    public void stopDebugTrace() {

    }
}
