package app.core;

import com.qihoo360.v5.UpdatePackageInfo;

/**
 * A listener of one upgrade run (UpgradeManager): progress 0-100, the upgrade package's details,
 * then either onDownloaded or onFailed.
 */
public interface UpgradeListener {
    void onFailed();

    void onDownloaded();

    void onProgress(int progress);

    void onPackageInfo(UpdatePackageInfo info);
}
