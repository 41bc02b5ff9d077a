/*
 * Shows a guide dialog that sends the user to a fixed system permission-manager activity, then
 * always falls through to the base prompt. The dialog appears only when level is 0, the
 * "shortcut_permission_dialog_enabled" preference is on (default true), the context is an
 * Activity, and that activity resolves on the device. Dismissing the dialog writes the checkbox
 * state back into the preference, and the action button applies the choice, opens the activity and
 * posts a message through Notifier.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.qihoo360.mobilesafe.api.Pref;
import com.valtarel.fenshen.R;

import java.util.List;

public class HuaweiPermissionPrompter extends ContextBaseView {

    public HuaweiPermissionPrompter(Context context) {
        super(context);
    }

    @Override
    public void showPrompt(String title, String summary, Drawable icon, int level, final boolean granted, String tag) {
        // The preference defaults to true, so the dialog is offered until the user opts out; the
        // instanceof check limits it to Activity contexts.
        if (level == 0 && Pref.getDefaultSharedPreferences().getBoolean("shortcut_permission_dialog_enabled", true) && context instanceof Activity) {
            ComponentName component = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            boolean support = false;
            try {
                // An explicit component resolves only if that exact package and activity are
                // installed, so a non-empty result means the target exists; any exception leaves
                // support false and skips the dialog.
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                if (list != null && list.size() > 0) {
                    support = true;
                }
            } catch (Throwable e) {
                // ignore
            }
            if (support) {
                final PermissionGuideDialog dialog = new PermissionGuideDialog(context, 0, R.string.ps_title_permission_prefer, R.string.guide_not_ask_again, R.string.ps_btn_permission_prefer, true);
                dialog.dismissListener = new PermissionGuideDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        // The inverse of the checkbox is stored, so ticking the checkbox writes
                        // false and the condition at the top fails on later calls.
                        Pref.getDefaultSharedPreferences().edit().putBoolean("shortcut_permission_dialog_enabled", !dialog.isChecked()).apply();
                    }
                };
                dialog.actionListener = new PermissionGuideDialog.ActionListener() {
                    @Override
                    public void onAction() {
                        // The choice is applied before launching, so it takes effect even if the
                        // launch below fails.
                        applyChoice(granted);
                        Context context = HuaweiPermissionPrompter.this.context;
                        ComponentName component = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                        Intent intent = new Intent();
                        intent.setComponent(component);
                        // A failed launch is swallowed, and the message below is still posted.
                        try {
                            context.startActivity(intent);
                        } catch (Throwable e) {
                            // ignore
                        }
                        String desc = String.format(context.getString(R.string.ps_toast_operation), context.getString(R.string.ps_operation_permission_open));
                        Notifier.getInstance().show(2, desc);
                    }
                };
                dialog.show();
            }
        }
        // Runs on every path, whether or not the dialog was shown.
        super.showPrompt(title, summary, icon, level, granted, tag);
    }

}
