package app.core;

import android.view.View;

public class DialogButtonClickListener implements View.OnClickListener {

    public final ConfirmDialog dialog;
    public final ConfirmDialog.Callback listener;

    public DialogButtonClickListener(ConfirmDialog dialog, ConfirmDialog.Callback listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    /**
     * Dismisses only if the dialog is showing. The listener is cast to DialogConfirmCallback, so
     * any other Callback type throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            ((DialogConfirmCallback) listener).execute();
        }
    }
}
