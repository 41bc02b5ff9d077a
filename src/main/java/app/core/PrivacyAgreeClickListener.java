package app.core;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qihoo360.mobilesafe.api.Pref;
import com.qihoo360.pref.PrefHelper;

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
        PrefHelper.setBoolean("key_agreement", true);
        LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(new Intent("USER_CLICK_AGREE_BTN"));
    }
}
