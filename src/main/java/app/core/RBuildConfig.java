package app.core;

/**
 * Debug switch of AppInitHelper's logging and debug receivers; AppInitHelper turns it off.
 */
public class RBuildConfig {
    public static boolean DEBUG = false;
}
