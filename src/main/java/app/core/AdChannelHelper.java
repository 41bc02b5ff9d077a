/*
 * Returns a stored channel tag. Also returns the stored ad channel number; on first use (stored
 * value -1) it takes ChannelReader's id for the context and saves it, so later calls read it from
 * preferences.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.pref.PrefHelper;

public class AdChannelHelper {
    public static boolean DEBUG = false;

    public static String channelCache = "";

    public static String getChannelTag() {
        return PrefHelper.getString("CIA", "rainbow");
    }

    public static int getAdChannel(Context context) {
        int ad_channel = PrefHelper.getInt("ad_channel", -1);
        if (ad_channel == -1) {
            ad_channel = ChannelReader.getChannelId(context);
            if (DEBUG) Log.d("AdChannelHelper", new StringBuilder().append("初始化adchannel，但是adchannel没有，所以直接赋值cid=").append(ad_channel).toString());
            PrefHelper.setInt("ad_channel", ad_channel);
        }
        return ad_channel;
    }
}
