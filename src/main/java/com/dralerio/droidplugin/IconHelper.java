package com.dralerio.droidplugin;

/**
 * The host's icon that a clone's notification shows in place of the clone's own.
 */
public class IconHelper {

    public static int getNotificationIcon(String packageName) {
        int icon = PluginApplication.getAppContext().getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.sym_def_app_icon;
    }
}
