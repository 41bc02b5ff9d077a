package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valtarel.fenshen.R;

/**
 * The main screen's yes/no dialog: a title, a message, and two buttons; the confirm button runs
 * the action, both close the dialog.
 */
public class ConfirmActionDialog extends Dialog {
    public ConfirmActionDialog(Activity activity, int titleRes, String message, int confirmRes, final Runnable action) {
        super(activity, R.style.loading_dialog);
        setContentView(R.layout.dialog_confirm_action);
        ((TextView) findViewById(R.id.dialog_title)).setText(titleRes);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        TextView confirm = findViewById(R.id.dialog_confirm);
        confirm.setText(confirmRes);
        confirm.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
    }
}
