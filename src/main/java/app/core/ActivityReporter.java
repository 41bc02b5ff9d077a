/*
 * Fans out each plugin Activity and application lifecycle callback to a list of registered
 * listeners, and counts certain page views by comparing a feature string, derived from a class or
 * app name, against fixed values. The counting runs on the daemon handler. When reportUiLaunch or
 * reportSplashLaunch runs outside the main process, the feature is sent as a broadcast instead,
 * and reportReceiver maps it back to the same count key. Those forwarded reports are counted only
 * after registerReceiver2 has run in the main process.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.utils.ProcessUtils;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 分发插件 Activity 回调，并上报页面统计
 */
public class ActivityReporter extends IActivityCallback.Stub {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully built object to other threads.
     */
    public static volatile ActivityReporter instance = null;

    /**
     * Checks once without the lock for the common case, then again inside the lock, so two threads
     * racing on first use still create only one instance.
     */
    public static ActivityReporter getInstance() {
        if (instance == null) {
            synchronized (ActivityReporter.class) {
                if (instance == null) {
                    instance = new ActivityReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Listeners that receive every forwarded callback, in the order they were added.
     */
    public final List<IActivityCallback.Stub> callbacks = new ArrayList<>();

    public void addCallback(IActivityCallback.Stub callback) {
        // Null and already-present listeners are ignored, so adding the same listener twice still
        // delivers each event to it once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(IActivityCallback.Stub callback) {
        if (callback != null && callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    @Override
    public void onActivityCreate() throws RemoteException {
        // Each forwarding loop calls listeners in registration order; a RemoteException from one
        // listener stops delivery to the rest and propagates to the caller.
        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onActivityCreate();
            }
        }
    }

    @Override
    public boolean onActivityDestroy() throws RemoteException {
        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onActivityDestroy();
            }
        }
        // Returns true whatever the listeners return.
        return true;
    }

    @Override
    public boolean onActivityFirstFrame(ActivityInfo activityInfo) throws RemoteException {
        // The page count is posted to DaemonHandler before listeners are notified, and runs there
        // rather than in this call; listeners are still notified when activityInfo is null.
        if (activityInfo != null) {
            DaemonHandler.postToDaemon(new Runnable() {
                @Override
                public void run() {
                    // The activity class name is reduced to a feature string. Only two fixed
                    // values produce a count, and any other feature is ignored. Unlike
                    // reportUiLaunch, this path counts directly without checking the process.
                    String feature = BundleUtil.getFeature(activityInfo.name);
                    if (TextUtils.equals(feature, "a77ab4a1c0223ec0b1aa2c65780e35b2")) {
                        ReportClient.countReport("sk_god_action_log_ui");
                    } else if (TextUtils.equals(feature, "23326f5a8ee535c28a3771ad4d500854")) {
                        ReportClient.countReport("sk_god_action_reg_ui");
                    }
                }
            });
        }
        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onActivityFirstFrame(activityInfo);
            }
        }
        return true;
    }

