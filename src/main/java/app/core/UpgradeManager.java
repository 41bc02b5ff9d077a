/*
 * Coordinates update checks and downloads through UpdateCommand for four run types: the install
 * package, all files, all plugins, or one named plugin. Callers register an UpgradeListener under
 * a key, which is the type name or, for a single plugin, the plugin name, and each run reports
 * progress, package info, completion or failure to the listeners under its key. Busy flags for ALL
 * and ALL_PLUGINS, and the presence of a plugin's key, stop a second run of the same kind from
 * starting, so later callers only join as listeners. startUpdate passes a callback whose
 * OnFileUpdate step calls collectFileInfos to choose the files to download and sum their sizes,
 * and whose per-file step calls onFileDownloaded to install finished plugins. ALL runs end with a
 * local broadcast listing the files that finished downloading.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.antivirus.update.IUpdateCallback;
import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo.antivirus.update.UpdateFileInfo;
import com.qihoo360.AppConfigHelper;
import com.qihoo360.mobilesafe.api.IPC;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.qihoo360.v5.UpdatePackageInfo;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpgradeManager {

    private static final String TAG = "V5UpgradeManager";

    /**
     * PACKAGE and ALL read the main update config and ALL_PLUGINS and PLUGIN read the plugin
     * config; PLUGIN is the only type whose listener key is a plugin name instead of the type
     * name, and it has no busy flag.
     */
    public enum UpgradeType {
        PACKAGE, ALL, ALL_PLUGINS, PLUGIN
    }

    /**
     * getInstance stores the application context here, so the singleton does not keep an Activity
     * alive.
     */
    public Context context;

    /**
     * Listeners per run, keyed by String.valueOf of an UpgradeType, or by a plugin name for PLUGIN
     * runs. Every read or change in this class holds this map's monitor; for a PLUGIN run the
     * key's presence also marks the run as in flight, so the key must be removed for a new run of
     * that plugin to start.
     */
    public Map<String, List<UpgradeListener>> listeners = new HashMap<>();

    public static volatile UpgradeManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first read see a fully built
     * instance, and the second check under the class lock keeps two threads from both creating
     * one. Only the first call's context is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static UpgradeManager getInstance(Context context) {

        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public UpgradeManager(Context context) {
        this.context = context;
    }

    /**
     * Busy flag for PACKAGE runs; this class only ever clears it, so it becomes true only through
     * setPackageUpdating.
     */
    public boolean packageUpdating;
    /**
     * Reads and writes of packageUpdating go through this lock so the latest value is visible
     * across threads.
     */
    public Object packageLock = new Object();

    public final boolean isPackageUpdating() {
        synchronized (packageLock) {
            return packageUpdating;
        }
    }

    public final void setPackageUpdating(boolean updating) {
        synchronized (packageLock) {
            packageUpdating = updating;
        }
    }

    /**
     * Set while a checkUpgradePackage request is in flight; it is set under the instance monitor
     * but cleared from the update callbacks without that lock.
     */
    public boolean checking;

    /**
     * Busy flag for ALL runs; upgradeAll tests and sets it under allLock, and the run's
     * completion, error and failure paths clear it.
     */
    public boolean allUpdating;

    public Object allLock = new Object();


    /**
     * Serializes upgradePlugin calls so each caller's all-plugins test and per-plugin key test
     * happen as one step.
     */
    public Object upgradeLock = new Object();

    /**
     * Busy flag for ALL_PLUGINS runs, guarded by pluginsLock; while it is set, upgradePlugin joins
     * the all-plugins run instead of starting its own.
     */
    public boolean pluginsUpdating;
    public Object pluginsLock = new Object();

    public final boolean isPluginsUpdating() {
        synchronized (pluginsLock) {
            return pluginsUpdating;
        }
    }

    public final void setPluginsUpdating(boolean pluginsUpdating) {
        synchronized (pluginsLock) {
            this.pluginsUpdating = pluginsUpdating;
        }
    }

    public final boolean isAllUpdating() {
        synchronized (allLock) {
            return allUpdating;
        }
    }

    public final void setAllUpdating(boolean allUpdating) {
        synchronized (allLock) {
            this.allUpdating = allUpdating;
        }
    }

    /**
     * Appends to the key's list, creating it on first use; the same listener added twice is called
     * twice, and a null listener is stored but skipped whenever listeners are notified.
     */
    public final void addListener(String key, UpgradeListener listener) {
        synchronized (listeners) {

            List<UpgradeListener> upgradeListeners = new ArrayList<>();
            if (listeners.containsKey(key)) {
                upgradeListeners = listeners.get(key);
            }

            upgradeListeners.add(listener);
            // The put matters only for a new list; for an existing key it stores the same list
            // again.
            listeners.put(key, upgradeListeners);
        }
    }

    /**
     * 检查升级包是否有更新
     */
    public boolean checkUpgradePackage(final UpgradeCheckCallback callback) {

        // Holding the instance monitor makes the test-and-set of checking atomic between callers.
        // The return value only says whether a check was issued, and is false only when one is
        // already in flight; the outcome arrives later through callback.
        synchronized (this) {

            if (AdChannelHelper.DEBUG) {
                Log.d(TAG, "检查升级包是否有更新");
            }

            if (checking) {
                if (AdChannelHelper.DEBUG) {
                    Log.d(TAG, "正在进行升级包检查，忽略");
                }
                return false;
            }
            checking = true;

            try {
                // Request parameters are the channel id, channel tag and ad channel, then any
                // shared extra parameters, which overwrite these three on a duplicate key.
                Map<String, String> params = new HashMap<>();
                params.put("cid", String.valueOf(ChannelReader.getChannelId(context)));
                params.put("cia", String.valueOf(AdChannelHelper.getChannelTag()));
                params.put("ad_channel", String.valueOf(AdChannelHelper.getAdChannel(context)));

                Map<String, String> extraParams = RequestParams.getInstance().params;
                // A null extra map is swapped for an empty one because HashMap.putAll throws on
                // null.
                params.putAll(extraParams == null ? new HashMap<String, String>() : extraParams);

                if (AdChannelHelper.DEBUG) {
                    StringBuilder logSb = new StringBuilder();
                    logSb.append("V5请求参数：");
                    Set<String> keySet = params.keySet();
                    for (String key : keySet) {
                        String s = params.get(key);
                        logSb.append(key);
                        logSb.append(":");
                        logSb.append(s);
                        logSb.append(", ");
                    }
                }

                // The result arrives through OnFileUpdate below; the download progress callbacks
                // are ignored for a check.
                UpdateCommand.checkOnly(context, "res/xml/qihoo_update_config.xml",
                        AppConfigHelper.APP_VERSION_BUILD, params, false, new IUpdateCallback.Stub() {
                    @Override
                    public void OnFileDownloadingEnd(String fileName, long recvBytes, long totalBytes) {
                        // Ignore
                    }

                    @Override
                    public void OnFileDownloadingBegin(String fileName) {
                        // Ignore
                    }

                    @Override
                    public void OnFileDownloadingProgress(String fileName, long recvBytes, long totalBytes) {
                        // Ignore
                    }

                    @Override
                    public void OnDataFilePatch(String fileName, String patchFilePath, int fileDownloadProgress, int filePatchProgress, int totalFileCount, int fileIndex) {
                        // Ignore
                    }

                    @Override
                    public void OnFileUpdate(List<UpdateFileInfo> list, long totalSize, String checkError) {

                        if (AdChannelHelper.DEBUG) {
                            Log.d(TAG, "Need to update size " + totalSize + " check error is " + checkError);
                            if (list != null) {
                                Log.d(TAG, "Need update file info");
                                for (UpdateFileInfo ufi : list) {
                                    String debugInfo = StringHelper.newBuilder("name:").append(ufi.name)
                                            .append(";desc:").append(ufi.desc)
                                            .append(";path:").append(ufi.path)
                                            .append(";ver:").append(ufi.ver)
                                            .append(";flag:").append(ufi.flag)
                                            .append(";size:").append(ufi.size)
                                            .append(";allowDownload:").append(ufi.allowDownload)
                                            .toString();

                                    if (ufi.extra != null) {
                                        debugInfo = StringHelper.concat(debugInfo, ";extra[");
                                        for (String key : ufi.extra.keySet()) {
                                            debugInfo = StringHelper.join(debugInfo, key, ":");
                                            debugInfo = StringHelper.join(debugInfo, ufi.extra.get(key), ";");
                                        }
                                        debugInfo = StringHelper.concat(debugInfo, "]");
                                    }

                                    Log.d(TAG, debugInfo);
                                }
                            }
                        }

                        boolean hasNoUpgrade = true;
                        if (list != null && !list.isEmpty()) {
                            for (UpdateFileInfo ufi : list) {
                                if (AdChannelHelper.DEBUG) {
                                    Log.d(TAG, StringHelper.newBuilder("File ").append(ufi.name).append(" need to Update").toString());
                                }

                                // Example: a list holding a file with flag 0 and a file with flag
                                // 6 gives one onResult call with forceUpdate true and no null
                                // result.
                                if (ufi.flag == 4 || ufi.flag == 6) {
                                    hasNoUpgrade = false;
                                    UpdatePackageInfo updatePackageInfo = new UpdatePackageInfo();
                                    updatePackageInfo.description = ufi.desc;
                                    updatePackageInfo.size = ufi.size;
                                    updatePackageInfo.version = ufi.ver;
                                    updatePackageInfo.forceUpdate = ufi.flag == 6;
                                    updatePackageInfo.file = ufi.name;
                                    if (callback != null) {
                                        callback.onResult(updatePackageInfo);
                                    }

                                    // checking is cleared after each reported package, so a new
                                    // check can start once a result has been delivered.
                                    checking = false;
                                }
                            }
                        }

                        if (hasNoUpgrade) {
                            if (callback != null) {
                                // Here checking is cleared before the callback runs, so the
                                // callback may start another check; with a null callback the flag
                                // stays set until OnError or OnFileUpdateComplete.
                                checking = false;
                                callback.onResult(null);
                            }
                        }
                    }

                    @Override
                    public void OnDataFileUpdated(String fileName, boolean error) {
                        //ignore
                    }

                    @Override
                    public void OnFileDownloadingRetry(String fileName, int retryCount, int totalRetry) {
                        //ignore
                    }

                    @Override
                    public void OnError(String errorName, int errorCode, String errorMsg) {
                        // Clearing checking here and on completion keeps the flag from staying set
                        // when OnFileUpdate never runs.
                        checking = false;
                    }

                    @Override
                    public void OnFileUpdateComplete(boolean err) {
                        checking = false;
                    }
                });

            } catch (Exception e) {
                // If the request cannot be issued, checking is reset so a later call can retry;
                // the method still returns true.
                e.printStackTrace();
                checking = false;
            }
            return true;
        }
    }

    /**
     * The listener is registered before the busy test, so a caller arriving during a running ALL
     * update still gets that run's progress and result; the return value says whether this call
     * started the run.
     */
    public boolean upgradeAll(boolean showNotify, UpgradeListener listener) {

        if (AdChannelHelper.DEBUG) {
            Log.d(TAG, "执行升级-ALL");
        }

        addListener(String.valueOf(UpgradeType.ALL), listener);

        boolean start;
        // Reading and setting allUpdating under one lock lets exactly one of several concurrent
        // callers see start as true.
        synchronized (allLock) {
            start = !allUpdating;
            allUpdating = true;
        }
        if (start) {
            // startUpdate returns once the request is issued; the flag is cleared later from the
            // run's callbacks or its failure path.
            startUpdate(showNotify, UpgradeType.ALL, null);
            return true;
        } else {
            if (AdChannelHelper.DEBUG) {
                Log.d(TAG, "正在执行升级-All，此次更新忽略");
            }
        }
        return false;
    }

    /**
     * 更新所有插件
     */
    public boolean upgradeAllPlugins(boolean showNotify, UpgradeListener listener) {
        if (AdChannelHelper.DEBUG) {
            Log.d(TAG, "执行升级-ALL");
        }

        // Same scheme as upgradeAll but with the ALL_PLUGINS key and pluginsLock; upgradePlugin
        // also reads this flag, so a single-plugin request made during this run joins it.
        addListener(String.valueOf(UpgradeType.ALL_PLUGINS), listener);

        boolean start;
        synchronized (pluginsLock) {
            start = !pluginsUpdating;
            pluginsUpdating = true;
        }
        if (start) {
            startUpdate(showNotify, UpgradeType.ALL_PLUGINS, null);
            return true;
        } else {
            if (AdChannelHelper.DEBUG) {
                Log.d(TAG, "正在执行升级-All，此次更新忽略");
            }
        }
        return false;
    }


    /**
     * No busy flag exists for single plugins: the presence of pluginName as a listener key marks a
     * run as in flight. Example: two calls for the same plugin start one download, and both
     * listeners receive its progress and result.
     */
    public void upgradePlugin(boolean showNotify, final String pluginName, UpgradeListener listener) {

        //互斥锁：要么同时执行all插件升级，要么每次只执行一个单插件更新
        synchronized (upgradeLock) {

            // During an all-plugins run the listener joins that run under the ALL_PLUGINS key, and
            // no single-plugin run starts even if pluginName is not among the files it downloads.
            if (isPluginsUpdating()) {
                addListener(String.valueOf(UpgradeType.ALL_PLUGINS), listener);
                if (AdChannelHelper.DEBUG) {
                    Log.d(TAG, "已经存在plugin=[" + pluginName + "]的升级，此次更新忽略！");
                }
                return;
            }

            boolean running;
            // Testing and adding the key under one hold of the map's monitor keeps another caller
            // from seeing the key missing between the two steps; the nested lock inside
            // addListener is reentrant.
            synchronized (listeners) {
                running = listeners.containsKey(pluginName);
                addListener(pluginName, listener);
            }
            if (!running) {
                // startUpdate runs while upgradeLock is held, so other upgradePlugin callers wait
                // until this request has been issued.
                startUpdate(showNotify, UpgradeType.PLUGIN, pluginName);
            } else {
                if (AdChannelHelper.DEBUG) {
                    Log.d(TAG, "已经存在plugin=[" + pluginName + "]的升级，此次更新忽略！");
                }
            }
        }
    }

    /**
     * Starts a download run of the given type and routes its callbacks to the listeners under the
     * run's key. targetPlugin serves only as the PLUGIN listener key and as the name filter in
     * collectFileInfos, and backgroundUpdate goes to UpdateCommand.downloadOnly unchanged. Any
     * exception while issuing the request ends the run through endRunWithFailure.
     */
    public final void startUpdate(boolean backgroundUpdate, final UpgradeType upgradeType, final String targetPlugin) {
        if (AdChannelHelper.DEBUG) {
            Log.d(TAG, "启动更新,background=" + backgroundUpdate + ",upgradeType=" + upgradeType + ",targetPlugin=" + targetPlugin);
        }
        try {

            // Same request parameters as checkUpgradePackage, with the same overwrite rule for
            // extra parameters.
            Map<String, String> params = new HashMap<>();
            params.put("cid", String.valueOf(ChannelReader.getChannelId(context)));
            params.put("cia", String.valueOf(AdChannelHelper.getChannelTag()));
            params.put("ad_channel", String.valueOf(AdChannelHelper.getAdChannel(context)));

            Map<String, String> extraParams = RequestParams.getInstance().params;
            params.putAll(extraParams == null ? new HashMap<String, String>() : extraParams);

            if (AdChannelHelper.DEBUG) {
                StringBuilder logSb = new StringBuilder();
                logSb.append("V5请求参数：");
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    String s = params.get(key);
                    logSb.append(key);
                    logSb.append(":");
                    logSb.append(s);
                    logSb.append(", ");
                }
            }

            // State shared by this run's callbacks: plugin paths to install, total bytes to
            // download, the package details and path, the last reported percent and the files
            // finished in an ALL run. One-element arrays let the anonymous callback update the
            // counters.
            final List<String> filePaths = new ArrayList<>();
            final long[] totalSize = new long[1];
            final List<UpdateFileInfo> fileInfos = new ArrayList<>();
            final UpdatePackageInfo packageInfo = new UpdatePackageInfo();
            final int[] lastProgress = new int[1];
            final ArrayList<String> finishedFiles = new ArrayList<>();

            String updateConfig = "res/xml/qihoo_update_config.xml";
            // Plugin runs read the plugin config; PACKAGE and ALL read the main one.
            if (upgradeType == UpgradeType.ALL_PLUGINS || upgradeType == UpgradeType.PLUGIN) {
                updateConfig = "res/xml/qihoo_update_config_plugins.xml";
            }

            UpdateCommand.downloadOnly(this.context, updateConfig, AppConfigHelper.APP_VERSION_BUILD, params, backgroundUpdate,
                    new IUpdateCallback.Stub() {

                        @Override
                        public void OnFileDownloadingBegin(String fileName) {
                            if (AdChannelHelper.DEBUG) {
                                StringHelper.logTagged("Ready to allowDownload ", fileName, TAG);
                            }
                        }

                        @Override
                        public void OnFileDownloadingRetry(String fileName, int retryCount, int totalRetry) {
                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG,
                                        "File " + fileName + " allowDownload error, retry " + retryCount + "/" + totalRetry);
                            }
                        }

                        @Override
                        public void OnFileUpdate(List<UpdateFileInfo> list, long updateSize, final String checkError) {

                            if (list != null) {
                                fileInfos.addAll(list);
                            }

                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG,
                                        "Need to update size " + updateSize + "， check error " +
                                                (TextUtils.isEmpty(checkError) ? "nothing" : checkError));
                                if (list != null) {
                                    Log.d(TAG, "Need update file info");
                                    for (UpdateFileInfo ufi : list) {

                                        String debugInfo = StringHelper.newBuilder("name:").append(ufi.name)
                                                .append(";desc:").append(ufi.desc)
                                                .append(";path:").append(ufi.path)
                                                .append(";ver:").append(ufi.ver)
                                                .append(";flag:").append(ufi.flag)
                                                .append(";size:").append(ufi.size)
                                                .append(";allowDownload:").append(ufi.allowDownload)
                                                .toString();

                                        if (ufi.extra != null) {
                                            debugInfo = StringHelper.concat(debugInfo, ";extra[");
                                            for (String key : ufi.extra.keySet()) {
                                                debugInfo = StringHelper.join(debugInfo, key, ":");
                                                debugInfo = StringHelper.join(debugInfo, ufi.extra.get(key), ";");
                                            }
                                            debugInfo = StringHelper.concat(debugInfo, "]");
                                        }

                                        Log.d(TAG, debugInfo);
                                    }
                                }
                            }

                            // collectFileInfos marks which listed files may download and adds
                            // their sizes to totalSize, so progress is measured against its sum; a
                            // failed check with an empty list ends the run there.
                            collectFileInfos(totalSize, packageInfo, list, upgradeType, targetPlugin, filePaths, checkError);
                        }

                        @Override
                        public void OnFileDownloadingEnd(String fileName, long recvBytes, long totalBytes) {
                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG, "File " + fileName + " complete allowDownload, " + recvBytes + "/" + totalBytes);
                            }
                            // Only ALL runs record finished files, for the broadcast sent at
                            // completion.
                            if (upgradeType == UpgradeType.ALL) {
                                finishedFiles.add(fileName);
                            }
                        }

                        @Override
                        public void OnFileDownloadingProgress(String fileName, long recvBytes, long totalBytes) {
                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG, "File " + fileName + " allowDownload " + recvBytes + "/" + totalBytes);
                            }
                            // Percent of the run's total bytes, truncated to two decimals:
                            // recvBytes 1,234 of a total of 10,000 gives 0.1234, then 0.12, then
                            // 12.
                            double progress = new BigDecimal(1.0d * recvBytes / totalSize[0])
                                    .setScale(2, RoundingMode.DOWN).doubleValue();

                            String listenerKey = String.valueOf(upgradeType);
                            if (upgradeType == UpgradeType.PLUGIN) {
                                listenerKey = targetPlugin;
                            }

                            int p = (int) (progress * 100);
                            // The reported percent never drops: if 8 is computed after 12 was
                            // sent, 12 is sent again.
                            if (p < lastProgress[0]){
                                p = lastProgress[0];
                            }
                            lastProgress[0] = p;

                            synchronized (listeners) {
                                // Only listeners under this run's key are told; for PLUGIN that
                                // key is the plugin name.
                                List<UpgradeListener> upgradeListeners = listeners.get(listenerKey);
                                if (upgradeListeners != null) {
                                    for (UpgradeListener listener : upgradeListeners) {

                                        if (listener == null) {
                                            continue;
                                        }

                                        listener.onProgress(p);
                                    }
                                }
                            }
                        }

                        @Override
                        public void OnDataFilePatch(String fileName, String patchFilePath, int fileDownloadProgress, int filePatchProgress, int totalFileCount, int fileIndex) {
                            //ignore
                        }

                        @Override
                        public void OnDataFileUpdated(String fileName, boolean error) {
                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG, "updated file " + fileName + " error:" + error);
                            }

                            // A file that failed is neither installed nor taken as the package
                            // path.
                            if (!error) {

                                // Plugin files are installed as each one finishes, before the
                                // whole run completes.
                                onFileDownloaded(filePaths, fileName, upgradeType);

                                if (packageInfo != null) {

                                    // packageInfo.file holds the listed name, which is compared
                                    // with the last path segment: a fileName of "dir/app.apk" is
                                    // compared as "app.apk".
                                    String tmpFileName = fileName;
                                    if (fileName.contains("/")) {
                                        tmpFileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                                    }

                                    if (TextUtils.equals(packageInfo.file, tmpFileName)) {

                                        // The package's local path is set before listeners receive
                                        // packageInfo, so onPackageInfo sees it.
                                        packageInfo.path = fileName;

                                        synchronized (listeners) {
                                            List<UpgradeListener> upgradeListeners = listeners.get(String.valueOf(upgradeType));
                                            if (upgradeListeners != null) {
                                                for (UpgradeListener listener : upgradeListeners) {

                                                    if (listener == null) {
                                                        continue;
                                                    }

                                                    // PACKAGE runs report 100 here when the package file
                                                    // lands, which is why completion skips
                                                    // onProgress(100) for them.
                                                    if (upgradeType == UpgradeType.PACKAGE) {
                                                        listener.onProgress(100);
                                                    }
                                                    listener.onPackageInfo(packageInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void OnFileUpdateComplete(boolean error) {
                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG, "All File Updated Complete, IF Error:" + error);
                            }
                            // Clearing the type's busy flag ends the run for upgradeAll and
                            // upgradeAllPlugins; PLUGIN runs have no flag and end when their key
                            // is removed below.
                            if (upgradeType == UpgradeType.ALL) {
                                sendUpgradeFileBroadcast(finishedFiles);
                                setAllUpdating(false);
                            } else if (upgradeType == UpgradeType.ALL_PLUGINS) {
                                setPluginsUpdating(false);
                            } else if (upgradeType == UpgradeType.PACKAGE) {
                                setPackageUpdating(false);
                            }
                            String listenerKey = String.valueOf(upgradeType);
                            if (upgradeType == UpgradeType.PLUGIN) {
                                listenerKey = targetPlugin;
                            }
                            synchronized (listeners) {
                                List<UpgradeListener> upgradeListeners = listeners.get(listenerKey);
                                if (upgradeListeners != null) {
                                    for (UpgradeListener listener : upgradeListeners) {

                                        if (listener == null) {
                                            continue;
                                        }

                                        // On success every listener outside a PACKAGE run first
                                        // gets 100 and then onDownloaded; on error it gets only
                                        // onFailed.
                                        if (!error) {

                                            if (upgradeType != UpgradeType.PACKAGE) {
                                                listener.onProgress(100);
                                            }

                                            listener.onDownloaded();
                                        } else {
                                            listener.onFailed();
                                        }
                                    }
                                }
                                // Removing the key drops all listeners of this run, so callers
                                // must register again for the next one, and for PLUGIN it lets
                                // upgradePlugin start a new run for that name.
                                listeners.remove(listenerKey);
                            }
                        }

                        @Override
                        public void OnError(String errorName, int errorCode, String errorMsg) {
                            if (AdChannelHelper.DEBUG) {
                                Log.d(TAG, "allowDownload file " + errorName + " error, message is " + errorMsg);
                            }
                            // Only the busy flag is cleared here; listeners under this run's key
                            // are neither notified nor removed by this callback.
                            clearBusyFlag(upgradeType);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // The request could not be issued, so the run ends at once: flag cleared, listeners
            // told onFailed and removed.
            endRunWithFailure(upgradeType, targetPlugin);
        }
    }

    /**
     * PLUGIN runs have no flag, so nothing is cleared for them.
     */
    private void clearBusyFlag(UpgradeType upgradeType) {
        if (upgradeType == UpgradeType.ALL) {
            setAllUpdating(false);
        } else if (upgradeType == UpgradeType.ALL_PLUGINS) {
            setPluginsUpdating(false);
        } else if (upgradeType == UpgradeType.PACKAGE) {
            setPackageUpdating(false);
        }
    }

    /**
     * Shared failure ending: PLUGIN runs use targetPlugin as the key, the other types use their
     * name.
     */
    private void endRunWithFailure(UpgradeType upgradeType, String targetPlugin) {
        clearBusyFlag(upgradeType);
        String listenerKey = upgradeType == UpgradeType.PLUGIN ? targetPlugin : String.valueOf(upgradeType);
        synchronized (listeners) {
            List<UpgradeListener> upgradeListeners = listeners.get(listenerKey);
            if (upgradeListeners != null) {
                for (UpgradeListener listener : upgradeListeners) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }
            listeners.remove(listenerKey);
        }
    }

    /**
     * Decides for each listed file whether it may download by calling allowDownload on it, and
     * adds the size of each allowed file to fileSize[0]. For PACKAGE and ALL it also copies the
     * details of a flag 4 or 6 file into uPInfo; for plugin runs it adds the expected local path
     * of each allowed plugin to pluginFilePaths, which onFileDownloaded later matches against
     * finished names.
     */
    public final void collectFileInfos(long[] fileSize, UpdatePackageInfo uPInfo, List<UpdateFileInfo>
            list, UpgradeType upgradeType, String targetPlugin, List<String> pluginFilePaths, String checkError) {

        String listenerKey = String.valueOf(upgradeType);
        if (upgradeType == UpgradeType.PLUGIN) {
            listenerKey = targetPlugin;
        }

        // An empty list with no checkError is only logged, leaving the busy flag and listeners in
        // place; an empty list with an error fails the run and removes its listeners.
        if (null == list || list.isEmpty()) {
            if (TextUtils.isEmpty(checkError)) {
                if (AdChannelHelper.DEBUG) {
                    Log.d(TAG, "Nothing need to update.");
                }
            } else {
                clearBusyFlag(upgradeType);

                synchronized (listeners) {
                    List<UpgradeListener> upgradeListeners = listeners.get(listenerKey);
                    if (upgradeListeners != null) {
                        for (UpgradeListener listener : upgradeListeners) {

                            if (listener == null) {
                                continue;
                            }

                            listener.onFailed();
                        }
                    }
                    listeners.remove(listenerKey);
                }
            }
        } else {
            for (UpdateFileInfo updateFileInfo : list) {

                if (upgradeType == UpgradeType.PACKAGE) {
                    if (AdChannelHelper.DEBUG) {
                        Log.d(TAG, "是纯升级包升级，只检查升级包，其余忽略");
                    }
                    // In a PACKAGE run only files with flag 4 or 6 download; if several match,
                    // uPInfo keeps the last one's details while fileSize counts them all.
                    if (updateFileInfo.flag == 4 || updateFileInfo.flag == 6) {
                        fileSize[0] += updateFileInfo.size;
                        uPInfo.description = updateFileInfo.desc;
                        uPInfo.size = updateFileInfo.size;
                        uPInfo.version = updateFileInfo.ver;
                        uPInfo.forceUpdate = updateFileInfo.flag == 6;
                        uPInfo.file = updateFileInfo.name;
                    }

                    boolean allowDownload = updateFileInfo.flag == 4 || updateFileInfo.flag == 6;
                    updateFileInfo.allowDownload(allowDownload);

                } else if (upgradeType == UpgradeType.ALL_PLUGINS || upgradeType == UpgradeType.PLUGIN) { //fileInfo为插件
                    if (AdChannelHelper.DEBUG) {
                        StringBuilder sb = StringHelper.newBuilder("是插件升级,fileInfo=");

                        StringBuilder tmpsb = StringHelper.newBuilder("name=");

                        tmpsb.append(updateFileInfo.name).append(",")
                                .append("desc=").append(updateFileInfo.desc).append(",")
                                .append("path=").append(updateFileInfo.path).append(",")
                                .append("ver=").append(updateFileInfo.ver).append(",")
                                .append("allowDownload=").append(updateFileInfo.allowDownload).append(",")
                                .append("flag=").append(updateFileInfo.flag).append(",")
                                .append("size=").append(updateFileInfo.size);

                        if (updateFileInfo.extra != null) {
                            tmpsb.append(",extra:");
                            for (Map.Entry<String, String> entry : updateFileInfo.extra.entrySet()) {
                                tmpsb.append(entry.getKey()).append("=").append(entry.getValue()).append(",");
                            }
                        }
                        sb.append(tmpsb.toString());
                        Log.d(TAG, sb.toString());
                    }

                    Map<String, String> extras = updateFileInfo.extra;
                    String fname = updateFileInfo.name;

                    String fp = null;
                    if (extras != null) {
                        // The plugin name comes from the "extra_pname" extra when it is present
                        // and not empty.
                        fp = extras.get("extra_pname");
                    }

                    // Otherwise it is the file's base name without its last extension:
                    // "plugins/demo.v2.jar" gives "demo.v2"; a name like ".jar" is kept whole
                    // because dotPosition must be above 0.
                    if (TextUtils.isEmpty(fp)) {
                        File f = new File(fname);
                        fp = f.getName();
                        int dotPosition = fp.lastIndexOf(".");
                        if (dotPosition > 0) {
                            fp = fp.substring(0, dotPosition);
                        }
                    }

                    int serverV;

                    // The server version is the "redefine_ver" extra parsed as an int; no extras,
                    // a missing key or a value that does not parse all give 0.
                    try {
                        serverV = extras != null && extras.containsKey("redefine_ver") ? Integer.parseInt(
                                updateFileInfo.extra.get("redefine_ver")) : 0;
                    } catch (Exception e) {
                        serverV = 0;
                    }

                    int localV = RePlugin.getPluginVersion(fp);

                    // Download only when the installed version is lower: local 3 and server 5
                    // allow it, local 5 and server 5 do not; with serverV 0 it needs a local
                    // version below 0.
                    boolean allowDownload = localV < serverV;
                    // With a target plugin, every other plugin is disallowed whatever its version;
                    // without one, any newer plugin is allowed.
                    if (!TextUtils.isEmpty(targetPlugin)) {
                        if (!TextUtils.equals(targetPlugin, fp)) {
                            allowDownload = false;
                        }
                    } else {
                        if (AdChannelHelper.DEBUG) {
                            Log.d(TAG, StringHelper.newBuilder("未指定插件，直接判断版本，name=").append(updateFileInfo.name)
                                    .append(",localV=").append(localV).append(",serverV=").append(serverV).toString());
                        }
                    }

                    if (AdChannelHelper.DEBUG) {
                        if (allowDownload) {
                            StringHelper.logTagged("需要更新插件：", fp, TAG);
                        }
                    }

                    if (allowDownload) {
                        fileSize[0] += updateFileInfo.size;
                        // The recorded path is filesDir joined with the listed name, and
                        // onFileDownloaded treats a finished file as a plugin only when its
                        // reported name equals this string.
                        pluginFilePaths.add(context.getFilesDir() + File.separator + updateFileInfo.name);
                    }
                    updateFileInfo.allowDownload(allowDownload);
                } else if (upgradeType == UpgradeType.ALL) {

                    if (AdChannelHelper.DEBUG) {
                        Log.d(TAG, StringHelper.newBuilder("是纯数据文件升级（包含升级包和数据文件），name=")
                                .append(updateFileInfo.name).toString());
                    }

                    // ALL runs download every listed file; a flag 4 or 6 file is still described
                    // in uPInfo so OnDataFileUpdated can report it as the package.
                    if (updateFileInfo.flag == 4 || updateFileInfo.flag == 6) {
                        uPInfo.description = updateFileInfo.desc;
                        uPInfo.size = updateFileInfo.size;
                        uPInfo.version = updateFileInfo.ver;
                        uPInfo.forceUpdate = updateFileInfo.flag == 6;
                        uPInfo.file = updateFileInfo.name;
                    }
                    fileSize[0] += updateFileInfo.size;
                    updateFileInfo.allowDownload(true);
                }
            }
        }
    }

    /**
     * 一个文件下载完成后回调
     */
    public final void onFileDownloaded(List<String> pluginFilePaths, String updatedFileName, UpgradeType upgradeType) {

        // Files not in pluginFilePaths count as plain data files and are only logged.
        if (pluginFilePaths.contains(updatedFileName)) {
            if (AdChannelHelper.DEBUG) {
                StringHelper.logTagged("插件下载完成,准备安装：", updatedFileName, TAG);
            }
            if (upgradeType == UpgradeType.ALL_PLUGINS || upgradeType == UpgradeType.PLUGIN || upgradeType == UpgradeType.ALL) {

                // The update callback from UpdateHelper, if one is set, is told before the plugin
                // is installed.
                if (UpdateHelper.getCallback() != null) {
                    UpdateHelper.getCallback().onPluginUpdated();
                }

                // A single-plugin run installs synchronously on the thread delivering the
                // callback; the other run types post a PluginInstallTask to the daemon handler
                // instead.
                if (upgradeType == UpgradeType.PLUGIN) {
                    PluginInfo pluginInfo = RePlugin.install(updatedFileName);
                    if (AdChannelHelper.DEBUG) {
                        if (pluginInfo != null) {
                            Log.d(TAG, StringHelper.newBuilder("插件安装完成，插件[").append(pluginInfo.getName()).append("] 版本号为：")
                                    .append(pluginInfo.getVersion()).toString());
                        }
                    }
                } else {
                    DaemonHandler.postToDaemon(new PluginInstallTask(this, updatedFileName));
                }
            }
        } else {
            if (AdChannelHelper.DEBUG) {
                StringHelper.logTagged("数据文件下载完成：", updatedFileName, TAG);
            }
        }
    }

    public final void sendUpgradeFileBroadcast(ArrayList<String> finishedFiles) {
        // Called once per ALL run from OnFileUpdateComplete, whether or not the run failed, and
        // sends only when at least one file finished.
        if (finishedFiles != null && !finishedFiles.isEmpty()) {
            Intent intent = new Intent("action_upgrade_all_file");
            intent.putStringArrayListExtra("extra_file_list", finishedFiles);
            IPC.sendLocalBroadcast2All(context, intent);
        }
    }
}
