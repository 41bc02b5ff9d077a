/*
 * Click handler for a ConfirmDialog button. The dialog is closed before the optional callback
 * runs.
 */
package app.core;

import android.view.View;

public class DialogButtonClickListener implements View.OnClickListener {

    public final ConfirmDialog dialog;
    public final ConfirmDialog.DialogCallback listener;

    public DialogButtonClickListener(ConfirmDialog dialog, ConfirmDialog.DialogCallback listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * Dismisses only if the dialog is showing, then confirms to the listener.
     */
    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // A null listener is allowed, and the click then only closes the dialog.
        if (listener != null) {
            listener.onPositive();
        }
    }
}
