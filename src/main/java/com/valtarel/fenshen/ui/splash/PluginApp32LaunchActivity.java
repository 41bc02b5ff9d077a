/*
 * Launch screen for a plugin app that reads two things from its intent: whether the plugin is
 * already running, and the path of a cold-launch flag file. A hot launch calls launchPluginApp
 * straight away. A cold launch starts a ColdLaunchChecker on the main looper, which polls once a
 * second and calls onColdLaunchReady when the flag file exists or after the last check. The
 * checker sees the flag file only if isPluginAppRunning has set coldLaunchFlagFile.
 */
package com.valtarel.fenshen.ui.splash;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.core.BundleUtil;

import java.io.File;

public class PluginApp32LaunchActivity extends PluginAppLaunchBaseActivity {

    // 每秒检查一次冷启动标记文件，文件出现或检查满60次后继续启动
    public class ColdLaunchChecker implements Runnable
    {
        public int checkCount = 0;
        public String pluginPkg = "";
        public String pluginClass = "";
        public int launchFlag = 0;

        public ColdLaunchChecker(String pkg, String cls, int launchFlag)
        {
            pluginPkg = pkg;
            pluginClass = cls;
            this.launchFlag = launchFlag;
        }

        @Override
        public void run() {
            Log.i(TAG, " -- CheckColdLaunch index:"+checkCount);
            if(coldLaunchFlagFile!=null)
            {
                Log.i(TAG, " -- CheckColdLaunch exists:"+coldLaunchFlagFile.exists());
            }
            checkCount++;
            // The first check runs one second after startColdLaunch, so without a flag file the
            // launch goes ahead after about 60 seconds.
            if(checkCount>=15*4 || (coldLaunchFlagFile!=null&&coldLaunchFlagFile.exists()))
            {
                PluginApp32LaunchActivity.this.onColdLaunchReady(pluginPkg, pluginClass, launchFlag);
            }
            else
            {
                // Reposts through the coldLaunchChecker field, which startColdLaunch sets to this
                // instance, so checkCount keeps counting up.
                new Handler(Looper.getMainLooper()).postDelayed(PluginApp32LaunchActivity.this.coldLaunchChecker, 1000L);
            }
        }


    }

    public static final String TAG = PluginApp32LaunchActivity.class.getSimpleName();

    public File coldLaunchFlagFile;
    public ColdLaunchChecker coldLaunchChecker;

    @Override
    public boolean shouldDelayLaunch() {
        return false;
    }

    @Override
    public boolean isPluginAppRunning(String pkg, int launchFlag) {
        Intent intent = getIntent();

        boolean isRunning = false;

        // A missing extra leaves isRunning false, and so does any exception, which is caught and
        // ignored; either way the plugin is treated as not running.
        try {
            isRunning = intent.getBooleanExtra("plugin_is_running", false);
        }
        catch(Exception ex)
        {

        }

        String coldLaunchFlagFileName = BundleUtil.getStringExtra(intent, "plugin_cold_launch_flag_file");
        // With no file name the field keeps its earlier value, which is null unless it was set
        // before.
        if(!TextUtils.isEmpty(coldLaunchFlagFileName))
        {
            coldLaunchFlagFile = new File(coldLaunchFlagFileName);
            Log.i(TAG, "isPluginAppRunning exists "+coldLaunchFlagFile.exists());
        }


        Log.i(TAG, "isPluginAppRunning "+pkg+", "+launchFlag+", "+isRunning);


        return isRunning;
    }


    @Override
    public void startColdLaunch(String pkg, String cls, int launchFlag) {
        Log.i(TAG, " -- startColdLaunch "+pkg+", "+launchFlag);

        coldLaunchChecker = new ColdLaunchChecker(pkg, cls, launchFlag);
        new Handler(Looper.getMainLooper()).postDelayed(coldLaunchChecker, 1000L);

    }

    @Override
    public void startHotLaunch(String pkg, String cls, int launchFlag){
        Log.i(TAG, " -- startHotLaunch "+pkg+", "+launchFlag);
        launchPluginApp(pkg, cls, launchFlag);
    }
}
