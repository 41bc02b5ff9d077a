/*
 * Receives plugin-upgrade events from the run started in DownloadCallback.onDownloaded and reports
 * them through that object's context and progress callback. Plugin progress p is shown as 50 +
 * p/2, so the second stage fills 50–100. Success and failure both call
 * UpdateHelper.startWithCiaChange and differ only in the active state set on the callback. Package
 * info is ignored at this stage.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import com.qihoo360.v5.UpdatePackageInfo;

public class DownloadRelay
  implements UpgradeListener
{
  public final DownloadCallback outer;

  public DownloadRelay(DownloadCallback outer)
  {
    this.outer = outer;
  }

  @Override
  public void onFailed() {
	    Context ctx = this.outer.context;
	    ProgressCallback callback = this.outer.callback;
	    if (callback != null)
	      callback.setActive(false);

	    UpdateHelper.startWithCiaChange(ctx);
	  }

  @Override
  public void onDownloaded()
  {
    Context ctx = this.outer.context;
    ProgressCallback callback = this.outer.callback;
    // Success marks the callback active, where onFailed marks it inactive.
    if (callback != null)
      callback.setActive(true);

    UpdateHelper.startWithCiaChange(ctx);
  }

  @Override
  public void onProgress(int progress)
  {
    if (AdChannelHelper.DEBUG) {
      Log.d("V5Helper", "downloadAll plugin progress:" + progress);
    }
    Context ctx = this.outer.context;
    ProgressCallback callback = this.outer.callback;
    // the plugin download fills the second half of the overall progress
    if (callback != null)
      callback.onProgress(50 + progress / 2);
  }

  @Override
  public void onPackageInfo(UpdatePackageInfo info)
  {
  }
}
