/*
 * Confirms the amount picked in an AmountDialog. On click it dismisses the dialog first. When a
 * listener is set, it reads the amount, reports it under the "number" key and then hands the
 * dialog's item and that amount to the listener.
 */
package app.core;

import android.view.View;

import com.qihoo360.mobilesafe.report.ReportClient;

import java.util.HashMap;

public class AmountConfirmClickListener implements View.OnClickListener {

    public final AmountDialog dialog;

    public AmountConfirmClickListener(AmountDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.listener != null) {
            int amount = dialog.amountView.getAmount();

            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("number", amount);
            ReportClient.countReport("sk_add_multi", values);

            dialog.listener.onConfirm(dialog.item, amount);
        }
    }

}
