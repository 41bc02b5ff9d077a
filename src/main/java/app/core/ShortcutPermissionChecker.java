package app.core;

import android.content.Context;

/**
 * Whether the home screen takes this app's shortcuts, where the ROM keeps that as an app op
 * (MIUI's "install shortcut", op 10017): 0 allowed, -1 refused, 1 when it can't be told.
 */
public class ShortcutPermissionChecker {
    public static final int OP_INSTALL_SHORTCUT = 10017;

    public static int check(Context context) {
        if (!DeviceUtils.isMiuiRom()) {
            return 1;
        }
        int status = AppOpsHelper.checkOp(context, OP_INSTALL_SHORTCUT);
        return status == 1 ? 0 : status == 2 ? -1 : 1;
    }
}
