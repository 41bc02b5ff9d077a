/*
 * Shows a device-limit dialog as soon as the activity is created and counts the event with
 * ReportClient. The dialog gets a DeviceLimitListener built from this activity. checkLimit sends a
 * logged-in user to the member device list with request code 1. Otherwise it shows a login toast
 * and finishes. When request 1 returns, onActivityResult asks MemberManager for pay info through a
 * UserInfoCallback and closes the activity.
 */
package com.valtarel.fenshen.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.qihoo360.mobilesafe.report.ReportClient;
import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.AccountUiManager;
import app.core.ConfirmDialog;
import app.core.DeviceLimitListener;
import app.core.MemberManager;
import app.core.UserInfoCallback;

public class DeviceUsageLimitActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is built from this activity, so it can reach the activity's methods, such
        // as checkLimit.
        ConfirmDialog dialog = new ConfirmDialog(this, new DeviceLimitListener(this));
        dialog.titleView.setText(R.string.device_limit_title);
        dialog.messageView.setText(R.string.device_limit_content);
        dialog.negativeButton.setText(R.string.device_limit_cancel);
        dialog.hidePositiveButton(true);
        dialog.show();

        ReportClient.countReport("sk_vip_multidevice");
    }

    @Override
    public void onPause() {
        // Zero for both animations turns off the transition as the activity leaves the foreground.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    // Static entry point for checkLimit()
    public static void startCheckLimit(DeviceUsageLimitActivity activity) {
        activity.checkLimit();
    }

    public final void checkLimit() {
        // The login state is read on each call, so a user who signed in after onCreate goes on to
        // the device list.
        if (AccountUiManager.getInstance().isLoggedIn()) {
            ((MemberManager) MemberManager.getInstance()).openDeviceListForResult(this, 1);
        } else {
            Toast.makeText(this, getString(R.string.device_limit_need_login),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1, which checkLimit uses, triggers the refresh. Any other code is
        // ignored.
        switch (requestCode) {
            case 1:
                ((MemberManager) MemberManager.getInstance()).fetchPayInfo(new UserInfoCallback(this));
                // Finishes right after the fetch starts, whatever the result code, so the callback
                // runs with an already-finishing activity as its argument.
                finish();
                break;
            default:
                break;
        }
    }
}
