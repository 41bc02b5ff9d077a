/*
 * Reads badge-count broadcasts into BadgeInfo records. A static table maps each recognised intent
 * action to a BadgeParser, and handleIntent looks up the action and runs that parser. The shared
 * parseBadge template reads package, count and component from the intent's extras, using the three
 * keys each subclass supplies. It then normalises the class name into a fully qualified form.
 * Subclasses only choose keys and, in two cases, that the count arrives as text to be parsed.
 */
package com.dralerio.droidplugin.client;

import android.content.Intent;
import android.text.TextUtils;

import app.core.IntentFactory;

import java.util.HashMap;

public class BadgeHandler {

    /**
     * Keyed by the exact action string, so lookups are case-sensitive. Being public and static,
     * other code can put further actions into it or replace a parser.
     */
    public static final HashMap<String, BadgeParser> parsersByAction = new HashMap<String, BadgeParser>();

    static {
        // Ten actions are registered here, each with its own parser instance. Neither BadgeParser
        // nor any subclass has fields, so one shared object per action serves every broadcast.
        parsersByAction.put("org.adw.launcher.counter.SEND", new OrgAdwBadge());
        parsersByAction.put("com.anddoes.launcher.COUNTER_CHANGED", new AnddoesBadge());
        parsersByAction.put("android.intent.action.BADGE_COUNT_UPDATE", new BadgeCountBroadcastBadge());
        parsersByAction.put("com.htc.launcher.action.SET_NOTIFICATION", new HtcCountBadge());
        parsersByAction.put("com.htc.launcher.action.UPDATE_SHORTCUT", new HtcShortcutBadge());
        parsersByAction.put("com.majeur.launcher.intent.action.UPDATE_BADGE", new MajeurBadge());
        parsersByAction.put("com.sonyericsson.home.action.UPDATE_BADGE", new SonyEricssonBadge());
        parsersByAction.put("android.intent.action.APPLICATION_MESSAGE_UPDATE", new AppMessageBadge());
        parsersByAction.put("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", new NotificationNumBadge());
        parsersByAction.put("com.mediatek.action.UNREAD_CHANGED", new MediatekBadge());
    }

