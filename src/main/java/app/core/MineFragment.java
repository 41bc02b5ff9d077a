package app.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valtarel.fenshen.R;

/**
 * The main screen's second page ("Mine"): the account and its membership with the VIP offer, and
 * the rows that clean memory (CleanMemoryClickListener) and open the account's devices
 * (MineDeviceClickListener).
 */
public class MineFragment extends BaseFragment {
    /** Set when the device list opens: the member info is fetched again when the page comes back. */
    public boolean deviceCheckPending;
    public View rootView;

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /** The pay plug-in's member page. */
    public static void openVipPage(Activity activity) {
        ((MemberManager) MemberManager.getInstance()).openMemberInfo(activity, "from_mine_vip");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        rootView.findViewById(R.id.mine_clean).setOnClickListener(new CleanMemoryClickListener(this));
        rootView.findViewById(R.id.mine_device).setOnClickListener(new MineDeviceClickListener(this, requireActivity()));
        rootView.findViewById(R.id.mine_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeviceItem(requireActivity(), new VipDialogClickListener(MineFragment.this, requireActivity())).show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        showAccount();
        if (deviceCheckPending) {
            deviceCheckPending = false;
            ((MemberManager) MemberManager.getInstance()).fetchPayInfo(new BridgeCallback() {
                @Override
                public void onSuccess(String result) {
                    showAccount();
                }

                @Override
                public void onFailure(int code) {
                }
            });
        }
    }

    /** The account line and the membership line of the header. */
    public void showAccount() {
        if (rootView == null || !isAdded()) {
            return;
        }
        AccountUiManager account = AccountUiManager.getInstance();
        ((TextView) rootView.findViewById(R.id.mine_account)).setText(account.isLoggedIn()
                ? account.getUserName() : getString(R.string.mine_signed_out));
        MemberManager member = (MemberManager) MemberManager.getInstance();
        String endTime = member.getMemEndTime();
        ((TextView) rootView.findViewById(R.id.mine_member)).setText(member.isMemStatusAbove3()
                ? (TextUtils.isEmpty(endTime) ? getString(R.string.mine_member) : getString(R.string.mine_member_until, endTime))
                : getString(R.string.mine_not_member));
    }
}
