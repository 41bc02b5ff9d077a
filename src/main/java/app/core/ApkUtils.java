package app.core;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the apps installed on the device.
 */
public class ApkUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** On HarmonyOS, the system's own apps (those without a launcher entry) are not offered. */
    public static boolean shouldSkipPackage(Context context, String packageName) {
        return packageName.startsWith("com.huawei.") && context.getPackageManager().getLaunchIntentForPackage(packageName) == null;
    }
}
