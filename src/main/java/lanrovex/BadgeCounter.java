package lanrovex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core.LauncherHelper;

/**
 * Shows the total of the copies' badge counts on the host's own launcher icon: through the sender
 * for the home app in use when there is one (ZuiBadgeSender), else through the badge broadcast
 * that launchers listen for.
 */
public class BadgeCounter {
    private static final BadgeSupport[] SENDERS = {new ZuiBadgeSender()};

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName component = launch.getComponent();
        String launcher = LauncherHelper.getLauncherPackage(context);
        for (BadgeSupport sender : SENDERS) {
            if (sender.getSupportedLaunchers().contains(launcher)) {
                sender.setBadgeCount(context, component, count);
                return;
            }
        }
        Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        badge.putExtra("badge_count", count);
        badge.putExtra("badge_count_package_name", component.getPackageName());
        badge.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(badge);
    }
}
