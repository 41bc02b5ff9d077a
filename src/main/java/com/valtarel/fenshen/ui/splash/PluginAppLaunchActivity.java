package com.valtarel.fenshen.ui.splash;

import android.util.Log;

import com.dralerio.droidplugin.pm.PluginPackageManager;

import app.core.HotLaunchCallback;

/**
 * The launch screen of an added app's copy: after the splash, the copy is started through the
 * engine, which reports the start (warm or cold, first frame) to a HotLaunchCallback; the screen
 * closes once the copy is up (onLaunchReady).
 */
public class PluginAppLaunchActivity extends PluginAppLaunchBaseActivity {
    public static final String TAG = PluginAppLaunchActivity.class.getSimpleName();

    public String packageName;
    public String className;
    public int userId;

    @Override
    public void onLaunchTarget(String pkg, String cls, int userId) {
        this.packageName = pkg;
        this.className = cls;
        this.userId = userId;
    }

    @Override
    public boolean shouldDelayLaunch() {
        return true;
    }

    /** The engine tells a warm start from a cold one itself, through the callback. */
    @Override
    public boolean isPluginAppRunning(String pkg, int userId) {
        return false;
    }

    @Override
    public void startColdLaunch(String pkg, String cls, int userId) {
        startHotLaunch(pkg, cls, userId);
    }

    @Override
    public void startHotLaunch(String pkg, String cls, int userId) {
        Log.i(TAG, "startHotLaunch " + pkg + ", " + userId);
        if (cls != null) {
            PluginPackageManager.getInstance().setActivityCallback(cls, new HotLaunchCallback(this), userId);
        }
        launchPluginApp(pkg, cls, userId);
    }

    /** The copy is up: the launch screen closes (the engine may call from another thread). */
    public void onLaunchReady(String pkg, String cls, int userId) {
        Log.i(TAG, "onLaunchReady " + pkg + ", " + cls + ", " + userId);
        runOnUiThread(() -> {
            if (!isFinishing()) {
                finish();
            }
        });
    }
}
