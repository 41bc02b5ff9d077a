package app.core;

import android.text.Editable;
import android.text.TextWatcher;

import com.valtarel.fenshen.ui.disguise.IconDisguiseDetailActivity;

/**
 * The disguise screen's name field: what is typed shows in the preview and enables confirm.
 */
public class DisguiseNameWatcher implements TextWatcher {
    public final IconDisguiseDetailActivity activity;

    public DisguiseNameWatcher(IconDisguiseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.namePreview.setText(s);
        activity.enableConfirm();
    }
}
