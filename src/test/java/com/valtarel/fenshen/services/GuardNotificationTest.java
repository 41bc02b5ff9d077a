package com.valtarel.fenshen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import app.core.NotificationChannelInfo;
import app.core.StartupSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GuardNotificationTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void launchedServicePostsTheOngoingNotificationAndStaysSticky() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuardNotificationService.launch(activity);
        // the app's start has started its own services before
        Intent started = shadowOf(activity).getNextStartedService();
        while (!GuardNotificationService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedService();
        }

        ServiceController<GuardNotificationService> controller = Robolectric.buildService(GuardNotificationService.class, started).create();
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(started, 0, 1));
        Notification posted = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(NotificationChannelInfo.MSAFE_CHANNEL_FOREGROUND.getId(), posted.getChannelId());
        assertNotEquals(0, posted.flags & Notification.FLAG_ONGOING_EVENT);
    }
}
