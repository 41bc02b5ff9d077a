package app.core;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.widget.Toast;

/**
 * The system states that the permission guide and the main screen's permission tip check, and the
 * guide's tips. checked marks that the permission guide was offered in this process.
 */
public class PermissionUtils {
    public static boolean checked = false;

    /** vivo, EMUI and ColorOS keep apps from running in the background unless the user allows it. */
    public static boolean isBackgroundSupported() {
        return RomUtils.isVivo() || RomUtils.isHuawei() || RomUtils.isOppo();
    }

    public static boolean isBatteryOptimizationIgnored(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return power.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isBackgroundAllowed(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isBackgroundRestricted();
    }

    public static boolean isNotificationEnabled(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    public static void showTip(Context context, String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
    }
}
