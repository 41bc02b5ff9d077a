package com.valtarel.fenshen.services;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener: once the user grants notification access the system binds it,
 * and connected tells the permission guide (type 27) that access is on.
 */
public class NLService extends NotificationListenerService {
    public static volatile boolean connected;

    @Override
    public void onListenerConnected() {
        connected = true;
    }

    @Override
    public void onListenerDisconnected() {
        connected = false;
    }
}
