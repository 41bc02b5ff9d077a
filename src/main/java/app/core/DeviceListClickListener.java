package app.core;

import android.view.View;

import com.valtarel.fenshen.ui.setting.SettingActivity;

/**
 * The settings screen's device manager row (shown to a signed-in user): the pay plug-in's list of
 * the account's devices.
 */
public class DeviceListClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public DeviceListClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ((MemberManager) MemberManager.getInstance()).openDeviceList(activity);
    }
}
