package app.core;

import android.util.Log;

import com.valtarel.fenshen.ui.member.DeviceUsageLimitActivity;

/**
 * The member info fetched again after the device list (MemberManager stores it before this hears
 * it); only logged here.
 */
public class UserInfoCallback implements BridgeCallback {
    public final DeviceUsageLimitActivity activity;

    public UserInfoCallback(DeviceUsageLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        Log.i("DeviceUsageLimit", "member info after the device list: " + result);
    }

    @Override
    public void onFailure(int code) {
        Log.w("DeviceUsageLimit", "member info not fetched: " + code);
    }
}
