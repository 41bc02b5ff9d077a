package com.dralerio.helper;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ForegroundServiceHelper {
    public static final String CHANNEL_ID = "docker_core_service";

    @TargetApi(Build.VERSION_CODES.O)
    public static ComponentName startForegroundService(Context context, Intent service) {
        return context.startForegroundService(service);
    }

    /**
     * The silent channel that the engine's foreground services post on, created on first use.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static String getChannelId(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return null;
        }
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_MIN));
        }
        return CHANNEL_ID;
    }
}
