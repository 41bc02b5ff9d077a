/*
 * Plain data entry for a list row, holding a position, size, badge count, launch target strings
 * and an enabled flag, and always reporting view type 0.
 */
package app.core;

import android.graphics.drawable.Drawable;

public class ToggleEntry extends ListEntry {

    public int badgeCount = 0;
    public boolean checked = false;
    public String subtitle;
    public String packageName;
    public String className;
    public Drawable icon;
    public String label;
    public String action;
    public String extra;
    public String name;
    public int x;
    public int y;
    public int size;
    public boolean enabled;
    /** The engine user that the copy is installed for. */
    public int userId;

    /**
     * The constructor leaves checked, icon and userId at their defaults, so callers that need them
     * must assign them after construction.
     */
    public ToggleEntry(String name, int x, int y, int size, int badge, String summary, String subtitle,
                       String packageName, String className, String label, String action, String extra,
                       boolean enabled) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.size = size;
        this.badgeCount = badge;
        this.subtitle = subtitle;
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.action = action;
        this.extra = extra;
        this.enabled = enabled;
    }

    @Override
    public int getViewType() {
        // Every instance returns 0, so all entries of this type share one view type.
        return 0;
    }
}
