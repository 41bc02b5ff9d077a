package com.dralerio.droidplugin.utils;

public class RuntimeEnvChecker {

    /**
     * Whether this process runs clones: a stub process of the engine.
     */
    public static boolean isSupported() {
        return ProcessUtils.isPluginProcess();
    }
}
