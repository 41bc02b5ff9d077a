package app.core;

import com.qihoo360.v5.UpdatePackageInfo;

/**
 * Hands UpgradeManager's check result on to UpdateHelper's caller.
 */
public class CheckCallbackRelay implements UpgradeCheckCallback {
    public final UpdateCheckCallback callback;

    public CheckCallbackRelay(UpdateCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(UpdatePackageInfo info) {
        if (callback != null) {
            callback.onPackageInfo(info);
        }
    }
}