    /**
     * Returns false for a null intent, a null action or an action with no registered parser.
     * Otherwise it runs the parser and returns true whatever the extras held, because parseBadge
     * does not report a failed parse.
     */
    public static boolean handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        BadgeParser parser = parsersByAction.get(intent.getAction());
        if (parser == null) {
            return false;
        }
        parser.parseBadge(intent);
        return true;
    }

    /**
     * Template for reading badge extras: subclasses return the extra keys, and a null or empty key
     * makes parseBadge skip that field.
     */
    public static abstract class BadgeParser {

        public BadgeInfo parseBadge(Intent intent) {
            BadgeInfo badgeInfo = new BadgeInfo();

            // A missing package extra leaves the package null, which later lets a "package/class"
            // component string supply it.
            if (!TextUtils.isEmpty(getPackageExtraKey())) {
                badgeInfo.setPackageName(intent.getStringExtra(getPackageExtraKey()));
            }
            if (!TextUtils.isEmpty(getCountExtraKey())) {
                // True here means the sender put the count in a string extra that is parsed below;
                // false reads it as an int extra.
                if (isCountAsInt()) {
                    String count = intent.getStringExtra(getCountExtraKey());
                    if (count == null && !TextUtils.isEmpty(getComponentExtraKey())) {
                        badgeInfo.setClassName(intent.getStringExtra(getComponentExtraKey()));
                    }
                    // Integer.parseInt throws NumberFormatException on a null or non-numeric
                    // string, and the exception is swallowed without calling setCount. For example
                    // "5" gives 5, but "five" or a missing extra leaves BadgeInfo's count as it
                    // was.
                    try {
                        badgeInfo.setCount(Integer.parseInt(count));
                    } catch (Exception e) {
                    }
                } else {
                    // An absent int extra yields 0, so a missing count looks the same as an
                    // explicit zero.
                    badgeInfo.setCount(intent.getIntExtra(getCountExtraKey(), 0));
                }
            }

            // Runs after either count path and overwrites the class name, with null when the
            // component extra is absent.
            if (!TextUtils.isEmpty(getComponentExtraKey())) {
                badgeInfo.setClassName(intent.getStringExtra(getComponentExtraKey()));
            }

            String pkg, cls;
            pkg = badgeInfo.getPackageName();
            cls = badgeInfo.getClassName();
            // Relative class with a known package: "com.example.app" plus ".Main" becomes
            // "com.example.app.Main". An empty but non-null package also takes this branch,
            // leaving the class unchanged, so the slash split below is not tried.
            if (pkg != null && cls != null && cls.length() > 0 && cls.charAt(0) == '.') {
                badgeInfo.setClassName(pkg + cls);
            } else if ((pkg == null || pkg.length() <= 0)
                    && cls != null) {
                // component given as "package/class" without a separate package extra
                int sep = cls.indexOf('/');
                // Splits only when '/' is present and is not the last character.
                // "com.example.app/.Main" gives package "com.example.app" and class ".Main", while
                // "com.example.app/" or a string without '/' is left as is. A leading '/' yields
                // an empty package.
                if (sep >= 0 && (sep + 1) < cls.length()) {
                    pkg = cls.substring(0, sep);
                    cls = cls.substring(sep + 1);
                    if (cls.length() > 0 && cls.charAt(0) == '.') {
                        // A relative class left after the split is resolved through
                        // IntentFactory.joinClassName with the package just split off.
                        cls = IntentFactory.joinClassName(pkg, cls);
                    }
                    badgeInfo.setPackageName(pkg);
                    badgeInfo.setClassName(cls);
                }
            }
            return badgeInfo;
        }

        public abstract String getPackageExtraKey();

        public abstract String getCountExtraKey();

        public abstract String getComponentExtraKey();

        /**
         * Default reads the count as an int extra; override to return true when the count is sent
         * as a string.
         */
        public boolean isCountAsInt() {
            return false;
        }
    }

    /**
     * No component key, so the result carries only a package and an int count, and the class name
     * stays null.
     */
    public static class OrgAdwBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return "PNAME";
        }

        @Override
        public String getCountExtraKey() {
            return "COUNT";
        }

        @Override
        public String getComponentExtraKey() {
            return null;
        }
    }

    public static class AnddoesBadge extends BadgeParser {

        @Override
        public String getPackageExtraKey() {
            return "package";
        }

        @Override
        public String getCountExtraKey() {
            return "count";
        }

        @Override
        public String getComponentExtraKey() {
            return "class";
        }
    }

    public static class BadgeCountBroadcastBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return "badge_count_package_name";
        }

        @Override
        public String getCountExtraKey() {
            return "badge_count";
        }

        @Override
        public String getComponentExtraKey() {
            return "badge_count_class_name";
        }
    }

    /**
     * No package key: the package is filled in only when the component extra has the
     * "package/class" form.
     */
    public static class HtcCountBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return null;
        }

        @Override
        public String getCountExtraKey() {
            return "com.htc.launcher.extra.COUNT";
        }

        @Override
        public String getComponentExtraKey() {
            return "com.htc.launcher.extra.COMPONENT";
        }
    }

    /**
     * Package and int count only; the class name is never set.
     */
    public static class HtcShortcutBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return "packagename";
        }

        @Override
        public String getCountExtraKey() {
            return "count";
        }

        @Override
        public String getComponentExtraKey() {
            return null;
        }
    }

    public static class MajeurBadge extends BadgeParser {

        @Override
        public String getPackageExtraKey() {
            return "com.majeur.launcher.intent.extra.BADGE_PACKAGE";
        }

        @Override
        public String getCountExtraKey() {
            return "com.majeur.launcher.intent.extra.BADGE_COUNT";
        }

        @Override
        public String getComponentExtraKey() {
            return "com.majeur.launcher.intent.extra.BADGE_CLASS";
        }
    }

    /**
     * Count is sent as a string and parsed, so a non-numeric value leaves it unset.
     */
    public static class SonyEricssonBadge extends BadgeParser {

        @Override
        public String getPackageExtraKey() {
            return "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
        }

        @Override
        public String getCountExtraKey() {
            return "com.sonyericsson.home.intent.extra.badge.MESSAGE";
        }

        @Override
        public String getComponentExtraKey() {
            return "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
        }

        @Override
        public boolean isCountAsInt() {
            return true;
        }
    }

    /**
     * No package key and a string count; the package comes from splitting the component extra.
     */
    public static class AppMessageBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return null;
        }

        @Override
        public String getCountExtraKey() {
            return "android.intent.extra.update_application_message_text";
        }

        @Override
        public String getComponentExtraKey() {
            return "android.intent.extra.update_application_component_name";
        }

        @Override
        public boolean isCountAsInt() {
            return true;
        }
    }

    public static class NotificationNumBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return "packageName";
        }

        @Override
        public String getCountExtraKey() {
            return "notificationNum";
        }

        @Override
        public String getComponentExtraKey() {
            return "className";
        }
    }

    /**
     * Like the other parsers without a package key, this depends on the component string for the
     * package name.
     */
    public static class MediatekBadge extends BadgeParser {
        @Override
        public String getPackageExtraKey() {
            return null;
        }

        @Override
        public String getCountExtraKey() {
            return "com.mediatek.intent.extra.UNREAD_NUMBER";
        }

        @Override
        public String getComponentExtraKey() {
            return "com.mediatek.intent.extra.UNREAD_COMPONENT";
        }
    }
}
