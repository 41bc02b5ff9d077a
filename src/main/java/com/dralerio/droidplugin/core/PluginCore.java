package com.dralerio.droidplugin.core;

import android.app.Application;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

/**
 * Static facade over what the engine knows of the current plug-in process.
 */
public class PluginCore {
    private static Application sPluginApplication;

    /**
     * The package that this process runs as: its Application's package name.
     */
    public static String getDefaultPackageName() {
        Application application = DockerClient.getInstance().getApplication();
        return application != null ? application.getPackageName() : null;
    }

    /**
     * The user whose clone this process runs.
     */
    public static int getCurrentUserId() {
        return DockerClient.getDefaultUserId();
    }

    /**
     * Whether the package is one of this process's user's clones.
     */
    public static boolean isPluginPackage(String packageName) {
        return PluginPackageManager.getInstance().isPluginPackage(packageName, getCurrentUserId());
    }

    public static Application getPluginApplication() {
        return sPluginApplication;
    }

    public static void setPluginApplication(Application application) {
        sPluginApplication = application;
    }
}
