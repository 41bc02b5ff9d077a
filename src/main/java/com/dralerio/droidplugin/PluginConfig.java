package com.dralerio.droidplugin;

import com.dralerio.droidplugin.pm.PluginPackageManager;

/**
 * What the engine holds for the clones of one user, as a plug-in process asks for it.
 */
public class PluginConfig {
    public final int userId;

    public PluginConfig(int userId) {
        this.userId = userId;
    }

    /**
     * The virtual uid of the user's clone of the package, -1 when none is installed.
     */
    public int getUid(String packageName) {
        return PluginPackageManager.getInstance().getPackageVuid(packageName, -1, userId);
    }

    /**
     * Whether the package runs as the user's clone, under its own virtual uid.
     */
    public boolean isAllowed(String packageName) {
        return getUid(packageName) != -1;
    }
}
