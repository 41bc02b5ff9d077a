package app.core;

import android.graphics.drawable.Drawable;

/**
 * What a list screen is handed (AppListView) to put a copy on the home screen: the shortcut creator
 * (BaseShortcutCreator), which knows the shortcuts pinned under a key and pins or updates one.
 */
public interface ProgressListener {
    boolean hasShortcut(String key);

    void createShortcut(String packageName, String label, Drawable icon, int method, boolean suppressGuide, String key);
}
