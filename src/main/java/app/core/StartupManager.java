/*
 * Runs app startup in two phases, split on whether the user has accepted the privacy agreement.
 * init configures notification channels, sets up an optional library and the analytics layer
 * through reflection, and sends attribution counts. If the agreement is already accepted, init
 * calls onAgreed at once; otherwise it waits for a local "USER_CLICK_AGREE_BTN" broadcast and
 * calls onAgreed then. onAgreed calls disableSafeMode, starts analytics, posts plugin reports and,
 * in the persistent process, registers screen-on and Wi-Fi receivers that trigger upgrade checks.
 * The singleton and the static firstWifiChange flag are shared across the process.
 */
package app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo360.AppConfigHelper;
import com.qihoo360.mobilesafe.api.IPC;
import com.qihoo360.mobilesafe.report.PluginInfoReportUtil;
import com.qihoo360.mobilesafe.report.ReportClient;
import com.qihoo360.pref.PrefHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StartupManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    public static volatile StartupManager instance;

    /**
     * One flag per process: the first Wi-Fi state broadcast sets it to false, so the broadcast
     * that arrives right after registration does not trigger an upgrade check.
     */
    public static boolean firstWifiChange = true;

    /**
     * The outer null check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static StartupManager getInstance() {
        if (null == instance) {
            synchronized (StartupManager.class) {
                if (null == instance) {
                    instance = new StartupManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK，App其他初始化，必须在用户同意隐私协议后才能进行
     */
    public void init() {
        AppInitHelper appInitHelper = AppInitHelper.getInstance();
        // The helper needs the application before its channel setup runs, so this assignment has
        // to come first.
        appInitHelper.application = SdkManager.application;
        appInitHelper.initNotificationChannels();
        /* LDLib 初始化 */
        Application context = SdkManager.application;
        String appKey = AppConfigHelper.QDAS_APP_KEY;
        try {
            // Loading by reflection lets the class be absent: a missing class or method lands in
            // the catch, and startup continues, printing the trace only in debug builds.
            Class<?> cls = Class.forName("com.qihoo360.ldlib.LDlibConfig");
            Field field = cls.getField("DEBUG");
            field.set(null, DebugConfig.DEBUG);
            Method method = cls.getMethod("init", Context.class, String.class, boolean.class);
            // The third argument is the agreement state at this moment; onAgreed later calls
            // disableSafeMode on the same class.
            method.invoke(null, context, appKey, AgreementUtil.isAgreementAccepted());
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                e.printStackTrace();
            }
        }

        /* qdas初始化 */
        AgreementUtil.initQDas(SdkManager.application);

        // QH 配置
        if (AppConfigHelper.HOLMES_ENABLE
                && AppConfigHelper.QDAS_ENABLE
                && AppConfigHelper.HOLMES_TEST_COVERAGE
                && AppConfigHelper.QDAS_ENABLE) {
            try {
                Class<?> qhcfg = Class.forName("com.qihoo.sdk.report.QHConfig");
                Class<?> rsa = Class.forName("com.qihoo.sdk.report.ReportServerAddress");
                // Builds an address object with the test server for all five constructor arguments
                // and installs it through the static setReportServer, only when every flag in the
                // condition is on.
                Object rsaObj = rsa.getDeclaredConstructor(String.class, String.class, String.class, String.class, String.class)
                        .newInstance(AppConfigHelper.QDAS_TEST_SERVER, AppConfigHelper.QDAS_TEST_SERVER,
                                AppConfigHelper.QDAS_TEST_SERVER, AppConfigHelper.QDAS_TEST_SERVER,
                                AppConfigHelper.QDAS_TEST_SERVER);
                Method method = qhcfg.getMethod("setReportServer", rsa);
                method.invoke(null, rsaObj);
            } catch (Exception e) {
                if (DebugConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        // With attribution enabled, 10035 is counted in each process that runs init, and the
        // persistent process also counts 10027.
        if (AppConfigHelper.AD_CLICK_ATTRIBUTE_ENABLE) {
            ReportClient.countReport(AdChannel.ADCHANNEL_10010035.value);
            if (IPC.isPersistentProcess()) {
                ReportClient.countReport(AdChannel.ADCHANNEL_10010027.value);
            }
        }

        // 是否已经同意了隐私协议
        if (AgreementUtil.isAgreementAccepted()) {
            if (IPC.isPersistentProcess() && AppConfigHelper.AD_CLICK_ATTRIBUTE_ENABLE) {
                ReportClient.countReport(AdChannel.ADCHANNEL_10010028.value);
            }
            onAgreed();
        }
        // 没同意协议
        else {
            if (IPC.isPersistentProcess() && AppConfigHelper.AD_CLICK_ATTRIBUTE_ENABLE) {
                ReportClient.countReport(AdChannel.ADCHANNEL_10010029.value);
            }

            // LocalBroadcastManager delivers only within this process, and the receiver
            // unregisters itself after its first delivery, so this path calls onAgreed at most
            // once.
            LocalBroadcastManager.getInstance(SdkManager.application)
                    .registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (DebugConfig.DEBUG) {
                                Log.d("AgreementQueueLoader",
                                        "onReceive,action="
                                                + intent.getAction());
                            }
                            if (IPC.isPersistentProcess()) {
                                // 用户同意隐私协议
                                ReportClient.countReport(
                                        AdChannel.ADCHANNEL_10010030.value);
                            }
                            onAgreed();
                            LocalBroadcastManager.getInstance(context)
                                    .unregisterReceiver(this);
                        }
                    }, new IntentFilter("USER_CLICK_AGREE_BTN"));
        }
    }

    /**
     * 同意了隐私协议后的初始化
     */
    public final void onAgreed() {
        // 取消 LDlib 安全模式
        try {
            // Follows the same reflective pattern as in init: if the class is missing, nothing is
            // changed and the rest of onAgreed still runs.
            Class<?> c = Class.forName("com.qihoo360.ldlib.LDlibConfig");
            Method method = c.getMethod("disableSafeMode");
            method.invoke(null);
        } catch (Exception e) {
            if (DebugConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        AgreementUtil.startQDasAfterAgree(SdkManager.application);
        if (IPC.isPersistentProcess()) {
            if (AppConfigHelper.AD_CLICK_ATTRIBUTE_ENABLE) {
                ReportClient.countReport(AdChannel.ADCHANNEL_10010031.value);
                final Application context = SdkManager.application;
                final String msinstVerKey = "ms_inst_ver";
                final String defaultMsinstVer = null;
                // isFirst is true when the "ms_inst_ver" preference is missing (the null default)
                // or empty; the flag is passed to the scheduled reporter.
                boolean isFirst = TextUtils.isEmpty(PrefHelper.getString(msinstVerKey, defaultMsinstVer));
                TaskScheduler.schedule(new AdChannelReporter(context, isFirst));
            }
            SceneIdUtils.init();
            AgreementUtil.registerReportClient();
        }

        // plugin interface report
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

        // On the daemon handler, the report with false runs only in the persistent or UI process,
        // and Holmes init and receiver registration run only in the persistent process.
        DaemonHandler.postToDaemon(new Runnable() {
            @Override
            public void run() {
                if (IPC.isPersistentProcess() || IPC.isUIProcess()) {
                    PluginInfoReportUtil.reportPluginInfo(false);
                }

                if (IPC.isPersistentProcess()) {
                    // 只在常驻进程启动
                    AgreementUtil.initHolmes(SdkManager.application);

                    registerReceivers(SdkManager.application);
                }
            }
        });

        // These two calls run right away in whichever process called onAgreed, after the posts
        // above were queued, so they may finish before the daemon tasks run.
        SdkManager.getInstance().configProvider.init();
        AppInitHelper.getInstance().initMainProcessAfterAgreement();
    }

    /**
     * Triggers one upgrade check right away, then another on each screen-on and on each Wi-Fi
     * state change except the first.
     */
    public final void registerReceivers(Context context) {
        AgreementUtil.triggerUpgradeCheck(context, true);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Nothing here unregisters the receiver, and each call adds another one, so calling this
        // twice would double every check.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent or an empty action is ignored instead of being matched.
                if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                String action = intent.getAction();
                // Example: at launch, the first Wi-Fi broadcast flips the flag and returns without
                // a check; a later screen-on triggers a check, and so does the next Wi-Fi change.
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)
                        && firstWifiChange) {
                    // 启动时收到一次
                    firstWifiChange = false;
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equals(action)
                        || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    AgreementUtil.triggerUpgradeCheck(SdkManager.application,
                            true);
                }
            }
        }, filter);
    }

}
