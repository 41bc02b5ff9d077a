package app.core;

import android.graphics.drawable.Drawable;

/**
 * An added app (a clone): its package (name), the label shown, the copy number under it
 * (subtitle), the engine user it is installed for, its badge count, whether it is enabled, and
 * the icon shown (with the name of the disguise icon the user picked, if any).
 */
public class AppEntry extends AppItem {
    public String name;
    public String label;
    public String subtitle;
    public int userId;
    public int badgeCount;
    public boolean enabled = true;
    public Drawable icon;
    public String iconName;

    @Override
    public int getType() {
        return 0;
    }
}
