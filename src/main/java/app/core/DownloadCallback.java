/*
 * Tracks the first stage of a full upgrade, the package file download, and starts plugin upgrading
 * once the file arrives. File progress is halved to fill 0–50, and a DownloadRelay built from this
 * object fills 50–100 using the same context and callback. On failure the callback is deactivated
 * and any armed forced download is started through UpdateHelper.startWithCiaChange.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.v5.UpdatePackageInfo;

public final class DownloadCallback implements UpgradeListener {
  public final Context context;
  public final ProgressCallback callback;
  /**
   * Holds the force flag from UpdateHelper.startDownload and is forwarded to upgradeAllPlugins.
   */
  public final boolean all;

  public DownloadCallback(Context ctx, ProgressCallback callback, boolean all) {
    this.context = ctx;
    this.callback = callback;
    this.all = all;
  }

  @Override
  public void onFailed()
  {
    Context ctx = this.context;
    ProgressCallback callback = this.callback;
    if (callback != null)
      callback.setActive(false);

    // Starts a forced download only if UpdateHelper.ciaChange is set; otherwise it does nothing.
    UpdateHelper.startWithCiaChange(ctx);
  }

  @Override
  public void onDownloaded()
  {
    // The relay reads context and callback back from this object, so both stages report to one
    // callback.
    UpgradeManager.getInstance(this.context)
      .upgradeAllPlugins(this.all, new DownloadRelay(this));
  }

  @Override
  public void onProgress(int progress)
  {
    if (AdChannelHelper.DEBUG) {
      Log.d("V5Helper", "downloadAll file progress:" + progress);
    }
    // the file download fills the first half of the overall progress
    progress /= 2;
    // Integer division, so file progress 99 reports 49.
    if (this.callback != null)
      this.callback.onProgress(progress);
  }

  @Override
  public void onPackageInfo(UpdatePackageInfo info)
  {
    // Skipped on null because savePackageInfo reads info.path at once.
    if (info != null)
      UpdateHelper.savePackageInfo(info);
  }
}
