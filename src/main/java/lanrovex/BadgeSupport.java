package lanrovex;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Sets the badge count on the host's icon for the launchers that it names.
 */
public interface BadgeSupport {
    void setBadgeCount(Context context, ComponentName componentName, int badgeCount);

    List<String> getSupportedLaunchers();
}
