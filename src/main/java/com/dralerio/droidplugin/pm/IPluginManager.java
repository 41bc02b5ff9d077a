package com.dralerio.droidplugin.pm;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.RemoteException;

import java.util.List;

import lanrovex.ClientRecord;
import lanrovex.ProcessListResult;
import lanrovex.RunningTaskList;

/**
 * Binder contract of the engine's server (PluginManagerService, in the core process), written by
 * hand like IDockerClient. Each call has a fixed transaction code; Proxy writes the arguments as
 * Parcel values in the order of the method's parameters and Stub.onTransact reads them back in
 * that order, then writes the result as a value.
 */
public interface IPluginManager extends IInterface {
    String DESCRIPTOR = "com.dralerio.droidplugin.pm.IPluginManager";
    int TRANSACTION_notifyApplicationAttached = IBinder.FIRST_CALL_TRANSACTION;
    int TRANSACTION_installPackage = IBinder.FIRST_CALL_TRANSACTION + 1;
    int TRANSACTION_uninstallPackage = IBinder.FIRST_CALL_TRANSACTION + 2;
    int TRANSACTION_getInstalledPackages = IBinder.FIRST_CALL_TRANSACTION + 3;
    int TRANSACTION_getPackageInfo = IBinder.FIRST_CALL_TRANSACTION + 4;
    int TRANSACTION_getApplicationInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
    int TRANSACTION_isPackageInstalled = IBinder.FIRST_CALL_TRANSACTION + 6;
    int TRANSACTION_getInstallType = IBinder.FIRST_CALL_TRANSACTION + 7;
    int TRANSACTION_getPackageInstallState = IBinder.FIRST_CALL_TRANSACTION + 8;
    int TRANSACTION_getPackageVuid = IBinder.FIRST_CALL_TRANSACTION + 9;
    int TRANSACTION_getPackageNameByUid = IBinder.FIRST_CALL_TRANSACTION + 10;
    int TRANSACTION_setPackageProperty = IBinder.FIRST_CALL_TRANSACTION + 11;
    int TRANSACTION_resolveActivityInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
    int TRANSACTION_resolveServiceInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
    int TRANSACTION_resolveContentProvider = IBinder.FIRST_CALL_TRANSACTION + 14;
    int TRANSACTION_getServiceInfo = IBinder.FIRST_CALL_TRANSACTION + 15;
    int TRANSACTION_getReceiverIntentFilters = IBinder.FIRST_CALL_TRANSACTION + 16;
    int TRANSACTION_selectProxyActivity = IBinder.FIRST_CALL_TRANSACTION + 17;
    int TRANSACTION_resolveProxyActivity = IBinder.FIRST_CALL_TRANSACTION + 18;
    int TRANSACTION_startActivity = IBinder.FIRST_CALL_TRANSACTION + 19;
    int TRANSACTION_dealPendingIntent = IBinder.FIRST_CALL_TRANSACTION + 20;
    int TRANSACTION_queryRunningTasks = IBinder.FIRST_CALL_TRANSACTION + 21;
    int TRANSACTION_finishAffinity = IBinder.FIRST_CALL_TRANSACTION + 22;
    int TRANSACTION_onServiceDestroyed = IBinder.FIRST_CALL_TRANSACTION + 23;
    int TRANSACTION_onPendingIntentStarted = IBinder.FIRST_CALL_TRANSACTION + 24;
    int TRANSACTION_getCallingPackage = IBinder.FIRST_CALL_TRANSACTION + 25;
    int TRANSACTION_getCallingActivity = IBinder.FIRST_CALL_TRANSACTION + 26;
    int TRANSACTION_scheduleJob = IBinder.FIRST_CALL_TRANSACTION + 27;
    int TRANSACTION_enqueueJob = IBinder.FIRST_CALL_TRANSACTION + 28;
    int TRANSACTION_cancelJob = IBinder.FIRST_CALL_TRANSACTION + 29;
    int TRANSACTION_cancelAllJobs = IBinder.FIRST_CALL_TRANSACTION + 30;
    int TRANSACTION_getPendingJob = IBinder.FIRST_CALL_TRANSACTION + 31;
    int TRANSACTION_getAllPendingJobs = IBinder.FIRST_CALL_TRANSACTION + 32;
    int TRANSACTION_interceptNotification = IBinder.FIRST_CALL_TRANSACTION + 33;
    int TRANSACTION_getNotificationState = IBinder.FIRST_CALL_TRANSACTION + 34;
    int TRANSACTION_hasNotificationChannel = IBinder.FIRST_CALL_TRANSACTION + 35;
    int TRANSACTION_isPluginChannelId = IBinder.FIRST_CALL_TRANSACTION + 36;
    int TRANSACTION_isPluginGroupId = IBinder.FIRST_CALL_TRANSACTION + 37;
    int TRANSACTION_cancelAllNotifications = IBinder.FIRST_CALL_TRANSACTION + 38;
    int TRANSACTION_resolveComponent = IBinder.FIRST_CALL_TRANSACTION + 39;
    int TRANSACTION_resolveComponentForUser = IBinder.FIRST_CALL_TRANSACTION + 40;
    int TRANSACTION_clearPackageData = IBinder.FIRST_CALL_TRANSACTION + 41;
    int TRANSACTION_getString = IBinder.FIRST_CALL_TRANSACTION + 42;
    int TRANSACTION_putString = IBinder.FIRST_CALL_TRANSACTION + 43;
    int TRANSACTION_getInt = IBinder.FIRST_CALL_TRANSACTION + 44;
    int TRANSACTION_putInt = IBinder.FIRST_CALL_TRANSACTION + 45;
    int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 46;
    int TRANSACTION_getServiceRegistry = IBinder.FIRST_CALL_TRANSACTION + 47;
    int TRANSACTION_setActivityCallback = IBinder.FIRST_CALL_TRANSACTION + 48;
    int TRANSACTION_updateBadgeCount = IBinder.FIRST_CALL_TRANSACTION + 49;
    int TRANSACTION_getRunningPackages = IBinder.FIRST_CALL_TRANSACTION + 50;
    int TRANSACTION_killPackageProcesses = IBinder.FIRST_CALL_TRANSACTION + 51;

