package app.core;

import android.view.View;

/**
 * ConfirmDialog's negative button and its close view: dismisses the dialog, then tells the
 * callback.
 */
public class NegativeClickListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final ConfirmDialog.DialogCallback callback;

    public NegativeClickListener(ConfirmDialog dialog, ConfirmDialog.DialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (callback != null) {
            callback.onNegative();
        }
    }
}
