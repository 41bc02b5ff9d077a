/*
 * Holds one flag, parsed from a string literal at class load, giving true.
 */
package app.core;

public final class BuildFlags {
    public static final boolean ENABLED = Boolean.parseBoolean("true");
}
