package app.core;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The system's answers about this app's permissions and special accesses.
 */
public class AppOpsHelper {

    public static boolean isAppOpsReady() {
        return GuideConfig.context != null && GuideConfig.context.getSystemService(Context.APP_OPS_SERVICE) != null;
    }

    public static boolean isSystemAlertOn(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isWriteSettingOn(Context context) {
        return Settings.System.canWrite(context);
    }

    public static boolean isPermGranted(Context context, String perm) {
        return !TextUtils.isEmpty(perm) && context.checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED;
    }

    /** A rationale needs an activity to ask from; the guide asks from the app's context. */
    public static boolean shouldShowRationale(Context context, String perm) {
        return context instanceof android.app.Activity
                && ((android.app.Activity) context).shouldShowRequestPermissionRationale(perm);
    }

    /** Whether the app op (an AppOpsManager.OPSTR_ name) is allowed for this app. */
    public static boolean checkOp(Context context, String op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return manager.unsafeCheckOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** The status of the app op numbered op for this app: 1 allowed, 2 refused, 3 default or unreadable. */
    public static int checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = manager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED ? 1 : mode == AppOpsManager.MODE_DEFAULT ? 3 : 2;
        } catch (Exception e) {
            return 3;
        }
    }
}
