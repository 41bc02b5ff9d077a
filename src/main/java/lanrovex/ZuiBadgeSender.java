/*
 * Sets an app badge count by calling the provider method setAppBadgeCount at badgeUri, with the
 * count in a Bundle under app_badge_count; componentName is not used. getSupportedLaunchers names
 * one launcher package.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

public class ZuiBadgeSender implements BadgeSupport {
    public final Uri badgeUri = Uri.parse("content://com.android.badge/badge");

    /**
     * ContentResolver.call exists from API 11, which is why the method carries this TargetApi
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount) {
        Bundle extra = new Bundle();
        extra.putInt("app_badge_count", badgeCount);
        context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, extra);
    }

    @Override
    public List<String> getSupportedLaunchers() {
        return Collections.singletonList("com.zui.launcher");
    }

}
