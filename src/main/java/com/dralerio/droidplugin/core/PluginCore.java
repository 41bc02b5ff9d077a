package com.dralerio.droidplugin.core;

import android.app.Application;
import android.os.Parcelable;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import lanrovex.ActivityThreadRef;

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
     * The clone that this process runs, or null while the server has not named it.
     */
    public static String getCurrentPackageName() {
        return DockerClient.getPackageName();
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

    /**
     * The application that runs the package's components: a stub process runs one clone, in the
     * process's application (null before the process is installed).
     */
    public static Application getPluginApplication(String packageName) {
        return sPluginApplication;
    }

    /**
     * The compatibility settings that the process was bound with, for loading a clone's package.
     */
    public static Parcelable getCompatibilityInfo(String packageName) {
        Object data = ActivityThreadRef.mBoundApplication.get(DockerClient.getActivityThread());
        return data != null ? (Parcelable) ActivityThreadRef.AppBindData.compatInfo.get(data) : null;
    }

    /**
     * The class loader of the clone that the process runs, else the host's.
     */
    public static ClassLoader getClassLoader(String processName) {
        Application application = sPluginApplication;
        return application != null ? application.getClassLoader() : PluginCore.class.getClassLoader();
    }

    public static void setPluginApplication(Application application) {
        sPluginApplication = application;
    }
}
