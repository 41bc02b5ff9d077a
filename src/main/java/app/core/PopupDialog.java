package app.core;

import android.app.Activity;

import com.valtarel.fenshen.R;

/**
 * Tells a user whose membership has run out (status 3) that the icon is for members; renewing goes
 * on through the callback.
 */
public class PopupDialog extends ConfirmActionDialog {
    public PopupDialog(Activity activity, PopupDialogCallback callback) {
        super(activity, R.string.vip_expired_title, activity.getString(R.string.vip_expired_content), R.string.vip_renew, callback);
    }
}
