package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarel.fenshen.R;

/**
 * The permission guide's dialog (PermissionGuideManager's guides, the Huawei prompt): an optional
 * icon, a title, an optional "don't ask again" box and one button. The button calls actionListener
 * and closes the dialog; any close then calls dismissListener.
 */
public class PermissionGuideDialog extends Dialog {
    public DismissListener dismissListener;
    public ActionListener actionListener;
    public final CheckBox checkBox;

    /** A resource id of 0 leaves its view out (iconRes, checkRes). */
    public PermissionGuideDialog(Context context, int iconRes, int titleRes, int checkRes, int buttonRes, boolean cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permission_guide_dialog);
        setCancelable(cancelable);
        ImageView icon = findViewById(R.id.guide_dialog_icon);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.guide_dialog_title)).setText(titleRes);
        checkBox = findViewById(R.id.guide_dialog_check);
        if (checkRes != 0) {
            checkBox.setText(checkRes);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        Button button = findViewById(R.id.guide_dialog_button);
        button.setText(buttonRes);
        button.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAction();
            }
            dismiss();
        });
        setOnDismissListener(d -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ActionListener {
        void onAction();
    }
}
