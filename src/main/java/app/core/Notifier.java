package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dralerio.droidplugin.PluginApplication;
import com.valtarel.fenshen.R;

/**
 * Posts the permission guide's notices (what to switch on in the page just opened) on the app's
 * normal notification channel.
 */
public class Notifier {
    private static final Notifier instance = new Notifier();

    public static Notifier getInstance() {
        return instance;
    }

    public void show(int id, String message) {
        Context context = PluginApplication.getAppContext();
        Notification notification = new Notification.Builder(context, NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.getId())
                .setSmallIcon(R.drawable.os_notify_upgrade)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
