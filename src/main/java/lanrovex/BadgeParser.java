/*
 * Turns ROM-specific badge signals into a BadgeInfo holding package, user, class and count. The
 * base class recognizes nothing: its parse methods return null and cancelNotification does
 * nothing. Each subclass overrides only the channel it reads: broadcast intents, launcher provider
 * calls, or a message count taken by reflection from notifications. BadgeParserFactory chooses one
 * subclass from the app.core.RomUtils checks and falls back to the base class. When input is not
 * theirs, subclasses call super and so return the base null.
 */
package lanrovex;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSBadgeManager;

import java.lang.reflect.Field;

public class BadgeParser {

    public static final String TAG = "v";

    public static String getTag()
    {
        return TAG;
    }

    public BadgeInfo parseIntent(Intent intent, int userId) {
        return null;
    }

    public BadgeInfo parseCall(String authority, String method, String arg, Bundle extras, int userId) {
        return null;
    }

    public BadgeInfo parseNotification(Notification notification, String notificationPackage, int userId) {
        return null;
    }

    public void cancelNotification(String pkg, int notificationCount, int userId) {
    }

    /**
     * Holds one parsed badge update. count is mutable because BadgeHandler.handleNotification
     * rewrites it from the stored total before forwarding.
     */
    public static class BadgeInfo {
        public final String packageName;
        public final int userId;
        public final String className;
        public int count;

        public BadgeInfo(String packageName, int userId, String className, int count) {
            this.packageName = packageName;
            this.userId = userId;
            this.className = className;
            this.count = count;
        }
    }

    public static class BadgeParserFactory {
        public static BadgeParser create() {
            // Checks run in this fixed order and the first true one wins, so a device matching
            // more than one check gets the earlier parser.
            if (app.core.RomUtils.isSamsung()) {
                return new BadgeCountUpdateParser();
            } else if (app.core.RomUtils.isOppo()) {
                return new BundleBadgeParser();
            } else if (app.core.RomUtils.isVivo()) {
                return new LauncherIntentBadgeParser();
            } else if (app.core.RomUtils.isHuawei()) {
                return new HuaweiBadgeParser();
            } else if (app.core.RomUtils.isXiaomi()) {
                return new MiuiBadgeParser();
            } else {
                return new BadgeParser();
            }
        }
    }

    /**
     * Reads a per-notification message count through a messageCount field that the constructor
     * looks up by reflection, and lowers the stored total when notifications are canceled.
     */
    public static class MiuiBadgeParser extends BadgeParser {
        public Field messageCountField;

        /**
         * If the class or field lookup fails, the exception is swallowed and messageCountField
         * stays null. parseNotification then returns null for every notification.
         */
        public MiuiBadgeParser() {
            try {
                messageCountField = Class.forName("android.app.MiuiNotification").getDeclaredField("messageCount");
                messageCountField.setAccessible(true);
            } catch (Exception e) {
            }
        }

        @Override
        public BadgeInfo parseNotification(Notification notification, String notificationPackage, int userId) {
            if (messageCountField != null) {
                try {
                    // The notification's own extraNotification field holds the object that
                    // messageCount is read from. A reflection failure, a null extra object or a
                    // null value all land in the catch, which returns the base null.
                    Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                    int count = (Integer) messageCountField.get(extraNotification);
                    Log.i(getTag(), count + "--parse:" + extraNotification.toString());
                    // className is left null. The count is this notification's message count as
                    // read, not a change to the stored total.
                    return new BadgeInfo(notificationPackage, userId, null, count);
                } catch (Throwable e) {
                    return super.parseNotification(notification, notificationPackage, userId);
                }
            } else {
                return null;
            }
        }

        @Override
        public void cancelNotification(String pkg, int notificationCount, int userId) {
            // Works from the stored total. With total 5 and 2 canceled the new count is 3. With
            // total 1 and 3 canceled, -2 is logged and clamped to 0. A stored total of 0 or less
            // skips the update.
            int curc = MSBadgeManager.getInstance().queryBadgeCount(pkg, userId);
            if (curc > 0) {
                int cur = curc - notificationCount;
                if (cur < 0) {
                    Log.e(getTag(), "cancel notification：pkg=" + pkg + ",count=" + notificationCount + ",total=" + cur + ",cur=" + curc);
                    cur = 0;
                }
                com.dralerio.droidplugin.pm.PluginPackageManager.getInstance().updateBadgeCount(com.dralerio.droidplugin.client.DockerClient.getPackageName(), pkg, null, cur, userId);
            }
            super.cancelNotification(pkg, notificationCount, userId);
        }


    }

