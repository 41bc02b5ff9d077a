/*
 * Handles a click by starting HelpActivity, with the given SettingActivity serving both as the
 * intent's context and as the activity that launches it.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.valtarel.fenshen.ui.help.HelpActivity;
import com.valtarel.fenshen.ui.setting.SettingActivity;

public class HelpClickListener implements View.OnClickListener {

    public final SettingActivity settingActivity;

    public HelpClickListener(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(settingActivity, HelpActivity.class);
        settingActivity.startActivity(intent);
    }
}
