package com.dralerio.droidplugin.core;

import android.content.Context;

import java.io.File;

/**
 * Where the engine keeps each user's files under the host's own data folder: user 0 in
 * "<data>/Plugin/", user N in "<data>/Plugin/N/", each clone in a folder of its package there.
 */
public class UserFiles {

    public static File getUserDir(Context context, int userId) {
        File base = new File(context.getApplicationInfo().dataDir, "Plugin");
        return userId == 0 ? base : new File(base, String.valueOf(userId));
    }

    /**
     * A file of the engine's own for the user ("persistent.ini", ...); its folder is made.
     */
    public static File getFile(Context context, String name, int userId) {
        File dir = getUserDir(context, userId);
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * The clone's data folder for the user: what the clone keeps as its own data.
     */
    public static String getDataDir(Context context, int userId, String packageName) {
        return new File(getUserDir(context, userId), packageName + "/data/" + packageName).getAbsolutePath();
    }

    public static String getNativeLibraryDir(Context context, int userId, String packageName) {
        return new File(getUserDir(context, userId), packageName + "/lib").getAbsolutePath();
    }
}
