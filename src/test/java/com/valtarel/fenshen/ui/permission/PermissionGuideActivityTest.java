package com.valtarel.fenshen.ui.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import app.core.BundleUtil;

import com.valtarel.fenshen.R;

import app.core.StartupSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The permission guide screen on a plain device (no ROM with a background setting). */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void eachRowOpensItsSettingsAndTheScreenClosesOnceAllHold() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ActivityController<PermissionGuideActivity> controller = Robolectric.buildActivity(PermissionGuideActivity.class).setup();
        PermissionGuideActivity activity = controller.get();

        assertEquals(View.GONE, activity.findViewById(R.id.permission_background_container).getVisibility());
        assertTrue(activity.batteryButton.isEnabled());

        activity.batteryButton.performClick();
        Intent battery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        assertEquals("package:" + app.getPackageName(), battery.getDataString());

        activity.notificationButton.performClick();
        Intent notification = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notification.getAction());
        assertEquals(app.getPackageName(), notification.getStringExtra("android.provider.extra.APP_PACKAGE"));

        activity.phoneStateButton.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.neverNotifyView.performClick();
        assertTrue(BundleUtil.getPrefBoolean("pref_key_permission_never_notify", false));

        // The user comes back with everything granted: the rows show it and the screen closes.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        controller.pause().resume();
        assertFalse(activity.batteryButton.isEnabled());
        assertTrue(activity.isFinishing());
    }
}
