/*
 * Application delegate, built on Tinker's DefaultApplicationLike, that prepares each process of
 * the host as it starts. onBaseContextAttached records the process name, sets up sdcard
 * redirection and the docker environment in plugin and core-service processes, installs Tinker,
 * and adds the patch's native library folder. It then calls onAttachBaseContext unless sIsMultiDex
 * is set. onAttachBaseContext binds a plugin process to its user through initForCurrentUser and
 * starts CoreService in the core-service process. onCreate then creates PluginManagerService and
 * clears cache files there. ProcessUtils decides the process type, so most steps run only in some
 * processes.
 */
package com.dralerio.droidplugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.core.CursorUtils;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.hook.hiddenapi.LibPieAdapterTools;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.tinker.util.TinkerManager;
import com.dralerio.droidplugin.utils.ProcessUtils;
import com.dralerio.helper.CompatFlags;
import com.dralerio.helper.ForegroundServiceHelper;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSDocker;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;

import app.core.ErrorLogger;
import app.core.NativeLibraryPathInstaller;
import app.core.PatchLoadResult;
import app.core.PatchLoader;
import app.core.PatchLog;
import lanrovex.ProcessInitializer;

import java.io.File;
import java.util.List;

public abstract class PluginApplicationLike extends DefaultApplicationLike {
    public static final String TAG = PluginApplicationLike.class.getSimpleName();
    /**
     * Both are set in onBaseContextAttached and stay null before it runs.
     */
    public static String processName;
    public static PluginApplicationLike instance;

    public static PluginApplicationLike getAppContext(){
        return instance;
    }

    public static boolean sTinkerEnabled;
    public static boolean tinkerInstalled = false;
    /**
     * Only sets tinkerInstalled once; a second call just logs. onBaseContextAttached uses
     * TinkerManager.installTinker instead.
     */
    public static void installTinker(ApplicationLike applicationLike) {
        if(tinkerInstalled) {
            PatchLog.printLog(2, TAG, "install tinker, but has installed, ignore");
            return;
        }
        tinkerInstalled = true;
    }


