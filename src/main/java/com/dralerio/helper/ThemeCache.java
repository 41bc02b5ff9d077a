package com.dralerio.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.dralerio.droidplugin.pm.PluginManagerService;

import java.util.HashMap;
import java.util.Map;

/**
 * The window attributes of clones' activity themes, read once per package and theme: they decide
 * whether a clone's activity gets a translucent stub.
 */
public class ThemeCache {
    private static final String TAG = "ThemeCache";
    private static ThemeCache sInstance;

    private final Context context;
    private final Map<String, Entry> entries = new HashMap<>();

    private ThemeCache(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeCache(context);
        }
    }

    public static synchronized ThemeCache getInstance() {
        return sInstance;
    }

    /**
     * The theme's values of attrs, or null when the clone's resources can't be loaded. fromApk
     * reads them from the APK the clone was installed from, else from the app on the device.
     */
    public synchronized Entry get(boolean fromApk, String packageName, int theme, int[] attrs) {
        String key = packageName + "/" + theme;
        Entry entry = entries.get(key);
        if (entry == null) {
            try {
                Resources resources;
                if (fromApk) {
                    ApplicationInfo info = PluginManagerService.getInstance().getApplicationInfo(packageName, 0, 0);
                    resources = context.getPackageManager().getResourcesForApplication(info);
                } else {
                    resources = context.getPackageManager().getResourcesForApplication(packageName);
                }
                Resources.Theme resTheme = resources.newTheme();
                resTheme.applyStyle(theme, true);
                entry = new Entry(resTheme.obtainStyledAttributes(attrs));
                entries.put(key, entry);
            } catch (Exception e) {
                Log.w(TAG, "no theme %s of %s: %s", theme, packageName, e);
                return null;
            }
        }
        return entry;
    }

    public static class Entry {
        public final TypedArray attributes;

        public Entry(TypedArray attributes) {
            this.attributes = attributes;
        }
    }
}
