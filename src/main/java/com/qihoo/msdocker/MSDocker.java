package com.qihoo.msdocker;

public class MSDocker {
    /**
     * Where the clones' external storage is redirected: the parent of the app's external cache
     * folder unless set before the engine starts.
     */
    public static String sSdcardRedirectionDir;

    /**
     * Whether the host runs as a 64-bit process; a clone's code must match it.
     */
    public static boolean is64BitApp = android.os.Process.is64Bit();

    /**
     * The host's screen where the user picks which copy (which user) of an app takes a clone's
     * share, login or pay request (GangplankActivity starts it for a result).
     */
    public static String thirdSelectAppPkg = "com.valtarel.fenshen";
    /**
     * Whether a clone's receivers get a broadcast while the clone's application is not running.
     */
    public static boolean isPreloadWhenBroadcastEnabled;

    public static String thirdSelectAppActivity = "com.valtarel.fenshen.ui.third.ThirdPartyLoginOrShare";

    /**
     * Whether a clone's share, login or pay request to another app goes to the host's hand-off
     * (GangplankActivity), where the user picks which copy takes it. When off, the activity hook
     * refuses such a request.
     */
    public static boolean isShareLoginPayAcrossUserEnabled = true;

    /**
     * The host package of a plug-in installed from outside the app, whose app-lock action a
     * clone may start again and again; none by default.
     */
    public static String sHostPackageNamOfExternalInstallPlugin;

    /**
     * Whether a clone's task in the recent apps shows the host's label and icon instead of its
     * own.
     */
    public static boolean isHideAppInfoInTaskDescription;
}
