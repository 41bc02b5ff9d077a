package com.dralerio.droidplugin.pm;

import com.dralerio.droidplugin.client.IActivityCallback;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.service.packageinstaller.PluginPackageInstaller;
import com.dralerio.droidplugin.service.packageinstaller.PluginPackageInstallerService;
import com.dralerio.helper.Log;

import java.util.ArrayList;
import java.util.List;

import lanrovex.ClientRecord;
import lanrovex.IServiceRegistry;
import lanrovex.ProcessListResult;
import lanrovex.RunningTaskList;

/**
 * The client of the engine's server: it reaches PluginManagerService in the core process through
 * CoreProvider and calls it over its binder. A call that fails on the binder is logged and
 * answers as if nothing were there, except where the caller handles RemoteException itself.
 */
public class PluginPackageManager {
    private static final String TAG = "PluginPackageManager";
    private static final PluginPackageManager sInstance = new PluginPackageManager();
    private IPluginManager server;

    public static PluginPackageManager getInstance() {
        return sInstance;
    }

    public android.content.Context getContext() {
        return PluginApplication.getAppContext();
    }

    private synchronized IPluginManager getServer() {
        if (server == null || !server.asBinder().isBinderAlive()) {
            Bundle result = PluginApplication.getAppContext().getContentResolver()
                    .call(CoreProvider.serverUri, CoreProvider.METHOD_GET_SERVER, null, null);
            IBinder binder = result != null ? result.getBinder(CoreProvider.EXTRA_BINDER) : null;
            server = IPluginManager.Stub.asInterface(binder);
        }
        if (server == null) {
            throw new IllegalStateException("the engine's server is not running");
        }
        return server;
    }

    private static void failed(String call, RemoteException e) {
        Log.w(TAG, "%s failed: %s", call, e);
    }

    /**
     * Tells the server that this stub process's application has attached, handing it the
     * process's client.
     */
    public void notifyApplicationAttached(String packageName, String processPackageName, int userId) throws RemoteException {
        getServer().notifyApplicationAttached(packageName, processPackageName, userId, DockerClient.getStubProcessName(),
                DockerClient.getInstance().getClient().asBinder());
    }

    // ---- installed clones

    /**
     * Installs the user's clone of the app of that package installed on the device: 0 when done,
     * below 0 when not (PluginManagerService.INSTALL_FAILED_*).
     */
    public int installPackage(String packageName, int userId) {
        try {
            return getServer().installPackage(packageName, userId);
        } catch (RemoteException e) {
            failed("installPackage", e);
            return PluginManagerService.INSTALL_FAILED_INVALID_APK;
        }
    }

    /**
     * Removes the user's clone; false when there is none.
     */
    public boolean uninstallPackage(String packageName, int userId) {
        try {
            return getServer().uninstallPackage(packageName, userId);
        } catch (RemoteException e) {
            failed("uninstallPackage", e);
            return false;
        }
    }

    /**
     * The engine's package installer, which a clone's package-installer calls reach.
     */
    public PluginPackageInstallerService getPackageInstaller() {
        return PluginPackageInstallerService.Stub.asInterface(DockerClient.getInstance().queryService(PluginPackageInstaller.NAME));
    }

    /**
     * The user's clones.
     */
    public List<PackageInfo> getInstalledPackages(int flags, int userId) {
        ProcessListResult<PackageInfo> out = new ProcessListResult<>(new ArrayList<PackageInfo>());
        try {
            getServer().getInstalledPackages(flags, userId, out);
        } catch (RemoteException e) {
            failed("getInstalledPackages", e);
        }
        return out.getValue();
    }

    /**
     * Fills out with the clones of this plug-in process's user and returns the version of the
     * server's clone list, which changes with each install and removal.
     */
    public int getInstalledPackages(String processName, ProcessListResult<PackageInfo> out) {
        try {
            return getServer().getInstalledPackages(0, DockerClient.getDefaultUserId(), out);
        } catch (RemoteException e) {
            failed("getInstalledPackages", e);
            return -1;
        }
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        try {
            return getServer().getPackageInfo(packageName, flags, userId);
        } catch (RemoteException e) {
            failed("getPackageInfo", e);
            return null;
        }
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        try {
            return getServer().getApplicationInfo(packageName, flags, userId);
        } catch (RemoteException e) {
            failed("getApplicationInfo", e);
            return null;
        }
    }

