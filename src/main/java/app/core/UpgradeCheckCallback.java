package app.core;

import com.qihoo360.v5.UpdatePackageInfo;

/**
 * The answer to UpgradeManager.checkUpgradePackage: each upgrade package on offer, or null when there
 * is none.
 */
public interface UpgradeCheckCallback {
    void onResult(UpdatePackageInfo info);
}
