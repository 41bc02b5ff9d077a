package com.dralerio.helper;

import android.app.NotificationManager;
import android.content.Context;

import app.core.NotificationChannelInfo;

/**
 * The host's notification channel that a clone's notification without a channel is posted on.
 */
public class NotificationChannelHelper {

    /**
     * The host's messages channel when the host has made it, else null.
     */
    public static String getDefaultChannelId(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.channelId;
        return manager != null && manager.getNotificationChannel(id) != null ? id : null;
    }
}
