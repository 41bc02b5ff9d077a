package app.core;

import android.app.Activity;

import com.valtarel.fenshen.R;

/**
 * After the 32-bit helper was installed: asks whether to add the app that waited for it.
 */
public class InstallConfirmDialog extends ConfirmActionDialog {
    public InstallConfirmDialog(Activity activity, InstallResultCallback callback) {
        super(activity, R.string.install32_title, activity.getString(R.string.install32_message), R.string.add, callback);
    }
}
