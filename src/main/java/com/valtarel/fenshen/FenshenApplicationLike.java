package com.valtarel.fenshen;

import android.app.Application;
import android.content.Intent;

import com.dralerio.droidplugin.PluginApplicationLike;

/**
 * The app's concrete ApplicationLike: the engine's bootstrap runs in PluginApplicationLike, and
 * the app's own startup is added here.
 */
public class FenshenApplicationLike extends PluginApplicationLike {

    public FenshenApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
