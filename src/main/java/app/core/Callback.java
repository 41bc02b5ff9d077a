package app.core;

/**
 * Told when the upgrade has put a new plug-in file in place (UpdateHelper.callback).
 */
public interface Callback {
    void onPluginUpdated();
}
