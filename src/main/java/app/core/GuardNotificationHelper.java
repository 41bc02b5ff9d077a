package app.core;

import android.app.Notification;
import android.app.Service;
import android.os.Build;

import com.valtarel.fenshen.R;

/**
 * The app's ongoing "guard" notification, posted by GuardNotificationService as its foreground
 * notification on the foreground channel.
 */
public class GuardNotificationHelper {
    public static final int NOTIFICATION_ID = 1001;

    public static void show(Service service) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                // the channel that the app creates at its start (AppInitHelper)
                ? new Notification.Builder(service, NotificationChannelInfo.MSAFE_CHANNEL_FOREGROUND.getId())
                : new Notification.Builder(service);
        Notification notification = builder.setSmallIcon(R.mipmap.app_clone_badge)
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText(service.getString(R.string.guard_notification_text))
                .setOngoing(true)
                .build();
        service.startForeground(NOTIFICATION_ID, notification);
    }
}
