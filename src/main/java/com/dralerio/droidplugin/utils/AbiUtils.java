package com.dralerio.droidplugin.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import lanrovex.AppInfoFields;

/**
 * Checks of an app's native code: which ABI an installed app runs with, and where its native
 * library folder lies.
 */
public class AbiUtils {

    /**
     * Whether the app installed on the device runs as a 64-bit process: its primary ABI, or the
     * device's own when the app ships no native code.
     */
    public static boolean is64BitApp(Context context, String packageName) {
        String abi = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            abi = AppInfoFields.primaryCpuAbi.get(info);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (abi == null) {
            return android.os.Process.is64Bit();
        }
        return abi.contains("64");
    }

    public static boolean isUnder(String dir, String root) {
        return dir != null && dir.startsWith(root);
    }

    public static boolean contains(String dir, String part) {
        return dir != null && dir.contains(part);
    }

    public static boolean endsWith(String dir, String suffix) {
        return dir != null && dir.endsWith(suffix);
    }
}
