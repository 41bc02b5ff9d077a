package app.core;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.setting.SettingActivity;

/**
 * The settings screen's contact row: a popup at the bottom shows how to reach the app's support
 * (ShareConfig's text), with a button that copies it.
 */
public class ContactClickListener implements View.OnClickListener {
    public final SettingActivity activity;

    public ContactClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_contact, null);
        ((TextView) content.findViewById(R.id.contact_text)).setText(ShareConfig.getInstance().text);
        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.findViewById(R.id.contact_copy).setOnClickListener(new CopyTextClickListener(activity, null, popup));
        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }
}
