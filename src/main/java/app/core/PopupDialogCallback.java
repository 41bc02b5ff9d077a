package app.core;

import com.valtarel.fenshen.ui.disguise.IconDisguiseDetailActivity;

/**
 * The confirm button of the disguise screen's expired-membership dialog: the member page, as the
 * VIP prompt's (IconEditAction), whose result (request 1002) comes back to the screen.
 */
public class PopupDialogCallback extends IconEditAction implements VipExpiredDialog.VipExpiredListener {
    public PopupDialogCallback(IconDisguiseDetailActivity activity) {
        super(activity);
    }

    @Override
    public void onConfirm() {
        onEdit();
    }
}
