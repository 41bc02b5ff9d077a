package app.core;

import android.graphics.drawable.Drawable;

/**
 * An added app (a clone): its package (name), the label shown, the copy number under it
 * (subtitle), the engine user it is installed for, its badge count and whether it is enabled.
 */
public class AppEntry extends AppItem {
    public String name;
    public String label;
    public String subtitle;
    public int userId;
    public int badgeCount;
    public boolean enabled = true;
    public Drawable icon;

    @Override
    public int getType() {
        return 0;
    }
}
