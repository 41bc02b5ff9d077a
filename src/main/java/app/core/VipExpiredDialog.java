package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.valtarel.fenshen.R;

/**
 * Tells the user that what they picked needs a membership (theirs has expired or they have none):
 * cancel closes it, confirm leads on to the member page through the listener.
 */
public class VipExpiredDialog extends Dialog {
    public VipExpiredListener listener;

    public VipExpiredDialog(Activity activity, VipExpiredListener listener) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_vip_expired);
        findViewById(R.id.vip_expired_cancel).setOnClickListener(new DialogDismissClickListener(this));
        findViewById(R.id.vip_expired_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (VipExpiredDialog.this.listener != null) {
                    VipExpiredDialog.this.listener.onConfirm();
                }
            }
        });
    }

    public interface VipExpiredListener {
        void onCancel();

        void onConfirm();
    }
}
