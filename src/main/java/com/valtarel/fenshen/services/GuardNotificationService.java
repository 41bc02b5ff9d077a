/*
 * Started service whose work is to show the guard notification through GuardNotificationHelper
 * each time it receives a start command. It offers no binding and asks the system to restart it if
 * it is killed.
 */
package com.valtarel.fenshen.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import app.core.GuardNotificationHelper;

public class GuardNotificationService extends Service {

    public static final String TAG = GuardNotificationService.class.getSimpleName();

    /**
     * Tries a plain startService first; if that throws, it falls back to startForegroundService on
     * Android O and later, and below O the failure is dropped.
     */
    public static void launch(Activity activity) {
        try {
            activity.startService(new Intent(activity, GuardNotificationService.class));
        } catch (Exception e) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(new Intent(activity, GuardNotificationService.class));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        GuardNotificationHelper.show(this);
        // Passing false leaves the notification just shown in place while taking the service out
        // of foreground state.
        stopForeground(false);
        Log.i(TAG, "onStartCommand");
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and re-shows the notification.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
