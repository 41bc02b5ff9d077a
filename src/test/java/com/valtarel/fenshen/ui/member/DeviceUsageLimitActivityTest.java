package com.valtarel.fenshen.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import app.core.ConfirmDialog;
import app.core.StartupSupport;

import com.valtarel.fenshen.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device-limit screen: its one dialog, whose button leads to the device list. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUsageLimitActivityTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void theDeviceLimitDialogAsksASignedOutUserToSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceUsageLimitActivity activity = Robolectric.buildActivity(DeviceUsageLimitActivity.class).setup().get();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.device_limit_title), dialog.titleView.getText().toString());
        assertEquals(View.GONE, dialog.positiveButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.confirm_close).getVisibility());

        dialog.negativeButton.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.device_limit_need_login), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
