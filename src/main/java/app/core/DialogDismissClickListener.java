/*
 * Cancel-button handler that closes the VipExpiredDialog if it is showing, then calls onCancel on
 * its listener when one is set.
 */
package app.core;

import android.view.View;

/**
 * 取消按钮
 */
public class DialogDismissClickListener implements View.OnClickListener {
    public final VipExpiredDialog dialog;

    public DialogDismissClickListener(VipExpiredDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        VipExpiredDialog.VipExpiredListener lsn = dialog.listener;
        if (lsn != null) {
            lsn.onCancel();
        }
    }
}
