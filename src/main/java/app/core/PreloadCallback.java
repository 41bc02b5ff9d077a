package app.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the tiles that DataPreloader loaded to the list, on the UI thread, then runs the list's
 * permission checks over the added packages.
 */
public class PreloadCallback implements DataPreloader.DataListener, AppListReceiver {
    public final PluginListFragment fragment;
    public final Activity activity;

    public PreloadCallback(PluginListFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onDataLoaded(final List<AppItem> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                List<String> packages = new ArrayList<>();
                for (AppItem item : items) {
                    if (item.getType() == 0 && !packages.contains(((AppEntry) item).name)) {
                        packages.add(((AppEntry) item).name);
                    }
                }
                fragment.showApps(new ArrayList<>(items));
                fragment.checkPermissions(packages);
            }
        });
    }
}
