package com.dralerio.droidplugin.hook.handle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import lanrovex.ActivityRegistry;

/**
 * The clone's activities as this process runs them, followed through the application's
 * lifecycle callbacks: the one in front, whose start intent the activity hook reads.
 */
public class PluginInstrumentation implements Application.ActivityLifecycleCallbacks {
    private static final PluginInstrumentation sInstance = new PluginInstrumentation();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static PluginInstrumentation getInstance() {
        return sInstance;
    }

    public void attach(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * The activity with that token leaves the front (it finishes, or its task goes back).
     */
    public void onActivityLeft(IBinder token) {
        Activity activity = currentActivity.get();
        if (activity != null && token != null && token == ActivityRegistry.getActivityToken(activity)) {
            currentActivity = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
