package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.view.AddAndSubView;

/**
 * Asks how many copies of the chosen app to add (AddAndSubView); the confirm button hands the
 * amount to the listener (AmountConfirmClickListener).
 */
public class AmountDialog extends Dialog {
    public interface AmountListener {
        void onConfirm(ListItem item, int amount);
    }

    public final ListItem item;
    public final AmountListener listener;
    public final AddAndSubView amountView;

    public AmountDialog(Activity activity, ListItem item, AmountListener listener) {
        super(activity, R.style.loading_dialog);
        this.item = item;
        this.listener = listener;
        setContentView(R.layout.dialog_amount);
        ((TextView) findViewById(R.id.amount_title)).setText(activity.getString(R.string.amount_title, item.label));
        amountView = findViewById(R.id.amount_view);
        findViewById(R.id.amount_confirm).setOnClickListener(new AmountConfirmClickListener(this));
        findViewById(R.id.amount_cancel).setOnClickListener(v -> dismiss());
    }
}
