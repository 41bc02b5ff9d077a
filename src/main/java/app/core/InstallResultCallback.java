package app.core;

import android.app.Activity;

/**
 * Adds the app that waited for the 32-bit helper (the fragment's pendingPlugin), one copy.
 */
public class InstallResultCallback implements Runnable {
    public final PluginListFragment fragment;
    public final Activity activity;

    public InstallResultCallback(PluginListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void run() {
        AppEntry pending = fragment.pendingPlugin;
        fragment.pendingPlugin = null;
        if (pending != null && !activity.isFinishing()) {
            PluginListFragment.installPackage(fragment, pending.name, pending.label, 1);
        }
    }
}
