/*
 * Routes badge-count signals from broadcast intents, content-provider calls and posted
 * notifications through one BadgeParser, which the factory picks once per handler from the ROM
 * checks. Each recognized count goes to PluginPackageManager.updateBadgeCount. A null BadgeInfo
 * from the parser means the signal carried no badge update, so the handle method returns false and
 * forwards nothing. handleNotification takes a BadgeInfo that parseNotification produced earlier,
 * and combines its count with the stored badge total before forwarding.
 */
package lanrovex;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSBadgeManager;

import app.core.StringHelper;

public class BadgeHandler {
    public static final String TAG = "u";

    // singleton
    public static volatile BadgeHandler instance;

    /**
     * Chosen once in the constructor. With the base BadgeParser every parse method returns null,
     * so handleBroadcast and handleProviderCall always return false and forward nothing.
     */
    public final BadgeParser parser;

    public BadgeHandler() {
        parser = BadgeParser.BadgeParserFactory.create();
    }

    public static BadgeHandler getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building a handler; the field is volatile so the finished object is visible to other
        // threads.
        if (instance == null) {
            synchronized (BadgeHandler.class) {
                if (instance == null) {
                    instance = new BadgeHandler();
                }
            }
        }
        return instance;
    }

    public boolean handleBroadcast(Intent intent, int userId) {
        // userId passes through the parser into the BadgeInfo, and updateBadgeCount receives the
        // copy in badgeInfo.userId.
        BadgeParser.BadgeInfo badgeInfo = parser.parseIntent(intent, userId);
        if (badgeInfo != null) {

            Log.d(TAG, StringHelper.newBuilder("broadcast badge number ").append(badgeInfo.packageName).append(", ").append(badgeInfo.className).append(", ").append(badgeInfo.count).toString());

            // handle number
            com.dralerio.droidplugin.pm.PluginPackageManager.getInstance().updateBadgeCount(com.dralerio.droidplugin.client.DockerClient.getPackageName(), badgeInfo.packageName,
                    badgeInfo.className, badgeInfo.count, badgeInfo.userId);
            // True tells the caller this broadcast carried a badge count and was forwarded.
            return true;
        }

        return false;
    }

    public BadgeParser.BadgeInfo parseNotification(Notification notification, String packageName, int userId) {
        return parser.parseNotification(notification, packageName, userId);
    }

    /**
     * Only the parser subclass that reads message counts from notifications overrides
     * cancelNotification; with every other parser this call only logs.
     */
    public void handleCancelNotification(String packageName, int count, int userId) {
        Log.i(TAG, "handle cancel notification:count=" + count + ",pkg=" + packageName);
        parser.cancelNotification(packageName, count, userId);
    }

    /**
     * setAppBadgeCount parsers leave packageName null, so an empty name is replaced by
     * com.dralerio.droidplugin.client.DockerClient.getPackageName() before forwarding.
     */
    public boolean handleProviderCall(String authority, String method, String arg, Bundle extras, int userId) {
        BadgeParser.BadgeInfo badgeInfo = parser.parseCall(authority, method, arg, extras, userId);
        if (badgeInfo != null) {
            Log.d(TAG, StringHelper.newBuilder("provider call badge number ").append(badgeInfo.packageName).append(", ").append(badgeInfo.className).append(", ").append(badgeInfo.count).toString());

            // handle number
            String pkg = TextUtils.isEmpty(badgeInfo.packageName) ?
                    com.dralerio.droidplugin.client.DockerClient.getPackageName() : badgeInfo.packageName;
            com.dralerio.droidplugin.pm.PluginPackageManager.getInstance().updateBadgeCount(com.dralerio.droidplugin.client.DockerClient.getPackageName(), pkg,
                    badgeInfo.className, badgeInfo.count, badgeInfo.userId);
            return true;
        }
        return false;
    }

    // notify
    public boolean handleNotification(ClientRecord rec, BadgeParser.BadgeInfo badgeInfo) {
        // Both arguments must be non-null. rec supplies the counts before and after, in
        // previousCount and currentCount.
        if (rec != null && badgeInfo != null) {
            // handle number
            int count = MSBadgeManager.getInstance().queryBadgeCount(badgeInfo.packageName, badgeInfo.userId);
            // A stored total of zero or less keeps the parser's own count. Otherwise the count
            // becomes the total plus the change since the previous record: total 5, current 3,
            // previous 1 gives 5 + 3 - 1 = 7.
            if (count > 0) {
                badgeInfo.count = rec.currentCount - rec.previousCount + count;
            }

            Log.i(TAG, StringHelper.concatBuilder("handleNotification:total=", count,
                    ",current=").append(rec.currentCount).append(",pre=").append(rec.previousCount).append(",result=")
                    .append(badgeInfo.count).toString());

            com.dralerio.droidplugin.pm.PluginPackageManager.getInstance().updateBadgeCount(com.dralerio.droidplugin.client.DockerClient.getPackageName(), badgeInfo.packageName,
                    badgeInfo.className, badgeInfo.count, badgeInfo.userId);
            return true;
        }

        return false;
    }
}
