package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.valtarel.fenshen.R;

/**
 * The membership offer of the Mine tab's VIP entry: close, or get it (which needs an account).
 */
public class DeviceItem extends Dialog {

    public DeviceItem(Activity activity, final DeviceItemListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_new_vip);
        findViewById(R.id.new_vip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick(DeviceItem.this);
            }
        });
        findViewById(R.id.new_vip_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGetClick(DeviceItem.this);
            }
        });
    }

    public interface DeviceItemListener {
        void onCloseClick(DialogInterface dialog);

        void onGetClick(DialogInterface dialog);
    }
}
