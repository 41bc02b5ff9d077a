package com.valtarel.fenshen;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.dralerio.droidplugin.PluginApplicationLike;
import com.dralerio.droidplugin.utils.ProcessUtils;
import com.qihoo.lanrovex.report.MSReportCallback;
import com.qihoo.lanrovex.report.MSReporter;

import app.core.SdkManager;

/**
 * The app's concrete ApplicationLike: the engine's bootstrap runs in PluginApplicationLike, and
 * the app's own startup (SdkManager, then StartupManager) is added here, in every process but the
 * engine's core process and the clones' plug-in processes.
 */
public class FenshenApplicationLike extends PluginApplicationLike {

    public FenshenApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                  long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    private static boolean runsAppStartup() {
        return !ProcessUtils.isPluginProcess() && !ProcessUtils.isCoreServiceProcess();
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MSReporter.setReportCallback(new MSReportCallback());
        if (runsAppStartup()) {
            SdkManager.getInstance().init(base, getApplication());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (runsAppStartup()) {
            SdkManager.getInstance().start();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (runsAppStartup()) {
            SdkManager.getInstance().onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (runsAppStartup()) {
            SdkManager.getInstance().onConfigurationChanged(newConfig);
        }
    }
}
