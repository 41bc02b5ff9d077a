/*
 * Sends a broadcast intent to each matching receiver package separately, and throws BadgeException
 * when nothing matches. On API 26 and later, sendBadgeBroadcast first tries a copy of the intent
 * with a fixed badge-update action. It falls back to the original intent when that copy resolves
 * to no receiver.
 */
package lanrovex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import app.core.StringHelper;

import java.util.Collections;
import java.util.List;

public class BroadcastUtils {

    public static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        // A null list from the package manager becomes an empty one, so sendToReceivers can test
        // the size without a null check.
        return receivers != null ? receivers : Collections.<ResolveInfo>emptyList();
    }

    public static void sendToReceivers(Context context, Intent intent) throws BadgeException {
        List<ResolveInfo> receivers = queryReceivers(context, intent);
        if (receivers.size() == 0) {
            throw new BadgeException(StringHelper.newBuilder("unable to resolve intent: ").append(intent.toString()).toString());
        }
        for (ResolveInfo info : receivers) {
            // Each receiver gets its own copy, pinned to that receiver's package, so the intent
            // reaches each package separately; null entries are skipped.
            Intent broadcast = new Intent(intent);
            if (info != null) {
                broadcast.setPackage(info.resolvePackageName);
                context.sendBroadcast(broadcast);
            }
        }
    }

    public static void sendBadgeBroadcast(Context context, Intent intent) throws BadgeException {
        boolean sent = false;
        // Example: on API 26+ with no receiver for the fixed action, the exception is swallowed
        // and the original intent is sent, and any failure there reaches the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent i = new Intent(intent);
            i.setAction("com.dralerio.droidplugin.client.badge.compat.shortcutbadger.BADGE_COUNT_UPDATE");
            try {
                sendToReceivers(context, i);
                sent = true;
            } catch (BadgeException e) {
            }
        }
        if (!sent) {
            sendToReceivers(context, intent);
        }
    }
}
