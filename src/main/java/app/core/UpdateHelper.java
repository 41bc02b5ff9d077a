/*
 * Static entry points for app self-update: check for a newer package, download it with its
 * plugins, keep the package info and apk path in the "pref_v5" preferences, and install the apk.
 * The ciaChange flag holds back a forced download: setCiaChange arms it, and startWithCiaChange,
 * called when a download stage ends, clears it and starts a forced download with no progress
 * callback. Package info is stored as Gson JSON and read back by loadSavedPackageInfo. checkUpdate
 * clears it when it is not newer than the installed version.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.qihoo360.AppConfigHelper;
import com.qihoo360.common.net.NetworkUtil;
import com.qihoo360.pref.PrefHelper;
import com.qihoo360.v5.UpdatePackageInfo;

public class UpdateHelper
{
  public static Callback callback;
  public static volatile boolean ciaChange = false;

  public static Callback getCallback()
  {
    return callback;
  }

  /**
   * Synchronized with setCiaChange, so the test and clear are atomic and each arming starts at
   * most one download.
   */
  public static synchronized void startWithCiaChange(Context ctx)
  {
    if (ciaChange)
    {
      ciaChange = false;
      if (AdChannelHelper.DEBUG)
        Log.d("AdChannelHelper", "startWithCiaChange");
      startDownload(ctx, true, null);
    }
  }

  public static synchronized void setCiaChange(boolean enable)
  {
    if (AdChannelHelper.DEBUG)
      Log.d("AdChannelHelper", "setCiaChange : " + enable);
    ciaChange = enable;
  }

  public static boolean checkUpdate(Context ctx, UpdateCheckCallback callback)
  {
    UpdatePackageInfo oldInfo = loadSavedPackageInfo();
    // Saved info that is not newer than the installed version is cleared before any new check.
    if (!isUpdateAvailable(oldInfo))
      PrefHelper.setString("pref_v5", "key_update_package_info", "");

    if (!NetworkUtil.isConnected(ctx))
    {
      if (callback != null)
        callback.onPackageInfo(loadSavedPackageInfo());

      return false;
    }

    return UpgradeManager.getInstance(ctx).checkUpgradePackage(new CheckCallbackRelay(callback));
  }

  public static boolean isUpdateAvailable(UpdatePackageInfo info)
  {
    if ((info == null) || (TextUtils.isEmpty(info.version)))
      return false;
    try
    {
      // Both versions are split on '.' or '_' and compared part by part. For example, installed
      // 8.2.1 against 8.3 returns true at index 1, because 2 < 3.
      String[] curVersions = AppConfigHelper.APP_VERSION.replace(".", "_").split("_");
      String[] newVersions = info.version.replace(".", "_").split("_");
      if (TextUtils.isEmpty(info.version))
        return false;
      for (int i = 0; i < newVersions.length; ++i)
      {
        if (i > curVersions.length)
        {
          return true;
        }
        if (i < curVersions.length)
        {
          if (Integer.parseInt(curVersions[i]) < Integer.parseInt(newVersions[i]))
          {
            return true;
          }
          // a higher installed component means the offered package is older
          if (Integer.parseInt(curVersions[i]) > Integer.parseInt(newVersions[i]))
          {
            return false;
          }
        } else if (Integer.parseInt(AppConfigHelper.APP_BUILD) < Integer.parseInt(newVersions[i])) {
          return true;
        } else if (Integer.parseInt(AppConfigHelper.APP_BUILD) > Integer.parseInt(newVersions[i])) {
          return false;
        }
      }
    }
    catch (Exception e) {
    }
    // Reached when every part is equal, or when a part is not a number and Integer.parseInt
    // throws.
    return false;
  }

  public static void installDownloadedApk(Context ctx)
  {
    // The path is written by savePackageInfo; if none was saved, nothing is installed.
    String apkPath = PrefHelper.getString("pref_v5", "key_apk_path", "");
    if (TextUtils.isEmpty(apkPath))
      return;
    try
    {
      AdUtils.installApk(ctx, apkPath);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static boolean startDownload(Context ctx, boolean force, ProgressCallback callback) {
    // onFinished is called before the network check, so the callback gets it even on the offline
    // path.
    if (callback != null)
      callback.onFinished();

    if (!NetworkUtil.isConnected(ctx)) {
      // Offline, failure is reported through FailureNotifier and no download starts.
      new FailureNotifier(callback, ctx).notifyFailure(false);
      return false;
    }

    // force also becomes DownloadCallback's all flag and is passed on to plugin upgrading.
    return UpgradeManager.getInstance(ctx).upgradeAll(force, new DownloadCallback(ctx, callback, force));
  }

  public static UpdatePackageInfo loadSavedPackageInfo() {
    UpdatePackageInfo info = null;
    try
    {
      String value = PrefHelper.getString("pref_v5", "key_update_package_info", "");
      if (!TextUtils.isEmpty(value)) {
        Gson jsonConverter = new Gson();
        info = jsonConverter.fromJson(value, UpdatePackageInfo.class);
      }
    }
    catch (Exception e)
    {
    }

    // Null when nothing is stored or the JSON cannot be parsed.
    return info;
  }

  public static void savePackageInfo(UpdatePackageInfo info)
  {
    // info must be non-null; the path is saved before the JSON, so a serialization failure still
    // keeps the path.
    PrefHelper.setString("pref_v5", "key_apk_path", info.path);
    try
    {
      Gson jsonConverter = new Gson();
      String value = jsonConverter.toJson(info);
      PrefHelper.setString("pref_v5", "key_update_package_info", value);
    }
    catch (Exception e)
    {
    }
  }
}
