package com.valtarel.fenshen.qreward;

import android.util.Log;

import com.qihoo360.replugin.RePlugin;

/**
 * The front of the reward feature, which the "qreward" plug-in provides: it starts when that
 * plug-in is installed in the host.
 */
public class QRewardSdk {
    public static final String PLUGIN = "qreward";

    public static void init() {
        int version = RePlugin.getPluginVersion(PLUGIN);
        Log.d("QRewardSdk", version < 0 ? "reward plug-in not installed" : "reward plug-in " + version);
    }

    /** Checks again for the plug-in, after the account or the main screen changed. */
    public static void refresh() {
        init();
    }
}
