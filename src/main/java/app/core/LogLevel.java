/*
 * Five log severities in ordinal order, LevelDebug through LevelError, then LevelNone.
 */
package app.core;

public enum LogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone,
}
