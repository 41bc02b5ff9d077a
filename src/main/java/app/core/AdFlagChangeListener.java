package app.core;

import android.widget.CompoundButton;

import com.valtarel.fenshen.ui.setting.SettingActivity;

/**
 * The settings screen's ad switch: its state is kept in the default preferences, where the screen
 * reads it back.
 */
public class AdFlagChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingActivity activity;

    public AdFlagChangeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        BundleUtil.setPrefBoolean("pref_setting_ad_flag", isChecked);
    }
}
