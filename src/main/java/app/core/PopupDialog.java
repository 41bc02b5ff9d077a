package app.core;

import android.app.Activity;
import android.widget.TextView;

import com.valtarel.fenshen.R;

/**
 * The membership dialog (VipExpiredDialog) as the disguise screen shows it to a user whose
 * membership has run out (status 3): the members' icons need a renewal, which the callback opens.
 */
public class PopupDialog extends VipExpiredDialog {
    public PopupDialog(Activity activity, PopupDialogCallback callback) {
        super(activity, callback);
        ((TextView) findViewById(R.id.vip_expired_message)).setText(R.string.disguise_vip_expired_message);
    }
}