    /**
     * A stub process's application has attached: the server records the process's pid and its
     * client binder (an IDockerClient) for the stub.
     */
    void notifyApplicationAttached(String packageName, String processPackageName, int userId, String stubProcessName, IBinder client) throws RemoteException;

    /** 0 when the user's clone of the device's app is installed, below 0 when it can't be. */
    int installPackage(String packageName, int userId) throws RemoteException;

    boolean uninstallPackage(String packageName, int userId) throws RemoteException;

    /** Fills out with the user's clones and returns the version of the clone list. */
    int getInstalledPackages(int flags, int userId, ProcessListResult<PackageInfo> out) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

    boolean isPackageInstalled(String packageName, int userId) throws RemoteException;

    int getInstallType(String packageName, int userId) throws RemoteException;

    int getPackageInstallState(String packageName, int userId) throws RemoteException;

    int getPackageVuid(String packageName, int callingVuid, int userId) throws RemoteException;

    String getPackageNameByUid(int callingVuid, int uid, String defaultPackage, int userId) throws RemoteException;

    void setPackageProperty(int callingVuid, int uid, String packageName, String value, int userId) throws RemoteException;

    ActivityInfo resolveActivityInfo(int callingVuid, Intent intent, int flags, int userId) throws RemoteException;

    ServiceInfo resolveServiceInfo(int callingVuid, Intent intent, int flags, int userId) throws RemoteException;

