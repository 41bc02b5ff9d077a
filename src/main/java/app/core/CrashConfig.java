package app.core;

/**
 * The configuration a crash handler (CrashHandler2) is started with. Its callers in this build name
 * only the type.
 */
public interface CrashConfig {
}
