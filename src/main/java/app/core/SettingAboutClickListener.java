/*
 * Opens the About screen from settings. Each click starts AboutActivity with an explicit intent
 * and no extras, using the held SettingActivity as the context.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.valtarel.fenshen.ui.setting.AboutActivity;
import com.valtarel.fenshen.ui.setting.SettingActivity;

public class SettingAboutClickListener implements View.OnClickListener {

    public final SettingActivity activity;

    public SettingAboutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

}