    ProviderInfo resolveContentProvider(int callingVuid, String authority, int flags, int userId) throws RemoteException;

    ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) throws RemoteException;

    List<IntentFilter> getReceiverIntentFilters(ActivityInfo receiver, int userId) throws RemoteException;

    ActivityInfo selectProxyActivity(int callingVuid, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException;

    ActivityInfo resolveProxyActivity(ActivityInfo target, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException;

    int startActivity(Intent intent, IBinder resultTo, int requestCode, Bundle options, int userId) throws RemoteException;

    int dealPendingIntent(int type, int pid, IBinder token, Bundle info, int userId) throws RemoteException;

    RunningTaskList queryRunningTasks(RunningTaskList tasks, int userId) throws RemoteException;

    boolean finishAffinity(IBinder token, int userId) throws RemoteException;

    void onServiceDestroyed(ServiceInfo stubInfo, ServiceInfo targetInfo, int userId) throws RemoteException;

    void onPendingIntentStarted(IBinder token, int userId) throws RemoteException;

    String getCallingPackage(IBinder token, int userId) throws RemoteException;

    ComponentName getCallingActivity(IBinder token, int userId) throws RemoteException;

    int scheduleJob(int jobId, String packageName, String className, PersistableBundle extras, String processName, int userId) throws RemoteException;

    void enqueueJob(JobInfo job) throws RemoteException;

    void cancelJob(int jobId, String packageName, int userId) throws RemoteException;

    void cancelAllJobs(String packageName, int userId) throws RemoteException;

    JobInfo getPendingJob(int jobId, String packageName, int userId) throws RemoteException;

    List<JobInfo> getAllPendingJobs(String packageName, int userId) throws RemoteException;

    boolean interceptNotification(String packageName, int id, String tag, Notification notification, int userId) throws RemoteException;

    int getNotificationState(String packageName, int userId) throws RemoteException;

    boolean hasNotificationChannel(String channelId) throws RemoteException;

    boolean isPluginChannelId(String channelId) throws RemoteException;

    boolean isPluginGroupId(String groupId, boolean creating) throws RemoteException;

    void cancelAllNotifications(String packageName, int userId) throws RemoteException;

    ClientRecord resolveComponent(int pid, String packageName, int id, String tag, int flags, int userId, int count) throws RemoteException;

    ClientRecord resolveComponentForUser(int pid, String packageName, int id, String tag, int userId) throws RemoteException;

    void clearPackageData(int pid, String packageName, int userId) throws RemoteException;

    String getString(String key) throws RemoteException;

    void putString(String key, String value) throws RemoteException;

    int getInt(String key, int defaultValue) throws RemoteException;

    void putInt(String key, int value) throws RemoteException;

    int getState() throws RemoteException;

    IBinder getServiceRegistry() throws RemoteException;

    /** Hands the server the launch screen's IActivityCallback for the user's clone activity of that class. */
    void setActivityCallback(String className, IBinder callback, int userId) throws RemoteException;

    /** A clone (callerPackage) set the badge count of the user's copy of packageName. */
    void updateBadgeCount(String callerPackage, String packageName, String className, int count, int userId) throws RemoteException;

    /** The user's clones whose application runs in a stub process. */
    List<String> getRunningPackages(int userId) throws RemoteException;

    /** Asks the processes of the user's clone to end; the number of its processes asked. */
    int killPackageProcesses(String packageName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IPluginManager {
        private static final ClassLoader LOADER = IPluginManager.class.getClassLoader();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPluginManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPluginManager) {
                return (IPluginManager) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_notifyApplicationAttached || code > TRANSACTION_killPackageProcesses) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Object[] a = new Object[data.readInt()];
            for (int i = 0; i < a.length; i++) {
                a[i] = data.readValue(LOADER);
            }
            Object result = null;
            switch (code) {
                case TRANSACTION_notifyApplicationAttached:
                    notifyApplicationAttached((String) a[0], (String) a[1], (Integer) a[2], (String) a[3], (IBinder) a[4]);
                    break;
                case TRANSACTION_installPackage:
                    result = installPackage((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_uninstallPackage:
                    result = uninstallPackage((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getInstalledPackages:
                    // The list goes back as an out value after the result, as AIDL does.
                    ProcessListResult<PackageInfo> out = (ProcessListResult<PackageInfo>) a[2];
                    result = getInstalledPackages((Integer) a[0], (Integer) a[1], out);
                    reply.writeNoException();
                    reply.writeValue(result);
                    reply.writeValue(out);
                    return true;
                case TRANSACTION_getPackageInfo:
                    result = getPackageInfo((String) a[0], (Integer) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_getApplicationInfo:
                    result = getApplicationInfo((String) a[0], (Integer) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_isPackageInstalled:
                    result = isPackageInstalled((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getInstallType:
                    result = getInstallType((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getPackageInstallState:
                    result = getPackageInstallState((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getPackageVuid:
                    result = getPackageVuid((String) a[0], (Integer) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_getPackageNameByUid:
                    result = getPackageNameByUid((Integer) a[0], (Integer) a[1], (String) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_setPackageProperty:
                    setPackageProperty((Integer) a[0], (Integer) a[1], (String) a[2], (String) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_resolveActivityInfo:
                    result = resolveActivityInfo((Integer) a[0], (Intent) a[1], (Integer) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_resolveServiceInfo:
                    result = resolveServiceInfo((Integer) a[0], (Intent) a[1], (Integer) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_resolveContentProvider:
                    result = resolveContentProvider((Integer) a[0], (String) a[1], (Integer) a[2], (Integer) a[3]);
                    break;
                case TRANSACTION_getServiceInfo:
                    result = getServiceInfo((ComponentName) a[0], (Integer) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_getReceiverIntentFilters:
                    result = getReceiverIntentFilters((ActivityInfo) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_selectProxyActivity:
                    result = selectProxyActivity((Integer) a[0], (Intent) a[1], (IBinder) a[2], (Integer) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_resolveProxyActivity:
                    result = resolveProxyActivity((ActivityInfo) a[0], (Intent) a[1], (IBinder) a[2], (Integer) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_startActivity:
                    result = startActivity((Intent) a[0], (IBinder) a[1], (Integer) a[2], (Bundle) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_dealPendingIntent:
                    result = dealPendingIntent((Integer) a[0], (Integer) a[1], (IBinder) a[2], (Bundle) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_queryRunningTasks:
                    result = queryRunningTasks((RunningTaskList) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_finishAffinity:
                    result = finishAffinity((IBinder) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_onServiceDestroyed:
                    onServiceDestroyed((ServiceInfo) a[0], (ServiceInfo) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_onPendingIntentStarted:
                    onPendingIntentStarted((IBinder) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getCallingPackage:
                    result = getCallingPackage((IBinder) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getCallingActivity:
                    result = getCallingActivity((IBinder) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_scheduleJob:
                    result = scheduleJob((Integer) a[0], (String) a[1], (String) a[2], (PersistableBundle) a[3], (String) a[4], (Integer) a[5]);
                    break;
                case TRANSACTION_enqueueJob:
                    enqueueJob((JobInfo) a[0]);
                    break;
                case TRANSACTION_cancelJob:
                    cancelJob((Integer) a[0], (String) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_cancelAllJobs:
                    cancelAllJobs((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getPendingJob:
                    result = getPendingJob((Integer) a[0], (String) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_getAllPendingJobs:
                    result = getAllPendingJobs((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_interceptNotification:
                    result = interceptNotification((String) a[0], (Integer) a[1], (String) a[2], (Notification) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_getNotificationState:
                    result = getNotificationState((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_hasNotificationChannel:
                    result = hasNotificationChannel((String) a[0]);
                    break;
                case TRANSACTION_isPluginChannelId:
                    result = isPluginChannelId((String) a[0]);
                    break;
                case TRANSACTION_isPluginGroupId:
                    result = isPluginGroupId((String) a[0], (Boolean) a[1]);
                    break;
                case TRANSACTION_cancelAllNotifications:
                    cancelAllNotifications((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_resolveComponent:
                    result = resolveComponent((Integer) a[0], (String) a[1], (Integer) a[2], (String) a[3], (Integer) a[4], (Integer) a[5], (Integer) a[6]);
                    break;
                case TRANSACTION_resolveComponentForUser:
                    result = resolveComponentForUser((Integer) a[0], (String) a[1], (Integer) a[2], (String) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_clearPackageData:
                    clearPackageData((Integer) a[0], (String) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_getString:
                    result = getString((String) a[0]);
                    break;
                case TRANSACTION_putString:
                    putString((String) a[0], (String) a[1]);
                    break;
                case TRANSACTION_getInt:
                    result = getInt((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_putInt:
                    putInt((String) a[0], (Integer) a[1]);
                    break;
                case TRANSACTION_getState:
                    result = getState();
                    break;
                case TRANSACTION_updateBadgeCount:
                    updateBadgeCount((String) a[0], (String) a[1], (String) a[2], (Integer) a[3], (Integer) a[4]);
                    break;
                case TRANSACTION_setActivityCallback:
                    setActivityCallback((String) a[0], (IBinder) a[1], (Integer) a[2]);
                    break;
                case TRANSACTION_getRunningPackages:
                    result = getRunningPackages((Integer) a[0]);
                    break;
                case TRANSACTION_killPackageProcesses:
                    result = killPackageProcesses((String) a[0], (Integer) a[1]);
                    break;
                default:
                    result = getServiceRegistry();
                    break;
            }
            reply.writeNoException();
            reply.writeValue(result);
            return true;
        }

        public static class Proxy implements IPluginManager {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one call and returns the reply, its exception already read and its result
             * next to read; the caller recycles it.
             */
            private Parcel transact(int code, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(args.length);
                    for (Object arg : args) {
                        data.writeValue(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @SuppressWarnings("unchecked")
            private <T> T call(int code, Object... args) throws RemoteException {
                Parcel reply = transact(code, args);
                try {
                    return (T) reply.readValue(LOADER);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void notifyApplicationAttached(String packageName, String processPackageName, int userId, String stubProcessName, IBinder client) throws RemoteException {
                call(TRANSACTION_notifyApplicationAttached, packageName, processPackageName, userId, stubProcessName, client);
            }

            @Override
            public int installPackage(String packageName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_installPackage, packageName, userId);
            }

            @Override
            public boolean uninstallPackage(String packageName, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_uninstallPackage, packageName, userId);
            }

            @Override
            @SuppressWarnings("unchecked")
            public int getInstalledPackages(int flags, int userId, ProcessListResult<PackageInfo> out) throws RemoteException {
                Parcel reply = transact(TRANSACTION_getInstalledPackages, flags, userId, out);
                try {
                    int version = (Integer) reply.readValue(LOADER);
                    ProcessListResult<PackageInfo> filled = (ProcessListResult<PackageInfo>) reply.readValue(LOADER);
                    out.value.clear();
                    out.value.addAll(filled.value);
                    return version;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
                return call(TRANSACTION_getPackageInfo, packageName, flags, userId);
            }

            @Override
            public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
                return call(TRANSACTION_getApplicationInfo, packageName, flags, userId);
            }

            @Override
            public boolean isPackageInstalled(String packageName, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_isPackageInstalled, packageName, userId);
            }

            @Override
            public int getInstallType(String packageName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_getInstallType, packageName, userId);
            }

            @Override
            public int getPackageInstallState(String packageName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_getPackageInstallState, packageName, userId);
            }

            @Override
            public int getPackageVuid(String packageName, int callingVuid, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_getPackageVuid, packageName, callingVuid, userId);
            }

            @Override
            public String getPackageNameByUid(int callingVuid, int uid, String defaultPackage, int userId) throws RemoteException {
                return call(TRANSACTION_getPackageNameByUid, callingVuid, uid, defaultPackage, userId);
            }

            @Override
            public void setPackageProperty(int callingVuid, int uid, String packageName, String value, int userId) throws RemoteException {
                call(TRANSACTION_setPackageProperty, callingVuid, uid, packageName, value, userId);
            }

            @Override
            public ActivityInfo resolveActivityInfo(int callingVuid, Intent intent, int flags, int userId) throws RemoteException {
                return call(TRANSACTION_resolveActivityInfo, callingVuid, intent, flags, userId);
            }

            @Override
            public ServiceInfo resolveServiceInfo(int callingVuid, Intent intent, int flags, int userId) throws RemoteException {
                return call(TRANSACTION_resolveServiceInfo, callingVuid, intent, flags, userId);
            }

            @Override
            public ProviderInfo resolveContentProvider(int callingVuid, String authority, int flags, int userId) throws RemoteException {
                return call(TRANSACTION_resolveContentProvider, callingVuid, authority, flags, userId);
            }

            @Override
            public ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) throws RemoteException {
                return call(TRANSACTION_getServiceInfo, component, flags, userId);
            }

            @Override
            public List<IntentFilter> getReceiverIntentFilters(ActivityInfo receiver, int userId) throws RemoteException {
                return call(TRANSACTION_getReceiverIntentFilters, receiver, userId);
            }

            @Override
            public ActivityInfo selectProxyActivity(int callingVuid, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException {
                return call(TRANSACTION_selectProxyActivity, callingVuid, intent, resultTo, requestCode, userId);
            }

            @Override
            public ActivityInfo resolveProxyActivity(ActivityInfo target, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException {
                return call(TRANSACTION_resolveProxyActivity, target, intent, resultTo, requestCode, userId);
            }

            @Override
            public int startActivity(Intent intent, IBinder resultTo, int requestCode, Bundle options, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_startActivity, intent, resultTo, requestCode, options, userId);
            }

            @Override
            public int dealPendingIntent(int type, int pid, IBinder token, Bundle info, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_dealPendingIntent, type, pid, token, info, userId);
            }

            @Override
            public RunningTaskList queryRunningTasks(RunningTaskList tasks, int userId) throws RemoteException {
                return call(TRANSACTION_queryRunningTasks, tasks, userId);
            }

            @Override
            public boolean finishAffinity(IBinder token, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_finishAffinity, token, userId);
            }

            @Override
            public void onServiceDestroyed(ServiceInfo stubInfo, ServiceInfo targetInfo, int userId) throws RemoteException {
                call(TRANSACTION_onServiceDestroyed, stubInfo, targetInfo, userId);
            }

            @Override
            public void onPendingIntentStarted(IBinder token, int userId) throws RemoteException {
                call(TRANSACTION_onPendingIntentStarted, token, userId);
            }

            @Override
            public String getCallingPackage(IBinder token, int userId) throws RemoteException {
                return call(TRANSACTION_getCallingPackage, token, userId);
            }

            @Override
            public ComponentName getCallingActivity(IBinder token, int userId) throws RemoteException {
                return call(TRANSACTION_getCallingActivity, token, userId);
            }

            @Override
            public int scheduleJob(int jobId, String packageName, String className, PersistableBundle extras, String processName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_scheduleJob, jobId, packageName, className, extras, processName, userId);
            }

            @Override
            public void enqueueJob(JobInfo job) throws RemoteException {
                call(TRANSACTION_enqueueJob, job);
            }

            @Override
            public void cancelJob(int jobId, String packageName, int userId) throws RemoteException {
                call(TRANSACTION_cancelJob, jobId, packageName, userId);
            }

            @Override
            public void cancelAllJobs(String packageName, int userId) throws RemoteException {
                call(TRANSACTION_cancelAllJobs, packageName, userId);
            }

            @Override
            public JobInfo getPendingJob(int jobId, String packageName, int userId) throws RemoteException {
                return call(TRANSACTION_getPendingJob, jobId, packageName, userId);
            }

            @Override
            public List<JobInfo> getAllPendingJobs(String packageName, int userId) throws RemoteException {
                return call(TRANSACTION_getAllPendingJobs, packageName, userId);
            }

            @Override
            public boolean interceptNotification(String packageName, int id, String tag, Notification notification, int userId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_interceptNotification, packageName, id, tag, notification, userId);
            }

            @Override
            public int getNotificationState(String packageName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_getNotificationState, packageName, userId);
            }

            @Override
            public boolean hasNotificationChannel(String channelId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_hasNotificationChannel, channelId);
            }

            @Override
            public boolean isPluginChannelId(String channelId) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_isPluginChannelId, channelId);
            }

            @Override
            public boolean isPluginGroupId(String groupId, boolean creating) throws RemoteException {
                return this.<Boolean>call(TRANSACTION_isPluginGroupId, groupId, creating);
            }

            @Override
            public void cancelAllNotifications(String packageName, int userId) throws RemoteException {
                call(TRANSACTION_cancelAllNotifications, packageName, userId);
            }

            @Override
            public ClientRecord resolveComponent(int pid, String packageName, int id, String tag, int flags, int userId, int count) throws RemoteException {
                return call(TRANSACTION_resolveComponent, pid, packageName, id, tag, flags, userId, count);
            }

            @Override
            public ClientRecord resolveComponentForUser(int pid, String packageName, int id, String tag, int userId) throws RemoteException {
                return call(TRANSACTION_resolveComponentForUser, pid, packageName, id, tag, userId);
            }

            @Override
            public void clearPackageData(int pid, String packageName, int userId) throws RemoteException {
                call(TRANSACTION_clearPackageData, pid, packageName, userId);
            }

            @Override
            public String getString(String key) throws RemoteException {
                return call(TRANSACTION_getString, key);
            }

            @Override
            public void putString(String key, String value) throws RemoteException {
                call(TRANSACTION_putString, key, value);
            }

            @Override
            public int getInt(String key, int defaultValue) throws RemoteException {
                return this.<Integer>call(TRANSACTION_getInt, key, defaultValue);
            }

            @Override
            public void putInt(String key, int value) throws RemoteException {
                call(TRANSACTION_putInt, key, value);
            }

            @Override
            public int getState() throws RemoteException {
                return this.<Integer>call(TRANSACTION_getState);
            }

            @Override
            public IBinder getServiceRegistry() throws RemoteException {
                return call(TRANSACTION_getServiceRegistry);
            }

            @Override
            public void setActivityCallback(String className, IBinder callback, int userId) throws RemoteException {
                call(TRANSACTION_setActivityCallback, className, callback, userId);
            }

            @Override
            public void updateBadgeCount(String callerPackage, String packageName, String className, int count, int userId) throws RemoteException {
                call(TRANSACTION_updateBadgeCount, callerPackage, packageName, className, count, userId);
            }

            @Override
            public List<String> getRunningPackages(int userId) throws RemoteException {
                return call(TRANSACTION_getRunningPackages, userId);
            }

            @Override
            public int killPackageProcesses(String packageName, int userId) throws RemoteException {
                return this.<Integer>call(TRANSACTION_killPackageProcesses, packageName, userId);
            }
        }
    }
}
