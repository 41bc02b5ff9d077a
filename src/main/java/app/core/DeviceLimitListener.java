package app.core;

import com.valtarel.fenshen.ui.member.DeviceUsageLimitActivity;

/**
 * The device-limit dialog's button (its only one): the check that opens the account's device list,
 * or, signed out, says to sign in first.
 */
public class DeviceLimitListener implements ConfirmDialog.DialogCallback {
    public final DeviceUsageLimitActivity activity;

    public DeviceLimitListener(DeviceUsageLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
        DeviceUsageLimitActivity.startCheckLimit(activity);
    }
}
