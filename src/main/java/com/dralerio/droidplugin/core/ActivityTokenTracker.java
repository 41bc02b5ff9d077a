package com.dralerio.droidplugin.core;

import android.os.IBinder;

import com.dralerio.droidplugin.hook.handle.PluginInstrumentation;

/**
 * Follows the tokens of the activities that a clone ends or sends back: such an activity is no
 * longer the one in front.
 */
public class ActivityTokenTracker {
    private static final ActivityTokenTracker sInstance = new ActivityTokenTracker();

    public static ActivityTokenTracker getInstance() {
        return sInstance;
    }

    public void handleToken(Object token) {
        if (token instanceof IBinder) {
            PluginInstrumentation.getInstance().onActivityLeft((IBinder) token);
        }
    }
}
