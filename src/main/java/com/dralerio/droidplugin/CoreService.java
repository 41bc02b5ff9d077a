/*
 * Serves the plugin manager binder to every client that binds and, on each create or start
 * request, briefly enters the foreground. onCreate, onStart and onStartCommand all call
 * promoteToForeground, which posts a bare notification with startForeground and at once leaves
 * foreground state with stopForeground(false), which leaves the notification in place. onBind
 * returns the PluginManagerService singleton, so all bound clients share one instance.
 */
package com.dralerio.droidplugin;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.helper.ForegroundServiceHelper;
import com.dralerio.helper.Log;

import lanrovex.NotificationChannelIdHolder;

public class CoreService extends Service {
    public static final String TAG = CoreService.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        promoteToForeground();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        promoteToForeground();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        promoteToForeground();
        // A null intent means the system restarted the service after its process died; the
        // superclass return value keeps the default restart behaviour.
        if (intent == null) {
            Log.e(TAG, "CoreService Restarted by System.");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void promoteToForeground() {
        try {
            Notification notification = new Notification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // From Android O a notification needs a channel, so the id is set through
            // NotificationChannelIdHolder.mChannelId and skipped when the helper returns an empty
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = ForegroundServiceHelper.getChannelId(this);
                if (!TextUtils.isEmpty(channelId)) {
                    NotificationChannelIdHolder.mChannelId.set(notification, channelId);
                }
            }
            startForeground(100, notification);
            stopForeground(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return PluginManagerService.getInstance();
    }
}
