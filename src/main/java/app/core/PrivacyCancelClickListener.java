package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * The consent dialog's "disagree": nothing is stored; the dialog closes and so does the screen that
 * asked, since the app is not used without consent.
 */
public class PrivacyCancelClickListener implements View.OnClickListener {
    public final PrivacyDialog dialog;
    public final PrivacyDialog.PolicyCallback listener;

    public PrivacyCancelClickListener(PrivacyDialog dialog, PrivacyDialog.PolicyCallback listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
