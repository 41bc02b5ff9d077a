package com.dralerio.droidplugin.core;

import android.app.Application;

import com.dralerio.droidplugin.client.DockerClient;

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

    public static Application getPluginApplication() {
        return sPluginApplication;
    }

    public static void setPluginApplication(Application application) {
        sPluginApplication = application;
    }
}
