/*
 * Forwards error, event, status and activity lifecycle reports to one static callback registered
 * through setReportCallback. Every static method checks that callback for null first. Reports made
 * before registration, or after the callback is set back to null, are therefore dropped silently
 * instead of throwing. Each overload passes its arguments unchanged to the same-named overload on
 * the callback, so the callback alone decides what is recorded and how.
 */
package com.qihoo.lanrovex.report;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public class MSReporter {
    /**
     * Shared by all report methods: replacing it redirects later reports, and null turns them off.
     */
    public static MSReportCallback reportCallback = null;

    /**
     * The last call wins, and passing null disables reporting.
     */
    public static void setReportCallback(MSReportCallback callback) {
        reportCallback = callback;
    }

    public static void onError(Context ctx) {
        if (reportCallback != null) {
            reportCallback.onError(ctx);
        }
    }

    public static void onError(Context ctx, String errMsg) {
        if (reportCallback != null) {
            reportCallback.onError(ctx, errMsg);
        }
    }

    public static void onError(Context ctx, String errMsg, String pkgName) {
        if (reportCallback != null) {
            reportCallback.onError(ctx, errMsg, pkgName);
        }
    }

    public static void onEvent(Context ctx, String type) {
        if (reportCallback != null) {
            reportCallback.onEvent(ctx, type);
        }
    }

    /**
     * The map is handed over as is, so later changes the caller makes to it are seen by the
     * callback if it keeps the reference.
     */
    public static void onEvent(Context ctx, String type, HashMap<String, String> pkgList) {
        if (reportCallback != null) {
            reportCallback.onEvent(ctx, type, pkgList);
        }
    }

    public static void onEvent(Context ctx, String type, String pkgName, int result) {
        if (reportCallback != null) {
            reportCallback.onEvent(ctx, type, pkgName, result);
        }
    }

    public static void onEvent(Context ctx, String type, int result) {
        if (reportCallback != null) {
            reportCallback.onEvent(ctx, type, result);
        }
    }

    public static void onEvent(Context ctx, String type, HashMap<String, String> pkgList, int result) {
        if (reportCallback != null) {
            reportCallback.onEvent(ctx, type, pkgList, result);
        }
    }

    public static void onStatusEvent(Context ctx, String type, String pkgName, int result) {
        if (reportCallback != null) {
            reportCallback.onStatusEvent(ctx, type, pkgName, result);
        }
    }

    public static void onStatusEvent(Context ctx, String type, int result) {
        if (reportCallback != null) {
            reportCallback.onStatusEvent(ctx, type, result);
        }
    }

    /**
     * Takes an Activity, while onPause takes any Context, matching the two callback signatures.
     */
    public static void onResume(Activity act) {
        if (reportCallback != null) {
            reportCallback.onResume(act);
        }
    }

    public static void onPause(Context ctx) {
        if (reportCallback != null) {
            reportCallback.onPause(ctx);
        }
    }
}
