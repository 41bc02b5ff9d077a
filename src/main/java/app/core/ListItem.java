package app.core;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * A row of the add screen's list: an app of the device (type 0), the hot section's header (1), the
 * divider after it (3) or a letter's header (4). isPlugin marks an app that has a copy already.
 */
public class ListItem {
    public String label;
    public PackageInfo packageInfo;
    public String packageName;
    public int type;
    public Drawable icon;
    public boolean isPlugin;

    public ListItem() {
    }

    public ListItem(String label, PackageInfo packageInfo) {
        this(label, packageInfo, 0);
    }

    public ListItem(String label, PackageInfo packageInfo, int type) {
        this.label = label;
        this.packageInfo = packageInfo;
        this.type = type;
        this.packageName = packageInfo != null ? packageInfo.packageName : null;
    }
}
