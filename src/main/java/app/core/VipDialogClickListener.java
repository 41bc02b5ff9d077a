/*
 * Handles the two buttons of the VIP dialog and logs a count report for each. Close dismisses the
 * dialog. Get opens the VIP page when the user is logged in, and otherwise shows a login prompt
 * and opens the login page.
 */
package app.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;

/**
 * VIP Dialog
 */
public class VipDialogClickListener implements DeviceItem.DeviceItemListener {

    public final Activity activity;

    public VipDialogClickListener(MineFragment fragment, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCloseClick(DialogInterface dialog) {
        dialog.dismiss();
        ReportClient.countReport("sk_newvip_wdclose");
    }

    @Override
    public void onGetClick(DialogInterface dialog) {
        ReportClient.countReport("sk_newvip_wdget");
        // The dialog is dismissed only on the logged-in path.
        if (!AccountUiManager.getInstance().isLoggedIn()) {
            BundleUtil.showToast(activity.getString(R.string.member_login_first));
            AccountUiManager.getInstance().openLoginPage(activity, null);
        } else {
            dialog.dismiss();
            MineFragment.openVipPage(activity);
        }
    }
}
