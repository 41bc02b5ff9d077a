package app.core;

/**
 * Debug switch of the start-up work (StartupManager); off in this build.
 */
public class DebugConfig {
    public static boolean DEBUG = false;
}
