package app.core;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valtarel.fenshen.R;

/**
 * A small dialog with a spinner and a message, shown while the app waits.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int messageRes) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_text)).setText(messageRes);
    }
}
