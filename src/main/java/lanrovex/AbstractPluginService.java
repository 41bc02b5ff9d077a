/*
 * Declares the operations a plugin host must provide for components, processes, tokens, intents
 * and per-user packages, while implementing one concrete part itself: per-user lists of
 * application callbacks. registerCallback stores each callback together with a ProcessDeathInfo
 * cookie that describes the registrant. When that callback's binder dies, UserCallbackList hands
 * the cookie to onProcessDied, which only logs by default. Most lifecycle hooks such as
 * onActivityCreated or onServiceChanged are empty, so a subclass overrides only the ones it needs.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPluginService {
    public static final String TAG = "n";
    public final Context context;
    /**
     * Stays null until attachPackageManager is called.
     */
    public com.dralerio.droidplugin.pm.PluginManagerService packageManager;
    /**
     * Keyed by the userId passed to registerCallback and unregisterCallback, not by an app uid.
     * Entries are created lazily and are never removed here.
     */
    public final HashMap<Integer, RemoteCallbackList<com.dralerio.droidplugin.pm.IApplicationCallback>> callbackLists = new HashMap<>();

    public AbstractPluginService(Context context) {
        this.context = context;
    }

    /**
     * Only stores the manager. The boolean argument is not read.
     */
    public void attachPackageManager(com.dralerio.droidplugin.pm.PluginManagerService packageManager, boolean ignore) {
        this.packageManager = packageManager;
    }

    public abstract ComponentName[] getComponents(String packageName, int userId);

    public abstract ServiceInfo selectService(int callingPid, int callingUid, ServiceInfo serviceInfo, int userId);

    public abstract ServiceInfo getServiceInfo(int callingPid, int callingUid, com.dralerio.droidplugin.pm.ComponentKey componentName, int userId);

    public abstract ActivityInfo getActivityInfo(com.dralerio.droidplugin.pm.ComponentKey activityName, int userId) throws RemoteException;

    public abstract ProviderInfo getProviderInfo(int callingPid, int callingUid, com.dralerio.droidplugin.pm.ComponentKey providerName, int userId);

    public abstract int resolveIntentForProcess(int pid, Intent intent, IBinder resultTo, String resolvedType, List<ResolveInfo> riList, Bundle extras, String[] permissions, boolean ordered, int userId);

    public abstract List<String> getPackagesForUid(int pid, int uid);

    public abstract ClientRecord queryRecord(int pid, String processName, int uid, String componentName, int userId);

    public abstract RunningTaskList queryTask(RunningTaskList holder, int userId);

    public abstract ClientRecord obtainRecord(int pid, String processName, int uid, String flags, int userId, int i, int i2);

    public abstract int queryProcessState(int uid);

    public abstract boolean removePackages(Set<String> pkgSet, int userId);

    public abstract int dealPendingIntent(int pid, int uid, IBinder token, Bundle extras, int userId);

    public abstract int prepareActivityStart(Intent intent, ActivityInfo activityInfo, int pid, int uid, int userId);

    public abstract int startActivityWithCallback(Intent intent, ActivityInfo activityInfo, IBinder resultTo, int requestCode, Bundle options, IActivityCallback callback, int userId);

    public abstract com.dralerio.droidplugin.client.IDockerClient getProcessRecord(String procName, int pid, int uid, String packageName);

    public abstract void notifyIntent(Intent intent, String packageName, int userId);

    public abstract void scheduleLaunch(int pid, int uid, String processName, String packageName, String callbackPkg, IBinder token, int userId, int flags);

    public abstract int startServiceRequest(com.dralerio.droidplugin.client.IDockerClient client, com.dralerio.droidplugin.pm.ComponentKey serviceName, String processName, int uid);

    public abstract boolean canHandleIntent(Intent intent, com.dralerio.droidplugin.pm.ComponentKey componentName, int callingUid, int userId);

    public abstract void registerToken(IBinder token, int userId, String receiverName, int flags);

    public abstract void bindPackageToken(String packageName, String activityName, IBinder token, int userId);

    public abstract void setTokenState(IBinder token, boolean finishing, int userId);

    public abstract void attachClient(com.dralerio.droidplugin.client.IDockerClient client, com.dralerio.droidplugin.pm.ComponentKey serviceName, IBinder token, int userId);

    public abstract void attachComponent(com.dralerio.droidplugin.client.IDockerClient client, com.dralerio.droidplugin.pm.ComponentKey componentName, IBinder token, ComponentName name, int userId);

    public abstract void setActivityCallback(String packageName, IActivityCallback client, int userId);

    public abstract void removeReceivers(int pid, String packageName, int userId);

    public abstract String getTokenPackage(IBinder token, int userId);

    public abstract int getTokenUid(IBinder token, int userId);

    public abstract ComponentName getTokenComponent(IBinder token, int userId);

    public abstract boolean setEnabled(int pid, boolean enabled);

    public abstract boolean hasPackages(Set<String> pkgSet, int userId);

    public abstract int getPackageState(String packageName, int userId);

    public abstract int killPackageProcesses(String packageName, int userId);

    public abstract void releaseToken(IBinder token, int userId);

    public abstract com.dralerio.droidplugin.client.IDockerClient getClient(String callbackPkg, int userId);

    public abstract String getTopPackage(int pid);

    public abstract String getTokenName(IBinder token, int userId);

    public abstract ActivityInfo selectActivity(int pid, int uid, ActivityInfo info, Intent intent, IBinder token, int i, int userId);

    public abstract List<Integer> getAllUids();

    public abstract Map<String, List<Integer>> getProcessMap(int userId);

    /**
     * Runs after a callback registered through registerCallback loses its binder, with the cookie
     * recorded at registration. Subclasses can override it to release that process's state.
     */
    public void onProcessDied(ProcessDeathInfo deathInfo) {
        Log.i(TAG, "onProcessDied,pid=%s,uid=%s", deathInfo.pid, deathInfo.uid);
    }

    public abstract void onActivityRedirect(int pid, int uid, ActivityInfo srcInfo, ActivityInfo dstInfo, Intent intent, int userId);

    public abstract boolean checkActivityPermission(ActivityInfo activityInfo, int pid, int uid, int userId);

    public void onActivityChanged(int pid, int uid, ActivityInfo targetInfo, ActivityInfo modInfo, IBinder token, int userId) {
    }

    public void onActivityCreated(int pid, int uid, ActivityInfo targetInfo, ActivityInfo modInfo, IBinder token, int userId, int flags) {
    }

    public void onActivityFirstFrame(int pid, int uid, ActivityInfo request, int userId) {
    }

    public abstract boolean checkIntentToken(IBinder token, int pid, Intent intent, int flags);

    public abstract boolean isTokenValid(IBinder token, int userId);

    public abstract Intent findReceiverIntent(int pid, String action, IntentFilter filter, IBinder token, String pkg1, String pkg2, String permission, int userId);

    /**
     * Returns the same list on every call with the same key, so unregisterCallback reaches the
     * list that registerCallback filled. Calling it with a new key creates and stores an empty
     * list, even on an unregister.
     */
    private RemoteCallbackList<com.dralerio.droidplugin.pm.IApplicationCallback> getCallbackList(int uid) {
        RemoteCallbackList<com.dralerio.droidplugin.pm.IApplicationCallback> lists = callbackLists.get(uid);
        if (lists == null) {
            lists = new UserCallbackList(uid);
            callbackLists.put(uid, lists);
        }
        return lists;
    }

    public void onProviderChanged(int pid, int uid, ProviderInfo srcInfo, ProviderInfo dstInfo, int userId) {
    }

    public void onServiceChanged(int pid, int uid, ServiceInfo srcInfo, ServiceInfo dstInfo, int userId) {
    }

    public void onActivityResumed(int pid, int uid, ActivityInfo info, int userId) {
    }

    public void removeActivityCallback(int pid, int uid, IActivityCallback client, int userId) {
    }

    public boolean registerCallback(int callerUid, int pid, int uid, com.dralerio.droidplugin.pm.IApplicationCallback callback, IBinder token, int userId) {
        // Per RemoteCallbackList, register returns false once the list has been killed. The cookie
        // built here is what UserCallbackList receives if the callback's process dies.
        return getCallbackList(userId).register(callback, new ProcessDeathInfo(callerUid, pid, uid, token, userId));
    }

    public boolean unregisterCallback(int pid, int uid, com.dralerio.droidplugin.pm.IApplicationCallback callback, int userId) {
        // Returns false when the callback was never registered in this user's list.
        return getCallbackList(userId).unregister(callback);
    }

    public void onPackageEvent(int pid, int uid, String pkgName, int userId) {
    }

    public void onSettingsChanged(Map<Integer, Map<String, com.dralerio.droidplugin.pm.PackageSetting>> activityResolvers, PluginPackageParser packageParser, String packageName, int userId) {
    }

    public abstract void onRecordChanged(int pid, String processName, int uid, String component, int userId);

    public void onComponentEvent(int pid, int uid, String componentInfo, String action, int userId) {
    }

    public void onServiceEvent(int pid, int uid, String resolvedType, String intentStr, ServiceInfo serviceInfo, int userId) {
    }

    public void onSettingsRemoved(Map<Integer, Map<String, com.dralerio.droidplugin.pm.PackageSetting>> activityResolvers, PluginPackageParser packageParser, String packageName, int userId) {
    }

    public abstract int getMappedUid(int pid, int callingUid);

    public abstract void releaseUid(int callingPid, int callingUid);

    /**
     * The default returns null rather than an empty result, so callers must check for null unless
     * a subclass overrides this.
     */
    public ProcessListResult<ActivityManager.RunningAppProcessInfo> getRunningProcesses(String packageName, int userId) {
        return null;
    }

    public abstract void killAllProcesses();

    /**
     * Immutable record of who registered a callback. Its private constructor means only the
     * enclosing class creates instances, in registerCallback.
     */
    public static class ProcessDeathInfo {
        public final int callerUid;
        public final int pid;
        public final int uid;
        public final IBinder token;
        public final int userId;

        private ProcessDeathInfo(int callerUid, int pid, int uid, IBinder callerApp, int userId) {
            this.callerUid = callerUid;
            this.pid = pid;
            this.uid = uid;
            this.token = callerApp;
            this.userId = userId;
        }
    }

    /**
     * A non-static inner class, so a death notice can reach the owning service's onProcessDied. It
     * extends the raw RemoteCallbackList type, so elements are cast back to IApplicationCallback.
     */
    public class UserCallbackList extends RemoteCallbackList {
        /**
         * Holds the map key the list was created for, which is the userId from registerCallback.
         */
        public final int uid;

        public UserCallbackList(int uid) {
            this.uid = uid;
        }

        public void handleCallbackDied(com.dralerio.droidplugin.pm.IApplicationCallback callback, Object cookie) {
            // Calling the superclass's two-argument version runs the base RemoteCallbackList
            // handling, which forwards to the one-argument variant. It does not re-enter the
            // override below.
            super.onCallbackDied(callback, cookie);
            // Cookies of any other type are ignored, so the death hook fires only for
            // registrations made with a ProcessDeathInfo.
            if (cookie != null && (cookie instanceof ProcessDeathInfo)) {
                AbstractPluginService.this.onProcessDied((ProcessDeathInfo) cookie);
            }
        }

        @Override
        public void onCallbackDied(IInterface iInterface, Object cookie) {
            // The cast holds for callbacks added through registerCallback, which registers only
            // IApplicationCallback instances.
            handleCallbackDied((com.dralerio.droidplugin.pm.IApplicationCallback) iInterface, cookie);
        }
    }

}
