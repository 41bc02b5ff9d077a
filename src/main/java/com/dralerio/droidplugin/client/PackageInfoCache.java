/*
 * Keeps a map from package name to PackageInfo, filled from PluginPackageManager and rebuilt only
 * when the version number it reports changes. updateComponentInfos uses that map to give
 * ComponentInfo objects a uid from the plugin config and an enabled flag. Static helpers build
 * per-user plugin directory paths.
 */
package com.dralerio.droidplugin.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.msdocker.MSDocker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;

import lanrovex.ProcessListResult;

public class PackageInfoCache {
    /**
     * Keyed by packageName; if a name appears twice in one refresh, the later entry wins.
     */
    public final HashMap<String, PackageInfo> packageInfos = new HashMap<String, PackageInfo>();
    /**
     * Starts at 0, so if the first reported version is also 0, the map stays empty.
     */
    public int version;
    public static PackageInfoCache instance;

    public static void init() {
        if (instance == null) {
            instance = new PackageInfoCache();
        }
    }

    /**
     * Returns null until init() has run.
     */
    public static PackageInfoCache getInstance() {
        return instance;
    }

    /**
     * Called only from updateComponentInfos under the lock on this instance, because the map is
     * cleared and refilled in place.
     */
    private void refresh() {
        ProcessListResult<PackageInfo> pilist = new ProcessListResult<>(new ArrayList<PackageInfo>());
        int newVersion = PluginPackageManager.getInstance().getInstalledPackages(DockerClient.getProcessName(),pilist);
        // Rebuild the cache only when the reported version changed
        if (newVersion != version) {
            version = newVersion;
            packageInfos.clear();
            for (PackageInfo packageInfo : pilist.getValue()) {
                packageInfos.put(packageInfo.packageName, packageInfo);
            }
        }
    }

    public final boolean isPluginPackage(String packageName) {
        return PluginCore.isPluginPackage(packageName);
    }


    /**
     * A null collection skips the refresh entirely. Every element is cast to ComponentInfo, and
     * elements whose package is not cached are left as they are.
     */
    public void updateComponentInfos(Collection infos) {
        if (infos != null) {
            synchronized (this) {
                refresh();
                for (Object info : infos) {
                    PackageInfo packageInfo = packageInfos.get(((ComponentInfo) info).packageName);
                    if (packageInfo != null) {
                        applyPackageInfo(packageInfo, ((ComponentInfo) info).applicationInfo);
                    }
                }
            }
        }
    }

    /**
     * Changes the component's applicationInfo, not info: the uid comes from the default user's
     * plugin config for info.packageName, and enabled is set to true.
     */
    public void applyPackageInfo(PackageInfo info, ApplicationInfo applicationInfo) {

        applicationInfo.uid = DockerClient.getPluginConfig(DockerClient.getDefaultUserId()).getUid(info.packageName);
        applicationInfo.enabled = true;
    }


    /**
     * Builds the path twice, once with the default locale and once with Locale.ENGLISH, and
     * returns false when the two strings match. For user 0 neither path has a number, so they
     * always match. For other users they differ only when the default locale writes digits
     * differently; then the result is whether the default-locale path exists.
     */
    public static boolean isPluginDirExists(Context context, int userId) {
        String pDir;
        String commonDir;
        if (userId == 0) {
            pDir = String.format("/data/data/%s/%s/", context.getPackageName(), "Plugin");
        } else {
            pDir = String.format("/data/data/%s/%s/%d/", context.getPackageName(), "Plugin", userId);
        }

        if (userId == 0) {
            commonDir = String.format(Locale.ENGLISH, "/data/data/%s/%s/", context.getPackageName(), "Plugin");
        } else {
            commonDir = String.format(Locale.ENGLISH, "/data/data/%s/%s/%d/", context.getPackageName(), "Plugin", userId);
        }

        if (TextUtils.equals(pDir, commonDir)) {
            return false;
        }

        File dir = new File(pDir);
        if (dir.exists()) {
            return true;
        }
        return false;
    }

    /**
     * For user 0 this gives MSDocker.sSdcardRedirectionDir; for user 3 it gives that directory
     * followed by a separator and "3".
     */
    public static String getPluginDataDir(int userId) {
        String dir;
        if (isPluginDirExists(PluginApplication.getAppContext(),userId)) {
            dir = userId == 0 ? MSDocker.sSdcardRedirectionDir : MSDocker.sSdcardRedirectionDir + File.separator + userId;
        } else {
            dir = userId == 0 ? MSDocker.sSdcardRedirectionDir : MSDocker.sSdcardRedirectionDir + File.separator + userId;
        }
        return dir;
    }
}
