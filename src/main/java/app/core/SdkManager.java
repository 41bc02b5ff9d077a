/*
 * Process-wide singleton that brings up the host side of the plugin framework, storage and
 * ad/agreement configuration. init must come before start. init stores the static application,
 * creates the default ConfigProvider if none was set, configures the plugin framework and loads
 * the ad config file according to the current process. start then reads that application and
 * provider. It sets bylaw safe mode from agreement acceptance, registers the bylaw binder in the
 * persistent process, and listens for local file-upgrade broadcasts that refresh the ad config
 * snapshot.
 */
package app.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo360.AppConfigHelper;
import com.qihoo360.mobilesafe.api.IPC;
import com.qihoo360.mobilesafe.api.Pref;
import com.qihoo360.replugin.PluginConfig;
import com.qihoo360.replugin.RePlugin;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

public class SdkManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile SdkManager instance;

    public static Application application;
    public String configPath;
    public ConfigProvider configProvider;

    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored, so a provider set here before init replaces the default that init would
     * otherwise create.
     */
    public void setConfigProvider(ConfigProvider configProvider) {
        if (configProvider != null) {
            this.configProvider = configProvider;
        }
    }

    public void release() {
        RePlugin.a.b();
    }

    public void init(Context context, Application instance) {
        AppConfigHelper.initFunctionSwitch(instance);
        String mmkvDir = MMKV.initialize(context);
        if (AdChannelHelper.DEBUG) {
            StringHelper.logTagged("mmkv init dir =", mmkvDir, "MainApplication");
        }
        AdChannelHelper.channelCache = instance.getPackageName();
        SdkManager.application = instance;
        if (configProvider == null) {
            configProvider = new ConfigProvider();
        }
        /*** 主程序调用插件配置 ***/
        PluginConfig hostConfig = configProvider.createPluginConfig();
        hostConfig.setCallbacks(configProvider.createCallbacks());
        RePlugin.a.a(instance, hostConfig);
        HostPlugins.init();

        // The persistent process initializes the ad function config with the current time. The UI
        // process only records the path and loads the config. Other processes do neither.
        configPath = application.getFilesDir().getAbsolutePath() + "/ad_function_config.ini";
        if (IPC.isPersistentProcess()) {
            AgreementUtil.initAdFunction(context, configPath, System.currentTimeMillis());
        } else if (IPC.isUIProcess()) {
            AgreementUtil.adPath = configPath;
            AdFunctionConfig.init(context);
        }
    }

    public void start() {
        RePlugin.a.a();
        // Safe mode is on whenever the agreement has not been accepted, and the flag is persisted
        // under "is_safe_mode" in "bylaw_sp".
        BylawHost.safeMode = !AgreementUtil.isAgreementAccepted();
        Pref.getSharedPreferences("bylaw_sp").edit().putBoolean("is_safe_mode", BylawHost.safeMode).apply();
        BylawHost.DEBUG = AdChannelHelper.DEBUG;
        // Relies on the static application set in init; calling start first throws a
        // NullPointerException here.
        BylawHost.context = application.getApplicationContext();
        if (IPC.isPersistentProcess()) {
            RePlugin.registerGlobalBinder("bylawsdk", new BylawSdkImpl());
        }
        if (BylawHost.DEBUG) {
            Log.d("BylawSdk_host", "---- init -----");
        }
        // Registered through LocalBroadcastManager, so only broadcasts sent within this process
        // reach this receiver.
        LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    ArrayList<String> list = intent.getStringArrayListExtra("extra_file_list");
                    if (list != null && !list.isEmpty()) {
                        // The ad config snapshot is rebuilt only when the upgraded list names its
                        // file and this is the persistent or UI process. The provider is notified
                        // for any non-empty list.
                        if (list.contains("ad_function_config.ini")) {
                            if (IPC.isPersistentProcess() || IPC.isUIProcess()) {
                                AdFunctionConfig.current = new AdFunctionConfig.Snapshot(context);
                            }
                        }
                        getInstance().configProvider.onFilesUpgraded();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new IntentFilter("action_upgrade_all_file"));
        StartupManager.getInstance().init();

        // The extra receivers are registered only in debug builds.
        if (AdChannelHelper.DEBUG) {
            ReceiverRegistrar.registerReceivers(application);
        }
    }

    public void onTrimMemory(int level) {
        RePlugin.a.a(level);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        RePlugin.a.a(newConfig);
    }
}
