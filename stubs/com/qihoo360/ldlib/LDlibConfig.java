/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the device-id
 * library's start and its safe mode (no identifier is read while it is on), which the app reaches by
 * reflection. Both are noted in the local event log.
 */
package com.qihoo360.ldlib;

import android.content.Context;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.Collections;

public class LDlibConfig {
    public static boolean DEBUG;
    public static volatile boolean safeMode = true;

    public static void init(Context context, String appKey, boolean agreed) {
        safeMode = !agreed;
        ReportClient.log("ldlib_init", Collections.singletonMap("safe_mode", safeMode));
    }

    public static void disableSafeMode() {
        safeMode = false;
        ReportClient.log("ldlib_safe_mode_off", null);
    }
}
