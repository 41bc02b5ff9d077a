package app.core;

import android.content.Intent;

import com.qihoo360.main.upgrade.UpgradeProgressDialog;
import com.qihoo360.pref.PrefHelper;
import com.qihoo360.v5.UpdatePackageInfo;

/**
 * The quiet check of AgreementUtil.showUpgradeDialog: when a package newer than the installed build
 * is on offer, the upgrade screen opens, at most once per interval (millis).
 */
public class UpgradePromptCallback implements UpdateCheckCallback {
    public static final String KEY_LAST_PROMPT = "key_v5_last_prompt_time";
    public final long interval;

    public UpgradePromptCallback(long interval) {
        this.interval = interval;
    }

    @Override
    public void onPackageInfo(UpdatePackageInfo info) {
        long now = System.currentTimeMillis();
        if (!UpdateHelper.isUpdateAvailable(info) || now - PrefHelper.getLong(KEY_LAST_PROMPT, 0L) < interval) {
            return;
        }
        PrefHelper.setLong(KEY_LAST_PROMPT, now);
        Intent intent = new Intent(SdkManager.application, UpgradeProgressDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkManager.application.startActivity(intent);
    }
}
