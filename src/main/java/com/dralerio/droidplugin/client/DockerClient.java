package com.dralerio.droidplugin.client;

import android.app.Application;

/**
 * The engine's client in a plug-in process: which stub process this is, which user its clone
 * runs for, and the process's Application.
 */
public class DockerClient {
    private static final DockerClient sInstance = new DockerClient();
    private static volatile int sDefaultUserId = -1;
    private static volatile String sProcessName;
    private Application application;

    public static DockerClient getInstance() {
        return sInstance;
    }

    public static int getDefaultUserId() {
        return sDefaultUserId;
    }

    public static void setDefaultUserId(int userId) {
        sDefaultUserId = userId;
    }

    public static String getProcessName() {
        return sProcessName;
    }

    public static void setProcessName(String processName) {
        sProcessName = processName;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
