package com.dralerio.droidplugin.pm;

/**
 * Whether the hooks that hide the device's data from a clone (its carrier configuration) are on.
 */
public class HookConfig {
    private static final HookConfig sInstance = new HookConfig();
    private volatile boolean enabled = true;

    public static HookConfig getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
