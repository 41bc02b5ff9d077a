/*
 * Bootstraps the app's processes in stages: notification channels and an upgrade receiver for the
 * main and service processes, then start-up count reports and a consent gate, then reporting,
 * upgrade, plug-in and ad set-up that runs once the stored agreement flag is true. One shared
 * instance is reached through getInstance, and its application field must be assigned before any
 * init method runs, since each dereferences it. Without consent, initAgreementGate registers a
 * receiver, given this instance, for the "USER_CLICK_AGREE_BTN" broadcast that onUserAgree sends.
 * initAfterAgreement ends by calling initMainProcessAfterAgreement. Each stage tests which process
 * it runs in, so the same calls can be made from every process.
 */
package app.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.utils.ProcessUtils;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.ReportServerAddress;
import com.qihoo360.AppConfigHelper;
import com.qihoo360.mobilesafe.api.IPC;
import com.qihoo360.mobilesafe.api.Pref;
import com.qihoo360.mobilesafe.report.PluginInfoReportUtil;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.qihoo360.pref.PrefHelper;
import com.qihoo360.replugin.RePlugin;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.qreward.QRewardSdk;
import com.tencent.mmkv.MMKV;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class AppInitHelper {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile AppInitHelper instance;
    /**
     * Used as the context by the init methods, onUserAgree and the network receiver set-up, so it
     * must be non-null before they run.
     */
    public Application application;
    /**
     * Static and only ever cleared by the receiver, so within one process a single wifi state
     * broadcast is ignored, even if registerNetworkReceiver runs more than once.
     */
    public static boolean skipWifiChange = true;

    /**
     * Inner class, so each provider belongs to an AppInitHelper instance; every preference lookup
     * goes to PrefStore.instance.
     */
    public class PrefProvider extends BasePrefProvider {

        public PrefProvider(Context context) {
            super(context);
        }

        @Override
        public SharedPreferences getSharedPreferences(Context context, String name, int mode) {
            // The store is chosen by name alone; the context and mode arguments are ignored.
            return PrefStore.instance.getPreferences(name);
        }
    }

    public static AppInitHelper getInstance() {

        // The unlocked check keeps later calls free of locking; the second check, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (AppInitHelper.class) {
                if (instance == null) {
                    instance = new AppInitHelper();
                }
            }
        }
        return instance;
    }

    public AppInitHelper() {
        // The debug-only logging branches in this class stay off unless the flag is set back to
        // true later.
        RBuildConfig.DEBUG = false;
    }

    public static boolean isAgreed() {
        // Reads the flag that onUserAgree writes; false when nothing was ever stored.
        return PrefHelper.getBoolean("key_agreement", false);
    }

    public final void handleUpdatedFiles(ArrayList<String> updatedFiles) {
        // Null or empty lists are ignored, and only the main process reacts, so other processes
        // keep the config they already loaded.
        if (updatedFiles != null && updatedFiles.size() > 0 && ProcessUtils.isMainProcess()) {
            // ArrayList.contains compares whole strings, so only the exact bare name triggers a
            // reload; "dir/feature_config.json" would not.
            if (updatedFiles.contains("feature_config.json")) {
                ShareConfig.getInstance().reload();
            }
        }
    }

    public final void registerNetworkReceiver() {
        Log.d("devlog", "startAllUpgradeService");
        // One upgrade check runs at once, before the receiver exists, so a check happens even if
        // no screen or wifi event ever arrives.
        AgreementUtil.triggerUpgradeCheck(application, true);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are dropped before any comparison.
                if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                final String action = intent.getAction();
                // The first wifi state broadcast arrives right after registering and is skipped
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    if (skipWifiChange) {
                        skipWifiChange = false;
                        return;
                    }
                }
                // Each screen-on, and each wifi state change after the skipped first one, asks for
                // another upgrade check through the app context.
                if (Intent.ACTION_SCREEN_ON.equals(action) || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    AgreementUtil.triggerUpgradeCheck(PluginApplication.getAppContext(), true);
                }
            }
        }, intentFilter);
    }

    /**
     * Does more than create channels. Main and service processes get channels and the upgrade
     * receiver. initAgreementGate holds the reporting and agreement handling.
     */
    public void initNotificationChannels() {
        // Plug-in and other processes skip this whole block, so they create no channels and get no
        // upgrade receiver.
        if (ProcessUtils.isMainProcess() || ProcessUtils.isServiceProcess()) {
            
            RePlugin.a.a();

            // Channels exist only from API 26, so older devices skip all three blocks. Each block
            // creates its channel only when absent, then saves the importance under
            // "key_importance_of_notification_channel_" plus the channel id in
            // "pref_notification_channel", using commit so the write completes before the next
            // block.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    String channelId = NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.getId();
                    boolean exists = false;
                    // An exception from the lookup leaves exists false, so the channel is created
                    // as if it were missing.
                    try {
                        if (manager.getNotificationChannel(channelId) != null) {
                            if (RBuildConfig.DEBUG) {
                                Log.d("NotificationHelper", "exist notification channel"
                                        + NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.channelName + ",skip create!");
                            }
                            exists = true;
                        } else if (RBuildConfig.DEBUG) {
                            Log.d("NotificationHelper", "no notification channel,need to create.");
                        }
                    } catch (Exception ignored) {
                    }
                    if (!exists) {
                        NotificationChannel channel = new NotificationChannel(channelId,
                                NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.channelName, NotificationManager.IMPORTANCE_HIGH);
                        channel.setDescription(NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.channelDescription);
                        channel.enableLights(true);
                        channel.setLightColor(Color.RED);
                        channel.setShowBadge(true);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                        channel.enableVibration(true);
                        channel.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
                        manager.createNotificationChannel(channel);
                        Pref.getSharedPreferences("pref_notification_channel").edit()
                                .putInt("key_importance_of_notification_channel_" + channelId,
                                        NotificationManager.IMPORTANCE_HIGH).commit();
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    String channelId = NotificationChannelInfo.MSAFE_CHANNEL_FOREGROUND.getId();
                    boolean exists = false;
                    try {
                        if (manager.getNotificationChannel(channelId) != null) {
                            if (RBuildConfig.DEBUG) {
                                Log.d("NotificationHelper", "exist notification channel"
                                        + NotificationChannelInfo.MSAFE_CHANNEL_FOREGROUND.channelName + ",skip create!");
                            }
                            exists = true;
                        } else if (RBuildConfig.DEBUG) {
                            Log.d("NotificationHelper", "no notification channel,need to create.");
                        }
                    } catch (Exception ignored) {
                    }
                    if (!exists) {
                        // Reads the OPPO ROM version through the hidden SystemProperties API
                        String romVersion = null;
                        // Stays null when the reflective call fails, which leads to low importance
                        // below.
                        Object value = null;
                        try {
                            Class<?> propertiesClass = Class.forName("android.os.SystemProperties");
                            Method method = propertiesClass.getMethod("get", String.class);
                            method.setAccessible(true);
                            value = method.invoke(null, "ro.build.version.opporom");
                        } catch (Exception e) {
                            if (RBuildConfig.DEBUG) {
                                Log.e("ReflectUtil", "invokeStaticMethod got Exception:", e);
                            }
                        }
                        if (value instanceof String) {
                            romVersion = (String) value;
                        }
                        int importance;
                        // Default importance only for the two exact version strings: "V5.2" gives
                        // IMPORTANCE_DEFAULT, while "V6.0", an empty string or a failed lookup
                        // gives IMPORTANCE_LOW. The chosen value is also the one saved to
                        // preferences.
                        if (!TextUtils.isEmpty(romVersion) && ("V5.0".equals(romVersion) || "V5.2".equals(romVersion))) {
                            importance = NotificationManager.IMPORTANCE_DEFAULT;
                        } else {
                            importance = NotificationManager.IMPORTANCE_LOW;
                        }
                        NotificationChannel channel = new NotificationChannel(channelId,
                                NotificationChannelInfo.MSAFE_CHANNEL_FOREGROUND.channelName, importance);
                        channel.setDescription(NotificationChannelInfo.MSAFE_CHANNEL_FOREGROUND.channelDescription);
                        manager.createNotificationChannel(channel);
                        if (RBuildConfig.DEBUG) {
                            StringHelper.logTagged("save importance of channel id=", channelId, "NotificationHelper");
                        }
                        Pref.getSharedPreferences("pref_notification_channel").edit()
                                .putInt("key_importance_of_notification_channel_" + channelId, importance).commit();
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    String channelId = NotificationChannelInfo.MSAFE_CHANNEL_PROGRESS.getId();
                    boolean exists = false;
                    try {
                        if (manager.getNotificationChannel(channelId) != null) {
                            if (RBuildConfig.DEBUG) {
                                Log.d("NotificationHelper", "exist notification channel"
                                        + NotificationChannelInfo.MSAFE_CHANNEL_PROGRESS.channelName + ",skip create!");
                            }
                            exists = true;
                        } else if (RBuildConfig.DEBUG) {
                            Log.d("NotificationHelper", "no notification channel,need to create.");
                        }
                    } catch (Exception ignored) {
                    }
                    if (!exists) {
                        NotificationChannel channel = new NotificationChannel(channelId,
                                NotificationChannelInfo.MSAFE_CHANNEL_PROGRESS.channelName, NotificationManager.IMPORTANCE_LOW);
                        channel.setDescription(NotificationChannelInfo.MSAFE_CHANNEL_PROGRESS.channelDescription);
                        manager.createNotificationChannel(channel);
                        Pref.getSharedPreferences("pref_notification_channel").edit()
                                .putInt("key_importance_of_notification_channel_" + channelId,
                                        NotificationManager.IMPORTANCE_LOW).commit();
                    }
                }
            }
            // Listens for the local "action_upgrade_all_file" broadcast; in the main process
            // initMainProcessAfterAgreement may add a second receiver for the same action, and
            // then both receive each such broadcast.
            LocalBroadcastManager.getInstance(application).registerReceiver(new UpgradeAllFileReceiver(this), new IntentFilter("action_upgrade_all_file"));
            if (RBuildConfig.DEBUG) {
                ReceiverRegistrar.registerReceivers(application);
            }
        }
    }

    /**
     * The reports and the consent gate of every process but the plug-in and core service ones.
     */
    public void initAgreementGate() {
        // Records the first start time and, when the coverage-test flag is on, points all five
        // report server addresses at the test server before any count below is sent.
        if (!ProcessUtils.isPluginProcess() && !ProcessUtils.isCoreServiceProcess()) {
            AgreementUtil.getFirstStartTime(application);
            if (AppConfigHelper.HOLMES_TEST_COVERAGE) {
                QHConfig.setReportServer(new ReportServerAddress(AppConfigHelper.QDAS_TEST_SERVER,
                        AppConfigHelper.QDAS_TEST_SERVER, AppConfigHelper.QDAS_TEST_SERVER,
                        AppConfigHelper.QDAS_TEST_SERVER, AppConfigHelper.QDAS_TEST_SERVER));
            }
        }
        if (!ProcessUtils.isPluginProcess() && !ProcessUtils.isCoreServiceProcess()) {
            ReportClient.countReport(AdChannel.ADCHANNEL_10010035.value);
            // IPC.isPersistentProcess decides which extra counters are sent beyond the one every
            // qualifying process sends.
            boolean isUiProcess = IPC.isPersistentProcess();
            if (isUiProcess) {
                ReportClient.countReport(AdChannel.ADCHANNEL_10010027.value);
            }
            // With agreement already stored, the after-agreement set-up runs now; otherwise a
            // receiver waits for "USER_CLICK_AGREE_BTN", the action onUserAgree sends.
            if (isAgreed()) {
                if (isUiProcess) {
                    ReportClient.countReport(AdChannel.ADCHANNEL_10010028.value);
                }
                initAfterAgreement();
            } else {
                if (isUiProcess) {
                    ReportClient.countReport(AdChannel.ADCHANNEL_10010029.value);
                }
                if (RBuildConfig.DEBUG) {
                    Log.d("RepluginInit", "registerListenerForClickAgreeBtn");
                }
                ReceiverRegistrar.registerNotExported(application, new AgreeClickReceiver(this),
                        new IntentFilter("USER_CLICK_AGREE_BTN"));
            }
        }
    }

    public void onUserAgree() {
        // The flag is saved before broadcasting, so any receiver that checks isAgreed already sees
        // true.
        PrefHelper.setBoolean("key_agreement", true);
        Intent agreeIntent = new Intent("USER_CLICK_AGREE_BTN");
        // setPackage limits the system broadcast to this app's own package.
        agreeIntent.setPackage(application.getPackageName());
        application.sendBroadcast(agreeIntent);
        // The same intent also goes through LocalBroadcastManager, so receivers registered locally
        // in this process get it too.
        LocalBroadcastManager.getInstance(application).sendBroadcast(agreeIntent);
    }

    public final void initAfterAgreement() {

        // Both process flags are read once here and captured by the runnables below.
        final boolean isMainProcess = ProcessUtils.isMainProcess();
        final boolean isUiProcess = IPC.isPersistentProcess();
        AgreementUtil.startQDasAfterAgree(application);
        if (isUiProcess) {
            ReportClient.countReport(AdChannel.ADCHANNEL_10010031.value);
            // True when "ms_inst_ver" is absent or empty; handed to the scheduled
            // AdChannelReporter.
            boolean noInstallBefore = TextUtils.isEmpty(PrefHelper.getString("ms_inst_ver", null));
            TaskScheduler.schedule(new AdChannelReporter(application, noInstallBefore));
            AdConfig.prepare();
            AgreementUtil.registerReportClient();
        }
        if (isMainProcess || ProcessUtils.isServiceProcess()) {

            Log.d("devlog", "set upgrade icon");
            UpgradeIconConfig.getInstance().iconRes = R.drawable.os_notify_upgrade;
            if (isMainProcess) {
                // 8 * 60 * 60 * 1000 is 28,800,000, the number of milliseconds in eight hours.
                AgreementUtil.showUpgradeDialog(true, 8 * 60 * 60 * 1000L);
            }
            // Static callback: each plug-in update posts a report with true to the daemon handler
            // rather than reporting on the calling thread.
            UpdateHelper.callback = new Callback() {
                @Override
                public void onPluginUpdated() {
                    DaemonHandler.postToDaemon(new Runnable() {
                        @Override
                        public void run() {
                            PluginInfoReportUtil.reportPluginInfo(true);
                        }
                    });
                }
            };
            // Inside the outer check this holds for the main process, or for a service process
            // that is also persistent. The posted task reports plug-in info with false and, in the
            // persistent process only, calls initHolmes and registerNetworkReceiver.
            if (isMainProcess || isUiProcess) {
                DaemonHandler.postToDaemon(new Runnable() {
                    @Override
                    public void run() {
                        PluginInfoReportUtil.reportPluginInfo(false);
                        if (isUiProcess) {
                            AgreementUtil.initHolmes(application);
                            registerNetworkReceiver();
                        }
                    }
                });
            }
        }
        // Runs in every process that got this far; the callee does its own main-process check.
        initMainProcessAfterAgreement();
    }

    /**
     * The main process's ads, then the plug-ins shipped with the app and the report receiver.
     */
    public final void initMainProcessAfterAgreement() {
        final boolean isMainProcess = ProcessUtils.isMainProcess();
        if (isMainProcess) {
            long currentTimeMillis = System.currentTimeMillis();
            // The ad install time is stored once in the default MMKV store: a first main-process
            // start at 1,000,000 ms saves 1,000,000, and a restart at 5,000,000 ms still sets
            // launchTime to 1,000,000.
            if (MMKV.defaultMMKV().containsKey("ad_install_time")) {
                AdConfig.launchTime = MMKV.defaultMMKV().getLong("ad_install_time", 0L);
            } else {
                MMKV.defaultMMKV().putLong("ad_install_time", currentTimeMillis).apply();
                AdConfig.launchTime = currentTimeMillis;
            }
            AdConfig.loadAdConfig(application);
            LocalBroadcastManager.getInstance(application)
                    .registerReceiver(new MainUpgradeReceiver(), new IntentFilter("action_upgrade_all_file"));
            AdSdkManager.getInstance().init2(application);
            // Ads are refreshed and the helper started only when the user is not ad-free; init2
            // runs either way.
            if (!((AdStateManager) AdStateManager.getInstance()).isAdFree()) {
                AdSdkManager.getInstance().refreshAd();
                AdSdkManager.getInstance().sdkHelper.start();
            }
            QRewardSdk.init();
        }
        // Plug-in pre-install and the report receiver run in every process that reaches this
        // method, not just the main one.
        PluginPreInstaller.getInstance(application).initInBackground();
        ActivityReporter.getInstance().registerReceiver2();
    }
}
