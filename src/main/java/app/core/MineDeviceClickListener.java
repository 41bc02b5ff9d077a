/*
 * Opens the device list for a logged-in user, first flagging the fragment that a device check is
 * pending. A logged-out user gets a long toast built from a string resource instead. In both cases
 * the click is counted under the same report event.
 */
package app.core;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.qihoo360.mobilesafe.report.ReportClient;

public class MineDeviceClickListener implements View.OnClickListener {

    public final FragmentActivity activity;
    public final MineFragment presenter;

    public MineDeviceClickListener(MineFragment presenter, FragmentActivity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AccountUiManager.getInstance().isLoggedIn()) {
            presenter.deviceCheckPending = true;
            // The manager instance must be a MemberManager for the cast below to succeed.
            IMemberManager service = MemberManager.getInstance();
            ((MemberManager) service).openDeviceList(activity);
        } else {
            Toast.makeText(activity, activity.getString(2131689797),
                    Toast.LENGTH_LONG).show();
        }
        ReportClient.countReport("sk_mine_device");
    }

}
