/*
 * Relays plugin activity launch events to PluginAppLaunchActivity, logging each one under that
 * activity's tag. Cold launch, resume, destroy and first-frame events each call onLaunchReady with
 * the activity's stored package name, class name and user id, the cold launch after a delay and
 * the others at once. Nothing here records that it already fired, so a single launch can reach
 * onLaunchReady more than once.
 */
package app.core;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dralerio.droidplugin.client.IActivityCallback;
import com.valtarel.fenshen.ui.splash.PluginAppLaunchActivity;

public class HotLaunchCallback extends IActivityCallback.Stub {
    public final PluginAppLaunchActivity activity;

    public HotLaunchCallback(PluginAppLaunchActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onColdLaunch(boolean isColdLaunch, Intent intent, String pkgName, String className, boolean newProcess) {
        Log.i(PluginAppLaunchActivity.TAG, "startHotLaunch onColdLaunch " + isColdLaunch);
        // Posted whatever isColdLaunch says; the main-looper handler runs onLaunchReady on the UI
        // thread three seconds later, whichever thread delivered the event.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.onLaunchReady(activity.packageName, activity.className, activity.userId);
            }
        }, 3000);
    }

    @Override
    public void onActivityCreate() {
        Log.i(PluginAppLaunchActivity.TAG, "startHotLaunch onActivityCreate ");
    }

    @Override
    public void onActivityResume() {
        Log.i(PluginAppLaunchActivity.TAG, "startHotLaunch onActivityResume ");
        activity.onLaunchReady(activity.packageName, activity.className, activity.userId);
    }

    @Override
    public void onLaunchActivity() {
        Log.i(PluginAppLaunchActivity.TAG, "startHotLaunch onLaunchActivity ");
    }

    @Override
    public boolean onActivityDestroy() {
        Log.i(PluginAppLaunchActivity.TAG, "startHotLaunch onActivityDestroy ");
        activity.onLaunchReady(activity.packageName, activity.className, activity.userId);
        return true;
    }

    @Override
    public void onApplicationCreate(String pkgName, String className) {
        Log.i(PluginAppLaunchActivity.TAG, "startHotLaunch onApplicationCreate " + pkgName + ", " + className);
    }

    @Override
    public boolean onActivityFirstFrame(ActivityInfo info) {
        Log.i(PluginAppLaunchActivity.TAG, StringHelper.newBuilder("startHotLaunch onActivityFirstFrame activity:")
                .append(info.name)
                .append(" target:")
                .append(info.targetActivity)
                .toString());
        activity.onLaunchReady(activity.packageName, activity.className, activity.userId);
        return true;
    }
}
