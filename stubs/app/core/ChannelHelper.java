/*
 * Stand-in for the maker's channel library (ChannelHelper), which no registry serves: the channel
 * string the package was built for. This build declares none (no "channel" meta-data), so the
 * caller (ChannelReader) goes on to its other sources.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelHelper {
    public static String appChannel;

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