    public boolean isPackageInstalled(String packageName, int userId) {
        try {
            return getServer().isPackageInstalled(packageName, userId);
        } catch (RemoteException e) {
            failed("isPackageInstalled", e);
            return false;
        }
    }

    /**
     * The user's clones that run now (their application has attached in a stub process).
     */
    public List<String> getRunningPackages(int userId) {
        try {
            return getServer().getRunningPackages(userId);
        } catch (RemoteException e) {
            failed("getRunningPackages", e);
            return new ArrayList<>();
        }
    }

    /**
     * Ends the processes of the user's clone; the number of its processes.
     */
    public int killPackageProcesses(String packageName, int userId) {
        try {
            return getServer().killPackageProcesses(packageName, userId);
        } catch (RemoteException e) {
            failed("killPackageProcesses", e);
            return 0;
        }
    }

    /**
     * Whether the package is one of the user's clones.
     */
    public boolean isPluginPackage(String packageName, int userId) {
        return isPackageInstalled(packageName, userId);
    }

    public int getInstallType(String packageName, int userId) {
        try {
            return getServer().getInstallType(packageName, userId);
        } catch (RemoteException e) {
            failed("getInstallType", e);
            return 0;
        }
    }

    public int getPackageInstallState(String packageName, int userId) {
        try {
            return getServer().getPackageInstallState(packageName, userId);
        } catch (RemoteException e) {
            failed("getPackageInstallState", e);
            return 0;
        }
    }

    public int getPackageVuid(String packageName, int callingVuid, int userId) {
        try {
            return getServer().getPackageVuid(packageName, callingVuid, userId);
        } catch (RemoteException e) {
            failed("getPackageVuid", e);
            return -1;
        }
    }

    public String getPackageNameByUid(int callingVuid, int uid, String defaultPackage, int userId) {
        try {
            return getServer().getPackageNameByUid(callingVuid, uid, defaultPackage, userId);
        } catch (RemoteException e) {
            failed("getPackageNameByUid", e);
            return defaultPackage;
        }
    }

    public void setPackageProperty(int callingVuid, int uid, String packageName, String value, int userId) {
        try {
            getServer().setPackageProperty(callingVuid, uid, packageName, value, userId);
        } catch (RemoteException e) {
            failed("setPackageProperty", e);
        }
    }

    // ---- components

    public ActivityInfo resolveActivityInfo(int callingVuid, Intent intent, int flags, int userId) throws RemoteException {
        return getServer().resolveActivityInfo(callingVuid, intent, flags, userId);
    }

    public ServiceInfo resolveServiceInfo(int callingVuid, Intent intent, int flags, int userId) throws RemoteException {
        return getServer().resolveServiceInfo(callingVuid, intent, flags, userId);
    }

    public ProviderInfo resolveContentProvider(int callingVuid, String authority, int flags, int userId) {
        try {
            return getServer().resolveContentProvider(callingVuid, authority, flags, userId);
        } catch (RemoteException e) {
            failed("resolveContentProvider", e);
            return null;
        }
    }

