package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valtarel.fenshen.R;

/**
 * Tells a user without membership that what they picked is for members: its confirm button goes on
 * (IconEditListener.onEdit), cancel closes it (onCancel).
 */
public class VipPromptDialog extends Dialog {
    public VipPromptDialog(Activity activity, final IconEditListener listener) {
        super(activity, R.style.loading_dialog);
        setContentView(R.layout.dialog_confirm_action);
        TextView confirm = findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.vip_open);
        confirm.setOnClickListener(v -> {
            dismiss();
            listener.onEdit();
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }

    public void setContent(String title, CharSequence content) {
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message)).setText(content);
    }
}
