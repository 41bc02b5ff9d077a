package app.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

/**
 * The checks behind the main screen's permission tip: battery optimisation, background running,
 * the background switch that some ROMs have, and notifications. checked marks that the permission
 * guide was offered in this process.
 */
public class PermissionUtils {
    public static boolean checked = false;

    public static boolean isBatteryIgnored(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static boolean isBackgroundAllowed(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return true;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isBackgroundRestricted();
    }

    /** vivo and OPPO ROMs have their own background switch, which no API reports. */
    public static boolean needsBackgroundSwitch() {
        return RomUtils.isVivo() || RomUtils.isOppo();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