    public ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) throws PackageManager.NameNotFoundException {
        ServiceInfo info = null;
        try {
            info = getServer().getServiceInfo(component, flags, userId);
        } catch (RemoteException e) {
            failed("getServiceInfo", e);
        }
        if (info == null) {
            throw new PackageManager.NameNotFoundException(component.flattenToString());
        }
        return info;
    }

    public List<IntentFilter> getReceiverIntentFilters(ActivityInfo receiver, int userId) {
        try {
            return getServer().getReceiverIntentFilters(receiver, userId);
        } catch (RemoteException e) {
            failed("getReceiverIntentFilters", e);
            return null;
        }
    }

    // ---- stubs and starts

    /**
     * The stub activity for the clone activity the intent resolves to; throws when no stub
     * process is left.
     */
    public ActivityInfo selectProxyActivity(int callingVuid, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException {
        return getServer().selectProxyActivity(callingVuid, intent, resultTo, requestCode, userId);
    }

    public ActivityInfo resolveProxyActivity(ActivityInfo target, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException {
        return getServer().resolveProxyActivity(target, intent, resultTo, requestCode, userId);
    }

    /**
     * Starts the user's clone activity that the intent resolves to, in a stub; below 0 when none.
     */
    public int startActivity(Intent intent, IBinder resultTo, int requestCode, Bundle options, int userId) {
        try {
            return getServer().startActivity(intent, resultTo, requestCode, options, userId);
        } catch (RemoteException e) {
            failed("startActivity", e);
            return PluginManagerService.START_INTENT_NOT_RESOLVED;
        }
    }

    /** The clone (callerPackage) set the badge count of the user's copy of packageName. */
    public void updateBadgeCount(String callerPackage, String packageName, String className, int count, int userId) {
        try {
            getServer().updateBadgeCount(callerPackage, packageName, className, count, userId);
        } catch (RemoteException e) {
            failed("updateBadgeCount", e);
        }
    }

    /** The launch screen hears through the callback how the user's clone activity of that class starts. */
    public void setActivityCallback(String className, IActivityCallback callback, int userId) {
        try {
            getServer().setActivityCallback(className, callback.asBinder(), userId);
        } catch (RemoteException e) {
            failed("setActivityCallback", e);
        }
    }

    public int dealPendingIntent(int type, int pid, IBinder token, Bundle info, int userId) {
        try {
            return getServer().dealPendingIntent(type, pid, token, info, userId);
        } catch (RemoteException e) {
            failed("dealPendingIntent", e);
            return -1;
        }
    }

    public RunningTaskList queryRunningTasks(RunningTaskList tasks, int userId) {
        try {
            return getServer().queryRunningTasks(tasks, userId);
        } catch (RemoteException e) {
            failed("queryRunningTasks", e);
            return tasks;
        }
    }

    public boolean finishAffinity(IBinder token, int userId) {
        try {
            return getServer().finishAffinity(token, userId);
        } catch (RemoteException e) {
            failed("finishAffinity", e);
            return false;
        }
    }

    public void onServiceDestroyed(ServiceInfo stubInfo, ServiceInfo targetInfo, int userId) throws RemoteException {
        getServer().onServiceDestroyed(stubInfo, targetInfo, userId);
    }

    public void onPendingIntentStarted(IBinder token, int userId) {
        try {
            getServer().onPendingIntentStarted(token, userId);
        } catch (RemoteException e) {
            failed("onPendingIntentStarted", e);
        }
    }

    /**
     * The clone package of the activity that started the one with that token.
     */
    public String getCallingPackageName(IBinder token, int userId) {
        try {
            return getServer().getCallingPackage(token, userId);
        } catch (RemoteException e) {
            failed("getCallingPackage", e);
            return null;
        }
    }

    /**
     * The clone activity that started the one with that token.
     */
    public ComponentName getCallingComponent(IBinder token, int userId) {
        try {
            return getServer().getCallingActivity(token, userId);
        } catch (RemoteException e) {
            failed("getCallingActivity", e);
            return null;
        }
    }

    // ---- jobs

    /**
     * Records a clone's job and returns the id the host schedules it under.
     */
    public int scheduleJob(int jobId, String packageName, String className, PersistableBundle extras, String processName, int userId) throws RemoteException {
        return getServer().scheduleJob(jobId, packageName, className, extras, processName, userId);
    }

    /**
     * Hands a job, already rewritten to the host's id and service, to the host's scheduler.
     */
    public void enqueueJob(JobInfo job) {
        try {
            getServer().enqueueJob(job);
        } catch (RemoteException e) {
            failed("enqueueJob", e);
        }
    }

    public void cancelJob(int jobId, String packageName, int userId) {
        try {
            getServer().cancelJob(jobId, packageName, userId);
        } catch (RemoteException e) {
            failed("cancelJob", e);
        }
    }

    public void cancelAllJobs(String packageName, int userId) {
        try {
            getServer().cancelAllJobs(packageName, userId);
        } catch (RemoteException e) {
            failed("cancelAllJobs", e);
        }
    }

    public JobInfo getPendingJob(int jobId, String packageName, int userId) {
        try {
            return getServer().getPendingJob(jobId, packageName, userId);
        } catch (RemoteException e) {
            failed("getPendingJob", e);
            return null;
        }
    }

    public List<JobInfo> getAllPendingJobs(String packageName, int userId) {
        try {
            return getServer().getAllPendingJobs(packageName, userId);
        } catch (RemoteException e) {
            failed("getAllPendingJobs", e);
            return null;
        }
    }

    // ---- notifications

    public boolean interceptNotification(String packageName, int id, String tag, Notification notification, int userId) {
        try {
            return getServer().interceptNotification(packageName, id, tag, notification, userId);
        } catch (RemoteException e) {
            failed("interceptNotification", e);
            return false;
        }
    }

    public int getNotificationState(String packageName, int userId) {
        try {
            return getServer().getNotificationState(packageName, userId);
        } catch (RemoteException e) {
            failed("getNotificationState", e);
            return 0;
        }
    }

    public boolean hasNotificationChannel(String channelId) {
        try {
            return getServer().hasNotificationChannel(channelId);
        } catch (RemoteException e) {
            failed("hasNotificationChannel", e);
            return false;
        }
    }

    public boolean isPluginChannelId(String channelId) {
        try {
            return getServer().isPluginChannelId(channelId);
        } catch (RemoteException e) {
            failed("isPluginChannelId", e);
            return false;
        }
    }

    public boolean isPluginGroupId(String groupId, boolean creating) {
        try {
            return getServer().isPluginGroupId(groupId, creating);
        } catch (RemoteException e) {
            failed("isPluginGroupId", e);
            return false;
        }
    }

    public void cancelAllNotifications(String packageName, int userId) {
        try {
            getServer().cancelAllNotifications(packageName, userId);
        } catch (RemoteException e) {
            failed("cancelAllNotifications", e);
        }
    }

    /**
     * The record of a clone's notification, made on its first post: the id and tag the host
     * posts it under.
     */
    public ClientRecord resolveComponent(int pid, String packageName, int id, String tag, int flags, int callerUserId, int count) {
        try {
            return getServer().resolveComponent(pid, packageName, id, tag, flags, callerUserId, count);
        } catch (RemoteException e) {
            failed("resolveComponent", e);
            return null;
        }
    }

    public ClientRecord resolveComponentForUser(int pid, String packageName, int id, String tag, int userId) {
        try {
            return getServer().resolveComponentForUser(pid, packageName, id, tag, userId);
        } catch (RemoteException e) {
            failed("resolveComponentForUser", e);
            return null;
        }
    }

    public void clearPackageData(int pid, String packageName, int userId) {
        try {
            getServer().clearPackageData(pid, packageName, userId);
        } catch (RemoteException e) {
            failed("clearPackageData", e);
        }
    }

    // ---- key-value store

    public String getString(String key) {
        try {
            return getServer().getString(key);
        } catch (RemoteException e) {
            failed("getString", e);
            return null;
        }
    }

    public void putString(String key, String value) {
        try {
            getServer().putString(key, value);
        } catch (RemoteException e) {
            failed("putString", e);
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return getServer().getInt(key, defaultValue);
        } catch (RemoteException e) {
            failed("getInt", e);
            return defaultValue;
        }
    }

    public void putInt(String key, int value) {
        try {
            getServer().putInt(key, value);
        } catch (RemoteException e) {
            failed("putInt", e);
        }
    }

    /**
     * 1 once the server runs.
     */
    public int getState() {
        try {
            return getServer().getState();
        } catch (RemoteException e) {
            failed("getState", e);
            return 0;
        }
    }

    /**
     * The core process's registry of named services.
     */
    public IBinder getServiceRegistry() {
        try {
            return getServer().getServiceRegistry();
        } catch (RemoteException e) {
            failed("getServiceRegistry", e);
            return null;
        }
    }

    /**
     * The binder that a process registered in the core process's registry under the plug-in's
     * name, its interface and the tag (BinderProvider hands it to other processes); null when none.
     */
    public IBinder queryRemoteBinder(String plugin, String interfaceName, String tag, int flags) {
        try {
            IServiceRegistry registry = IServiceRegistry.Stub.asInterface(getServiceRegistry());
            return registry != null ? registry.getService(plugin + "/" + interfaceName + "/" + tag) : null;
        } catch (RemoteException e) {
            failed("queryRemoteBinder", e);
            return null;
        }
    }
}
