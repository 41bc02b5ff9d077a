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

    public VipDialogClickListener(VipEntry fragment, Activity activity) {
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
        // The dialog stays open while logging in, so the user can tap get again after logging in.
        if (!UserSession.getInstance().isLoggedIn()) {
            BundleUtil.showToast(R.string.member_login_first);
            UserSession.getInstance().login(activity, null);
        } else {
            dialog.dismiss();
            VipEntry.openVipPage(activity);
        }
    }
}
