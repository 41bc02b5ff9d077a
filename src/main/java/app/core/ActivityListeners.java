package app.core;

import com.dralerio.droidplugin.PluginApplication;

import android.app.Application;

/**
 * Registers activity lifecycle listeners with the application.
 */
public class ActivityListeners {
    public static void register(Application.ActivityLifecycleCallbacks listener) {
        ((Application) PluginApplication.getAppContext()).registerActivityLifecycleCallbacks(listener);
    }

    public static void unregister(Application.ActivityLifecycleCallbacks listener) {
        ((Application) PluginApplication.getAppContext()).unregisterActivityLifecycleCallbacks(listener);
    }
}
