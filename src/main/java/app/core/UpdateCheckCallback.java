package app.core;

import com.qihoo360.v5.UpdatePackageInfo;

/**
 * The answer to UpdateHelper.checkUpdate: the upgrade package on offer, or null when there is none.
 */
public interface UpdateCheckCallback {
    void onPackageInfo(UpdatePackageInfo info);
}
