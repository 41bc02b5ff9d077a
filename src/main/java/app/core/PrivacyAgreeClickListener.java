package app.core;

import android.view.View;

import com.qihoo360.mobilesafe.api.Pref;

/**
 * The consent dialog's "agree": stores consent (the agreement flag that AgreementUtil reads, and the
 * bylaw binder's safe mode turned off), then announces it with USER_CLICK_AGREE_BTN, on which
 * StartupManager runs its work after consent.
 */
public class PrivacyAgreeClickListener implements View.OnClickListener {
    public final PrivacyDialog dialog;
    public final PrivacyDialog.PolicyCallback listener;

    public PrivacyAgreeClickListener(PrivacyDialog dialog, PrivacyDialog.PolicyCallback listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        BylawHost.safeMode = false;
        Pref.getSharedPreferences("bylaw_sp").edit().putBoolean("is_safe_mode", false).apply();
        AppInitHelper.getInstance().onUserAgree();
    }
}
