/*
 * Builds the settings screen. The window and status bar are set up before the layout is inflated.
 * The ad checkbox starts from a stored preference and reports changes to AdFlagChangeListener.
 * Contact, help and about rows get their click listeners. The device-manager row is wired only for
 * a logged-in user and hidden otherwise.
 */
package com.valtarel.fenshen.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AccountUiManager;
import app.core.AdFlagChangeListener;
import app.core.BundleUtil;
import app.core.ContactClickListener;
import app.core.DeviceListClickListener;
import app.core.HelpClickListener;
import app.core.SettingAboutClickListener;
import app.core.StatusBarUtil;

public class SettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is configured before setContentView, so the window flags apply before the
        // layout is inflated.
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(R.layout.setting_activity_layout);

        CheckBox checkBox = findViewById(R.id.ad);
        // The stored state is applied before the listener is attached, so restoring it does not
        // fire a change event.
        checkBox.setChecked(BundleUtil.getPrefBoolean("pref_setting_ad_flag", false));
        checkBox.setOnCheckedChangeListener(new AdFlagChangeListener(this));

        findViewById(R.id.setting_contact).setOnClickListener(new ContactClickListener(this));
        findViewById(R.id.setting_help).setOnClickListener(new HelpClickListener(this));
        findViewById(R.id.setting_about).setOnClickListener(new SettingAboutClickListener(this));
        // Login state is read once at creation, so signing in later does not reveal the row until
        // the activity is recreated.
        if (AccountUiManager.getInstance().isLoggedIn()) {
            findViewById(R.id.setting_device_manager).setOnClickListener(new DeviceListClickListener(this));
        } else {
            findViewById(R.id.setting_device_manager).setVisibility(View.GONE);
        }
    }
}
