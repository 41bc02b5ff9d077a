package com.dralerio.droidplugin.utils;

import android.os.Build;

/**
 * Which vendor's system the device runs.
 */
public class RomUtils {

    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
