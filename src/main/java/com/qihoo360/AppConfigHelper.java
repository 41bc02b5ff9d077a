package com.qihoo360;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's build configuration: its version, as the package declares it, and the switches of the
 * stats, attribution and Holmes start-up work.
 */
public class AppConfigHelper {
    public static String APP_VERSION = "1.0.0";
    public static String APP_BUILD = "1000";
    public static String APP_VERSION_BUILD = APP_VERSION + "." + APP_BUILD;

    public static boolean QDAS_ENABLE = true;
    public static String QDAS_APP_KEY = "YOUR_QDAS_APP_KEY";
    public static String QDAS_TEST_SERVER = "";
    public static boolean AD_CLICK_ATTRIBUTE_ENABLE = true;
    public static String AD_CHANNEL_PRODUCT = "fenshen";
    public static String AD_CHANNEL_PRODUCT_KEY = "YOUR_AD_CHANNEL_PRODUCT_KEY";
    public static boolean HOLMES_ENABLE = false;
    public static boolean HOLMES_TEST_COVERAGE = false;
    public static String HOLMES_TEST_SERVER = "";

    /**
     * Reads the version the installed package declares (versionName, versionCode), which the
     * upgrade check compares offered packages with.
     */
    public static void initFunctionSwitch(Application application) {
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            if (info.versionName != null) {
                APP_VERSION = info.versionName;
            }
            APP_BUILD = String.valueOf(info.versionCode);
            APP_VERSION_BUILD = APP_VERSION + "." + APP_BUILD;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppConfigHelper", "own package not found", e);
        }
    }
}