    public static class HuaweiBadgeParser extends BadgeParser {
        private HuaweiBadgeParser() {
        }

        /**
         * Accepts two call shapes: method change_badge on the launcher settings authority, whose
         * extras carry package, class and badgenumber; and setAppBadgeCount on com.android.badge.
         * extras must be non-null for either shape. Bundle.getInt returns 0 for a missing key, and
         * a missing string reads as null.
         */
        @Override
        public BadgeInfo parseCall(String authority, String method, String arg, Bundle extras, int userId) {
            // HUAWEI: change_badge
            if ("com.huawei.android.launcher.settings".equals(authority) &&
                    "change_badge".equals(method)) {
                String packageName = extras.getString("package");
                String className = extras.getString("class");
                int badgeNumber = extras.getInt("badgenumber");
                return new BadgeInfo(packageName, userId, className, badgeNumber);
            } else if ("com.android.badge".equals(authority) && "setAppBadgeCount".equals(method)) {
                // Only calls with no shortcut id count as app badges, whether the key is absent or
                // maps to null. A non-null app_shortcut_custom_id falls through to the base null
                // result.
                if (!extras.keySet().contains("app_shortcut_custom_id") || (extras.keySet().contains("app_shortcut_custom_id") && extras.get("app_shortcut_custom_id") == null)) {
                    String className = extras.getString("app_shortcut_class_name");
                    int badgeNumber = extras.getInt("app_badge_count");
                    // These extras carry no package name, so it stays null here.
                    return new BadgeInfo(null, userId, className, badgeNumber);
                } else {
                    return super.parseCall(authority, method, arg, extras, userId);
                }
            } else {
                return super.parseCall(authority, method, arg, extras, userId);
            }
        }
    }

    public static class LauncherIntentBadgeParser extends BadgeParser {
        private LauncherIntentBadgeParser() {
        }

        /**
         * Matches only the launcher change-notification-number action. A missing notificationNum
         * reads as 0, and package or class may be null if their extras are absent.
         */
        @Override
        public BadgeInfo parseIntent(Intent intent, int userId) {
            // launcher
            if (intent != null && "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("packageName");
                String className = intent.getStringExtra("className");
                int notificationNum = intent.getIntExtra("notificationNum", 0);
                return new BadgeInfo(packageName, userId, className, notificationNum);
            } else {
                return null;
            }
        }
    }

    public static class BundleBadgeParser extends BadgeParser {
        private BundleBadgeParser() {
        }

        @Override
        public BadgeInfo parseCall(String authority, String method, String arg, Bundle extras, int userId) {
            // Same rule as the setAppBadgeCount branch of the change_badge parser: a non-null
            // shortcut id or any other authority or method yields null.
            if ("com.android.badge".equals(authority) && "setAppBadgeCount".equals(method)) {
                if (!extras.keySet().contains("app_shortcut_custom_id") || (extras.keySet().contains("app_shortcut_custom_id") && extras.get("app_shortcut_custom_id") == null)) {
                    String className = extras.getString("app_shortcut_class_name");
                    int badgeNumber = extras.getInt("app_badge_count");
                    return new BadgeInfo(null, userId, className, badgeNumber);
                } else {
                    return super.parseCall(authority, method, arg, extras, userId);
                }
            } else {
                return super.parseCall(authority, method, arg, extras, userId);
            }
        }
    }

    public static class BadgeCountUpdateParser extends BadgeParser {
        private BadgeCountUpdateParser() {
        }

        /**
         * Same extraction as LauncherIntentBadgeParser, but for the BADGE_COUNT_UPDATE action and
         * its badge_count extras. A null intent or any other action returns null.
         */
        @Override
        public BadgeInfo parseIntent(Intent intent, int userId) {
            // launcher
            if (intent != null && "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("badge_count_package_name");
                String className = intent.getStringExtra("badge_count_class_name");
                int notificationNum = intent.getIntExtra("badge_count", 0);
                return new BadgeInfo(packageName, userId, className, notificationNum);
            } else {
                return null;
            }
        }
    }
}
