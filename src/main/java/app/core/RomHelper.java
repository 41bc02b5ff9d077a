package app.core;

import android.content.Intent;

/**
 * The EMUI ROM that the permission guide screen found (its name and a type per version), and
 * EMUI's app permission page.
 */
public class RomHelper {
    public static String romName;
    public static int romType;

    public static Intent getAppPermissionIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        return intent;
    }
}
