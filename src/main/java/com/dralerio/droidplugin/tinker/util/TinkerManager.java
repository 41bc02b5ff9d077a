package com.dralerio.droidplugin.tinker.util;

import com.dralerio.droidplugin.PluginApplicationLike;
import com.dralerio.droidplugin.client.AbiDetector;
import com.tencent.tinker.entry.ApplicationLike;

public class TinkerManager {
    private static ApplicationLike applicationLike;

    public static void installTinker(ApplicationLike appLike) {
        applicationLike = appLike;
        PluginApplicationLike.installTinker(appLike);
    }

    /**
     * The ABI folder name of the running process, under which a patch keeps its native libraries.
     */
    public static String getMappingAbiName(ApplicationLike appLike) {
        return AbiDetector.getAbi();
    }
}