    public PluginApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application,tinkerFlags,tinkerLoadVerifyFlag,applicationStartElapsedTime,applicationStartMillisTime,tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        instance = this;
        sTinkerEnabled = true;
        processName = getCurrentProcessName();
        if (ProcessUtils.isPluginProcess()||ProcessUtils.isCoreServiceProcess()) {
            // The redirection dir is the parent of the external cache dir, e.g.
            // .../Android/data/<pkg>/cache gives .../Android/data/<pkg>. A value that is already
            // set, or missing external storage, leaves it unchanged.
            if (TextUtils.isEmpty(MSDocker.sSdcardRedirectionDir)) {
                File externalCacheDir = base.getExternalCacheDir();
                if (externalCacheDir != null && externalCacheDir.getParentFile() != null) {
                    MSDocker.sSdcardRedirectionDir = externalCacheDir.getParentFile().getAbsolutePath();
                }
            }
        }
        if (ProcessUtils.isPluginProcess()||ProcessUtils.isCoreServiceProcess()) {
            DockerEnvironment.getInstance().attachBaseContext(base);
        }
        // Tinker must be installed before PatchLoader's load result is read for the ABI mapped
        // here.
        TinkerManager.installTinker(this);
        Context application = getApplication();
        String mappingAbi = TinkerManager.getMappingAbiName(this);
        // add the patch's native library folder for the mapped ABI to the class loader
        PatchLoader patchLoader = PatchLoader.with(application);
        if (!patchLoader.isLoaded) {
            PatchLog.printLog(4, "Tinker.LoadLibrary", "tinker is not loaded, just return");
        } else {
            PatchLoadResult loadResult = patchLoader.loadResult;
            if (loadResult.libs == null) {
                PatchLog.printLog(4, "Tinker.LoadLibrary", "tinker libs is null, just return");
            } else {
                // Patch libraries live under the patch version dir at lib/<abi>. A missing folder
                // or class loader is only logged, and a failure to add the path is logged without
                // stopping startup.
                File libraryDir = new File(loadResult.patchVersionDirectory, "lib/" + mappingAbi);
                if (!libraryDir.exists()) {
                    PatchLog.printLog(6, "Tinker.LoadLibrary", "current libraryABI folder is not exist, path: %s",
                            libraryDir.getPath());
                } else {
                    ClassLoader classLoader = application.getClassLoader();
                    if (classLoader == null) {
                        PatchLog.printLog(6, "Tinker.LoadLibrary", "classloader is null");
                    } else {
                        PatchLog.printLog(4, "Tinker.LoadLibrary",
                                "before hack classloader:" + classLoader.toString());
                        try {
                            NativeLibraryPathInstaller.installNativeLibraryPath(classLoader, libraryDir);
                        } catch (Throwable e) {
                            PatchLog.printLog(6, "Tinker.LoadLibrary", "installNativeLibraryPath fail:" + e);
                        } finally {
                            PatchLog.printLog(4, "Tinker.LoadLibrary",
                                    "after hack classloader:" + classLoader.toString());
                        }
                    }
                }
            }
        }
        // sIsMultiDex defaults to false, so onAttachBaseContext normally runs here.
        if (!sIsMultiDex) {
            onAttachBaseContext();
        }
        // Runs after onAttachBaseContext, so DockerClient already holds this process's clone
        // package and user. When no clone is known, the host package is reported as both package
        // and process name.
        if(ProcessUtils.isPluginProcess()){
            try {
                String clone = DockerClient.getPackageName();
                PluginPackageManager.getInstance().notifyApplicationAttached(clone != null ? clone : getApplication().getPackageName(),
                        clone != null ? DockerClient.getProcessName() : getApplication().getPackageName(), DockerClient.getDefaultUserId());
            } catch (Exception e) {
                Log.e(TAG, "attachBaseContext", e);
            }
        }

    }

    public static String getPluginDefaultPackageName() {
        return PluginCore.getDefaultPackageName();
    }

    public volatile boolean sIsMultiDex = false;

    /**
     * Finds the user id for this plugin process and returns early if DockerClient already has one.
     * A process name with no stub key gets user 0. Otherwise CoreProvider is queried with the
     * process name as selection. A user id other than -1 also sets the package and process names.
     * -1 falls back to scanning up to 100 recent tasks of this package for one whose base
     * component maps to the same stub key, taking its userId extra (default 0). If no task
     * matches, -1 is stored, and a null cursor sets nothing.
     */
    public void initForCurrentUser() {
        String pluginKey = getCurrentProcessName();

        Cursor cursor = null;
        try {
            if (DockerClient.getDefaultUserId() != -1) {
                return;
            }

            String className = CompatFlags.getStubKey(pluginKey);
            if (className != null) {
                Uri uri = CoreProvider.userIdUri;
                cursor = getApplication().getContentResolver().query(uri, null, pluginKey, null, null);
                if (cursor != null) {
                    Bundle result = CursorUtils.toBundle(cursor);
                    int userId = result.getInt("userId");
                    if (userId != -1) {
                        DockerClient.setDefaultUserId(userId);
                        DockerClient.setPackageName(result.getString("packageName"), result.getString("processName"));
                    } else {
                        ActivityManager activityManager = (ActivityManager) getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(100, 0);
                        for (ActivityManager.RecentTaskInfo taskInfo : recentTasks) {
                            if (taskInfo.baseIntent != null && taskInfo.baseIntent.getComponent() != null) {
                                ComponentName cn = taskInfo.baseIntent.getComponent();
                                if (cn.getPackageName().equals(getApplication().getPackageName())) {
                                    String className2 = CompatFlags.getStubKey(cn.getClassName());
                                    if (className2 != null && className.equals(className2)) {
                                        userId = taskInfo.baseIntent.getIntExtra("userId", 0);
                                        break;
                                    }
                                }
                            }
                        }
                        DockerClient.setDefaultUserId(userId);
                    }
                }
            } else {
                DockerClient.setDefaultUserId(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }



    /**
     * Order matters in plugin processes: ProcessInitializer.attach and the user lookup come first,
     * then the API 28+ LibPieAdapterTools step, and ProcessInitializer.install and
     * DockerEnvironment.initProcess run last.
     */
    public void onAttachBaseContext() {
        if (ProcessUtils.isPluginProcess()) {
            ProcessInitializer.attach(getApplication(), processName);
            initForCurrentUser();
        }
        if (ProcessUtils.isCoreServiceProcess()) {
            try {
                Intent coreService = new Intent(getApplication(), CoreService.class);
                coreService.setPackage(getApplication().getPackageName());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From Android O the service is started through ForegroundServiceHelper's
                    // foreground start, which CoreService meets by calling startForeground in
                    // onCreate.
                    ForegroundServiceHelper.startForegroundService(getApplication(), coreService);
                } else {
                    getApplication().startService(coreService);
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "start core service", e);
            }
        }
        if ((ProcessUtils.isPluginProcess() || ProcessUtils.isCoreServiceProcess())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LibPieAdapterTools.bypassAndroidP();
        }
        if (ProcessUtils.isPluginProcess()) {
            ProcessInitializer.install(getApplication());
            DockerEnvironment.getInstance().initProcess(getApplication(),processName);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the core-service process creates PluginManagerService, the binder CoreService
        // returns from onBind.
        if (ProcessUtils.isCoreServiceProcess()) {
            PluginManagerService.init(getApplication());
            deleteProcessMapsCacheFiles(getApplication(), "proc_maps_");
            deleteProcessMapsCacheFiles(getApplication(), "runtime_exec_");
        }
    }

    /**
     * Deletes files in the cache dir whose names start with the prefix. A null listing does
     * nothing, single delete failures are ignored, and exceptions are only logged.
     */
    public static void deleteProcessMapsCacheFiles(Context context, String startsWith) {
        try {
            File[] files = context.getCacheDir().listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().startsWith(startsWith)) {
                        file.delete();
                    }
                }
            }
        } catch (final Exception e) {
            ErrorLogger.log("", e, TAG);
        }
    }
    /**
     * Returns the longer of the readCmdline result and ProcessUtils.currentProcessName, and the
     * latter when the cmdline is empty; e.g. "pkg:p" against "pkg:p1" returns "pkg:p1".
     */
    public static String getCurrentProcessName(){
        String cmd = ProcessUtils.readCmdline();
        String pisMapsProcessName = ProcessUtils.currentProcessName();
        if (TextUtils.isEmpty(cmd) || (!TextUtils.isEmpty(pisMapsProcessName) && pisMapsProcessName.length() > cmd.length())) {
            return pisMapsProcessName;
        } else {
            return cmd;
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        android.util.Log.w(TAG, "Overall system is running low on memory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "onTrimMemory " + level);
    }
    /**
     * Returns the name cached in onBaseContextAttached instead of reading it again.
     */
    public static String getProcessName(){
        Log.v(TAG, "process name: " + processName);
        return processName;
    }
    public static boolean isPluginProcess(){
        return ProcessUtils.isPluginProcess();
    }
}
