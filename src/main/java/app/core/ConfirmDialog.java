/*
 * Builds a full-width confirmation dialog that cannot be cancelled, from a fixed layout, and
 * routes its buttons to a DialogCallback through click listener objects. Callers can hide either
 * button; doing so also hides one shared view and can reveal another view whose click goes to the
 * negative handler.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {

    public TextView titleView;
    public TextView messageView;
    public Button positiveButton;
    public Button negativeButton;

    public ConfirmDialog(Activity owner, DialogCallback callback) {
        super(owner);
        // requestWindowFeature must run before setContentView, or Android throws when the window
        // is already set up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Zero decor padding, a MATCH_PARENT width and a transparent background let the dialog
            // layout span the full screen width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside touches and the back key leave the dialog open.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(2131492949);
        titleView = findViewById(2131296885);
        messageView = findViewById(2131296884);

        positiveButton = findViewById(2131296363);
        negativeButton = findViewById(2131296364);
        positiveButton.setOnClickListener(new DialogButtonClickListener(this, callback));
        // This extra view shares the negative listener, so clicking it has the same effect as the
        // negative button.
        findViewById(2131296547).setOnClickListener(new NegativeClickListener(this, callback));
        negativeButton.setOnClickListener(new NegativeClickListener(this, callback));
    }

    /**
     * With false, only the button and the shared view are hidden; true also reveals the view that
     * carries the negative listener.
     */
    public void hidePositiveButton(boolean b) {
        findViewById(2131296931).setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        if (b) findViewById(2131296547).setVisibility(View.VISIBLE);
    }

    public void hideNegativeButton(boolean b) {
        findViewById(2131296931).setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        if (b) findViewById(2131296547).setVisibility(View.VISIBLE);
    }

    public interface DialogCallback {

        void onPositive();

        void onNegative();
    }
}
