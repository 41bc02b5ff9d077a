package com.dralerio.droidplugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.tencent.tinker.entry.ApplicationLike;
import com.valtarel.fenshen.FenshenApplicationLike;

/**
 * The Application that the manifest names: a Tinker-style shell that creates the app's
 * ApplicationLike and hands each lifecycle call on to it.
 */
public class PluginApplication extends Application {
    private static Context appContext;
    private ApplicationLike applicationLike;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = this;
        applicationLike = new FenshenApplicationLike(this, 0, false, SystemClock.elapsedRealtime(),
                System.currentTimeMillis(), null);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationLike.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        applicationLike.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        applicationLike.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applicationLike.onConfigurationChanged(newConfig);
    }
}
