package com.dralerio.droidplugin;

import android.app.Application;
import android.content.Context;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.helper.Log;

/**
 * The engine's environment in a core or plug-in process.
 */
public class DockerEnvironment {
    private static final String TAG = "DockerEnvironment";
    private static final DockerEnvironment sInstance = new DockerEnvironment();
    private Context baseContext;

    public static DockerEnvironment getInstance() {
        return sInstance;
    }

    public void attachBaseContext(Context base) {
        baseContext = base;
    }

    public Context getBaseContext() {
        return baseContext;
    }

    /**
     * Hands the plug-in process's Application to the engine's client.
     */
    public void initProcess(Application application, String processName) {
        DockerClient.getInstance().setApplication(application);
        Log.i(TAG, "process %s initialised for user %d", processName, DockerClient.getDefaultUserId());
    }
}
