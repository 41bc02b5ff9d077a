/*
 * Handles the result returned to the device disguise screen, and asks that screen to refresh its
 * list when the result code is 2000 and the returned intent sets is_update_list to true.
 */
package app.core;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.valtarel.fenshen.ui.disguise.DeviceDisguiseActivity;

public class DisguiseResultListener implements ActivityResultCallback {
    public final DeviceDisguiseActivity activity;
    public DisguiseResultListener(DeviceDisguiseActivity deviceDisguiseActivity) {
        this.activity = deviceDisguiseActivity;
    }


    @Override
    public void onActivityResult(Object o) {
        // The callback is raw-typed, so the cast assumes it was registered for ActivityResult
        // values; anything else throws ClassCastException.
        ActivityResult result = (ActivityResult) o;
        // Any other result code, a null intent or an absent or false flag leaves the list
        // untouched.
        if (result.getResultCode() == 2000) {
            Intent data = result.getData();
            if (data != null) {
                boolean isUpdate = data.getBooleanExtra("is_update_list", false);
                if (isUpdate) {
                    DeviceDisguiseActivity.updateList(activity);
                }
            }
        }
    }
}