    @Override
    public void onActivityResume() throws RemoteException {
        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onActivityResume();
            }
        }
    }

    @Override
    public void onApplicationCreate(String packageName, String appName) throws RemoteException {
        // A null appName skips only the count; listeners below are still notified with the
        // original arguments.
        if (appName != null) {
            DaemonHandler.postToDaemon(new Runnable() {
                @Override
                public void run() {
                    // Only one feature value triggers this count; TextUtils.equals is null-safe,
                    // so a null feature simply matches nothing.
                    if (TextUtils.equals(BundleUtil.getFeature(appName), "58305e9fe4953edd31acbdca489fb6f4")) {
                        ReportClient.countReport("sk_god_action_log_s_p");
                    }
                }
            });
        }

        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onApplicationCreate(packageName, appName);
            }
        }
    }

    @Override
    public void onColdLaunch(boolean isForeground, Intent realIntent, String realPkg, String realCls, boolean creating) throws RemoteException {
        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onColdLaunch(isForeground, realIntent, realPkg, realCls, creating);
            }
        }
    }

    @Override
    public void onLaunchActivity() throws RemoteException {
        for (IActivityCallback.Stub callback : callbacks) {
            if (callback != null) {
                callback.onLaunchActivity();
            }
        }
    }

    /**
     * Static bridge used by the posted runnables to hand a feature to broadcastReport on the given
     * instance.
     */
    public static void forwardReport(ActivityReporter instance, String feature) {
        instance.broadcastReport(feature);
    }

    /*************************** 以下是数据统计上报的逻辑 ****************************/

    public void reportUiLaunch(String clz) {
        // Counts one of two pages when clz maps to a matching feature; a null clz or an unmatched
        // feature posts nothing or counts nothing.
        if (clz != null) {
            DaemonHandler.postToDaemon(new Runnable() {
                @Override
                public void run() {
                    String feature = BundleUtil.getFeature(clz);
                    if (TextUtils.equals(feature, "a77ab4a1c0223ec0b1aa2c65780e35b2")) {
                        // In the main process ReportClient is called directly. In any other
                        // process the raw feature is broadcast, and the main-process receiver
                        // performs the same count.
                        if (ProcessUtils.isMainProcess()) {
                            ReportClient.countReport("sk_god_action_log_ui");
                        } else {
                            forwardReport(ActivityReporter.this, feature);
                        }
                    } else if (TextUtils.equals(feature, "23326f5a8ee535c28a3771ad4d500854")) {
                        if (ProcessUtils.isMainProcess()) {
                            ReportClient.countReport("sk_god_action_reg_ui");
                        } else {
                            forwardReport(ActivityReporter.this, feature);
                        }
                    }
                }
            });
        }
    }

    public void reportSplashLaunch(String clz) {
        // Same pattern as reportUiLaunch for a single feature: a match counts once in the main
        // process, or is broadcast once from any other process.
        if (clz != null) {
            DaemonHandler.postToDaemon(new Runnable() {
                @Override
                public void run() {
                    String feature = BundleUtil.getFeature(clz);
                    if (TextUtils.equals(feature, "58305e9fe4953edd31acbdca489fb6f4")) {
                        if (ProcessUtils.isMainProcess()) {
                            ReportClient.countReport("sk_god_action_log_s_p");
                        } else {
                            forwardReport(ActivityReporter.this, feature);
                        }
                    }
                }
            });
        }
    }

    /**
     * Action and extra key shared by broadcastReport and reportReceiver; both sides must use these
     * same constants for a forwarded report to arrive.
     */
    private static final String ACTION_REPORT = "action_notify_report_data";
    private static final String KEY_FEATURE = "feature_string";

    public final void broadcastReport(String feature) {
        // Any failure while sending is printed and swallowed, so the posted runnable never sees
        // it.
        try {
            Intent intent = new Intent(ACTION_REPORT);
            intent.putExtra(KEY_FEATURE, feature);
            PluginApplication.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translates a forwarded feature into its count key; it covers all three features used by
     * reportUiLaunch and reportSplashLaunch.
     */
    public final BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (!TextUtils.equals(ACTION_REPORT, action)) {
                    return;
                }

                String feature = AdUtils.getStringExtra(intent, KEY_FEATURE);
                // A missing or empty extra, or an unknown feature, produces no count.
                if (!TextUtils.isEmpty(feature)) {
                    if (TextUtils.equals(feature, "58305e9fe4953edd31acbdca489fb6f4")) {
                        ReportClient.countReport("sk_god_action_log_s_p");
                    } else if (TextUtils.equals(feature, "a77ab4a1c0223ec0b1aa2c65780e35b2")) {
                        ReportClient.countReport("sk_god_action_log_ui");
                    } else if (TextUtils.equals(feature, "23326f5a8ee535c28a3771ad4d500854")) {
                        ReportClient.countReport("sk_god_action_reg_ui");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void registerReceiver2() {
        try {
            // Registration happens only in the main process, where forwarded reports must end up;
            // in other processes the call does nothing.
            if (ProcessUtils.isMainProcess()) {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_REPORT);
                final Context appContext = PluginApplication.getAppContext();
                appContext.registerReceiver(reportReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterReceiver2() {
        try {
            // Mirrors registerReceiver2. An exception, such as Android rejecting a receiver that
            // was never registered, is printed and ignored.
            if (ProcessUtils.isMainProcess()) {
                final Context appContext = PluginApplication.getAppContext();
                appContext.unregisterReceiver(reportReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
