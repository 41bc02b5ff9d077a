package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the list's host activity: once it is destroyed, it lets go of the fragment.
 */
public class HandledActivityListener implements Application.ActivityLifecycleCallbacks {
    public final Activity activity;
    public final PluginListFragment fragment;

    public HandledActivityListener(Activity activity, PluginListFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (destroyed == activity) {
            ActivityListeners.unregister(this);
        }
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }
}
