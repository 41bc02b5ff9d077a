package com.dralerio.helper;

/**
 * Whether the engine's workarounds for particular device builds are on (off unless a build
 * needs them).
 */
public class CompatHelper {
    public static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
