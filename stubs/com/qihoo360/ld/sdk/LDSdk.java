/*
 * Part of the report stand-in (see com.qihoo360.mobilesafe.report.ReportClient): the device-id SDK.
 * Its ids come from the maker's service, which this stand-in does not reach: it has none to give
 * while the library's safe mode is on, and otherwise the serial only where the platform gives it.
 */
package com.qihoo360.ld.sdk;

import android.os.Build;

import com.qihoo360.ldlib.LDlibConfig;

public class LDSdk {

    public static String getSerial() {
        if (LDlibConfig.safeMode) {
            return "";
        }
        try {
            return Build.getSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getLDId() {
        return "";
    }
}
