package com.dralerio.droidplugin.pm;

import com.dralerio.droidplugin.client.IActivityCallback;

import lanrovex.BadgeBroadcaster;

import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.app.Notification;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.Pair;

import androidx.core.content.pm.PackageInfoCompat;

import com.dralerio.droidplugin.BridgeActivity;
import com.dralerio.droidplugin.core.UserFiles;
import com.dralerio.droidplugin.service.packageinstaller.PluginPackageInstaller;
import com.dralerio.droidplugin.stub.StubJobService;
import com.dralerio.helper.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrovex.ClientRecord;
import lanrovex.JobSchedulerManager;
import lanrovex.NotificationInterceptor;
import lanrovex.PersistableInfo;
import lanrovex.PersistentStore;
import lanrovex.PluginPackageParser;
import lanrovex.PluginProcessManager;
import lanrovex.ProcessIndex;
import lanrovex.DockerIntent;
import lanrovex.ProcessListResult;
import lanrovex.RunningTaskList;
import lanrovex.ServiceRegistry;
import lanrovex.SyncStore;
import lanrovex.UserPackageKey;

/**
 * The engine's server in the core process; CoreService hands it out as its binder. It installs,
 * lists and removes the clones of apps on the device per user, answers package and component
 * queries about them, and has PluginProcessManager pick stub processes and route broadcasts. It
 * also holds the clones' jobs, persistent data, notification records and a key-value store.
 */
public class PluginManagerService extends IPluginManager.Stub {
    private static final String TAG = "PluginManagerService";
    private static final String PACKAGES = "plugin_packages";
    private static final String VALUES = "plugin_values";
    /** Virtual uids are handed out from here, one per package, shared by its clones of all users. */
    private static final int FIRST_VUID = 10000;

    public static final int INSTALL_SUCCEEDED = 0;
    /** No app of that package is installed on the device. */
    public static final int INSTALL_FAILED_NOT_ON_DEVICE = -1;
    /** The device app's APK could not be parsed. */
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    /** No clone component matches the intent. */
    public static final int START_INTENT_NOT_RESOLVED = -1;

    private static PluginManagerService sInstance;

    private final Context context;
    /** The user that each stub process was started for, by process name. */
    private final Map<String, Integer> stubProcessUsers = new HashMap<>();
    /** The clone process that each stub process was started for, by process name. */
    private final Map<String, ComponentKey> stubProcessTargets = new HashMap<>();
    /** The packages whose Application has attached in a stub process, by user. */
    private final Map<Integer, Set<String>> attachedPackages = new HashMap<>();
    /** The installed clones by user, then package. */
    private final Map<Integer, Map<String, PackageSetting>> settings = new HashMap<>();
    private final Map<String, PluginPackageParser> parsers = new HashMap<>();
    /** Changes whenever a clone is installed or removed, so clients know when to reload. */
    private int version;
    private final JobSchedulerManager jobScheduler;
    private final NotificationInterceptor notificationInterceptor = new NotificationInterceptor();
    private final PluginProcessManager processManager;

    private PluginManagerService(Context context) {
        this.context = context;
        loadSettings();
        jobScheduler = new JobSchedulerManager(context);
        new PersistentStore(ServiceRegistry.getInstance(), context);
        new SyncStore(ServiceRegistry.getInstance());
        new PluginPackageInstaller(ServiceRegistry.getInstance(), context, this);
        processManager = new PluginProcessManager(context);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManagerService(context);
            sInstance.processManager.attachPackageManager(sInstance, true);
            Log.i(TAG, "server started in %s", context.getPackageName());
        }
    }

    public static PluginManagerService getInstance() {
        return sInstance;
    }

    /**
     * Records the user that a stub process is started for, when its stub is handed out.
     */
    public synchronized void setStubProcessUser(String processName, int userId) {
        stubProcessUsers.put(processName, userId);
    }

    /**
     * The user recorded for a stub process, or -1 when none is.
     */
    public synchronized int getUserIdForProcess(String processName) {
        Integer userId = stubProcessUsers.get(processName);
        return userId != null ? userId : -1;
    }

    /**
     * Records the clone process (its package and process name) that a stub process is started
     * for, when its stub is handed out.
     */
    public synchronized void setStubProcessTarget(String processName, ComponentKey target) {
        stubProcessTargets.put(processName, target);
    }

    /**
     * The clone process recorded for a stub process, or null when none is.
     */
    public synchronized ComponentKey getTargetForProcess(String processName) {
        return stubProcessTargets.get(processName);
    }

    /**
     * A stub process's application has attached. Its stub's record takes the process's pid and
     * client, through which the server later asks it to end; the client's death reports the
     * process's end.
     */
    @Override
    public void notifyApplicationAttached(String packageName, String processPackageName, int userId, String stubProcessName, IBinder client) {
        synchronized (this) {
            Set<String> packages = attachedPackages.get(userId);
            if (packages == null) {
                packages = new HashSet<>();
                attachedPackages.put(userId, packages);
            }
            packages.add(packageName);
        }
        if (client != null && ProcessIndex.indexOf(stubProcessName) >= 0) {
            int pid = Binder.getCallingPid();
            int uid = Binder.getCallingUid();
            processManager.scheduleLaunch(pid, uid, stubProcessName, processPackageName, packageName, client, 0, userId);
            processManager.registerCallback(pid, pid, uid, IApplicationCallback.Stub.asInterface(client), client, userId);
        }
        Log.i(TAG, "application %s (%s) attached for user %d in %s", packageName, processPackageName, userId, stubProcessName);
    }

    public synchronized boolean isApplicationAttached(String packageName, int userId) {
        Set<String> packages = attachedPackages.get(userId);
        return packages != null && packages.contains(packageName);
    }

    @Override
    public synchronized List<String> getRunningPackages(int userId) {
        Set<String> packages = attachedPackages.get(userId);
        return packages != null ? new ArrayList<>(packages) : new ArrayList<String>();
    }

    @Override
    public int killPackageProcesses(String packageName, int userId) {
        return processManager.killPackageProcesses(packageName, userId);
    }

    /**
     * A clone process has died: its application is no longer attached.
     */
    public synchronized void onProcessDied(int userId, String processName, int pid) {
        Set<String> packages = attachedPackages.get(userId);
        if (packages != null) {
            packages.remove(processName);
        }
        Log.i(TAG, "process %s (pid %d) of user %d died", processName, pid, userId);
    }

    // ---- installed clones

    private SharedPreferences packagePrefs() {
        return context.getSharedPreferences(PACKAGES, Context.MODE_PRIVATE);
    }

    private void loadSettings() {
        for (Map.Entry<String, ?> entry : packagePrefs().getAll().entrySet()) {
            String key = entry.getKey();
            int slash = key.indexOf('/');
            if (slash < 0) {
                continue;
            }
            try {
                int userId = Integer.parseInt(key.substring(0, slash));
                PackageSetting setting = PackageSetting.fromJson(key.substring(slash + 1), userId, (String) entry.getValue());
                settingsOf(userId).put(setting.packageName, setting);
            } catch (Exception e) {
                Log.w(TAG, "dropped unreadable package record %s: %s", key, e);
            }
        }
    }

    private Map<String, PackageSetting> settingsOf(int userId) {
        Map<String, PackageSetting> map = settings.get(userId);
        if (map == null) {
            map = new HashMap<>();
            settings.put(userId, map);
        }
        return map;
    }

    private synchronized PackageSetting getSetting(String packageName, int userId) {
        Map<String, PackageSetting> map = settings.get(userId);
        return map != null && packageName != null ? map.get(packageName) : null;
    }

    /**
     * The package's virtual uid: the one its clones of other users have, or the next free one.
     */
    private int vuidFor(String packageName) {
        for (Map<String, PackageSetting> map : settings.values()) {
            PackageSetting other = map.get(packageName);
            if (other != null) {
                return other.vuid;
            }
        }
        SharedPreferences prefs = packagePrefs();
        int vuid = prefs.getInt("nextVuid", FIRST_VUID);
        prefs.edit().putInt("nextVuid", vuid + 1).apply();
        return vuid;
    }

    /**
     * The parser of the user's clone, made from its APK when the server has none yet; null when
     * the clone is not installed or its APK is gone.
     */
    private synchronized PluginPackageParser getParser(String packageName, int userId) {
        PackageSetting setting = getSetting(packageName, userId);
        if (setting == null) {
            return null;
        }
        String key = userId + "/" + packageName;
        PluginPackageParser parser = parsers.get(key);
        if (parser == null) {
            try {
                parser = new PluginPackageParser(context, new File(setting.apkPath), setting.installType, userId);
                parsers.put(key, parser);
            } catch (Exception e) {
                Log.e(TAG, "can't parse %s of user %d: %s", packageName, userId, e);
                return null;
            }
        }
        return parser;
    }

    private synchronized List<PluginPackageParser> getParsers(int userId) {
        List<PluginPackageParser> result = new ArrayList<>();
        Map<String, PackageSetting> map = settings.get(userId);
        if (map != null) {
            for (String packageName : new ArrayList<>(map.keySet())) {
                PluginPackageParser parser = getParser(packageName, userId);
                if (parser != null) {
                    result.add(parser);
                }
            }
        }
        return result;
    }

    /**
     * Installs the user's clone of an app installed on the device: its APK is parsed, its data
     * folder made under the host's own data folder and a virtual uid given to it. Installing it
     * again takes the device app's current APK.
     */
    @Override
    public int installPackage(String packageName, int userId) {
        PackageInfo deviceInfo;
        try {
            deviceInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "install %s: no such app on the device", packageName);
            return INSTALL_FAILED_NOT_ON_DEVICE;
        }
        PluginPackageParser parser;
        try {
            parser = new PluginPackageParser(context, deviceInfo, userId);
        } catch (Exception e) {
            Log.e(TAG, "install %s: can't parse %s: %s", packageName, deviceInfo.applicationInfo.sourceDir, e);
            return INSTALL_FAILED_INVALID_APK;
        }
        synchronized (this) {
            PackageSetting setting = getSetting(packageName, userId);
            if (setting == null) {
                setting = new PackageSetting(packageName, userId);
                setting.vuid = vuidFor(packageName);
                setting.installTime = System.currentTimeMillis();
            }
            setting.installType = PackageSetting.INSTALL_TYPE_DEVICE_APP;
            setting.apkPath = deviceInfo.applicationInfo.sourceDir;
            setting.versionCode = PackageInfoCompat.getLongVersionCode(deviceInfo);
            settingsOf(userId).put(packageName, setting);
            parsers.put(userId + "/" + packageName, parser);
            try {
                packagePrefs().edit().putString(userId + "/" + packageName, setting.toJson()).apply();
            } catch (org.json.JSONException e) {
                Log.e(TAG, "can't save %s: %s", packageName, e);
            }
            version++;
        }
        new File(UserFiles.getDataDir(context, userId, packageName)).mkdirs();
        processManager.onSettingsChanged(settings, parser, packageName, userId);
        Log.i(TAG, "installed %s for user %d", packageName, userId);
        return INSTALL_SUCCEEDED;
    }

    /**
     * Removes the user's clone: its processes are asked to end, its jobs and notifications go and
     * its data folder is deleted. False when the user has no such clone.
     */
    @Override
    public boolean uninstallPackage(String packageName, int userId) {
        PluginPackageParser parser;
        synchronized (this) {
            Map<String, PackageSetting> map = settings.get(userId);
            if (map == null || map.remove(packageName) == null) {
                return false;
            }
            parser = parsers.remove(userId + "/" + packageName);
            packagePrefs().edit().remove(userId + "/" + packageName).apply();
            Set<String> attached = attachedPackages.get(userId);
            if (attached != null) {
                attached.remove(packageName);
            }
            version++;
        }
        processManager.killPackageProcesses(packageName, userId);
        jobScheduler.removeJobsForPackage(userId, packageName);
        processManager.removeReceivers(-1, packageName, userId);
        deleteRecursively(new File(UserFiles.getUserDir(context, userId), packageName));
        processManager.onSettingsRemoved(settings, parser, packageName, userId);
        Log.i(TAG, "removed %s of user %d", packageName, userId);
        return true;
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @Override
    public int getInstalledPackages(int flags, int userId, ProcessListResult<PackageInfo> out) {
        int listed;
        List<String> packageNames;
        synchronized (this) {
            listed = version;
            Map<String, PackageSetting> map = settings.get(userId);
            packageNames = map != null ? new ArrayList<>(map.keySet()) : new ArrayList<String>();
        }
        for (String packageName : packageNames) {
            PackageInfo info = getPackageInfo(packageName, flags, userId);
            if (info != null) {
                out.value.add(info);
            }
        }
        return listed;
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        PluginPackageParser parser = getParser(packageName, userId);
        return parser != null ? parser.getPackageInfo2(flags) : null;
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        PluginPackageParser parser = getParser(packageName, userId);
        return parser != null ? parser.getApplicationInfo2(flags) : null;
    }

    @Override
    public boolean isPackageInstalled(String packageName, int userId) {
        return getSetting(packageName, userId) != null;
    }

    /**
     * How the clone was installed (PackageSetting.INSTALL_TYPE_*), 0 when it is not.
     */
    @Override
    public int getInstallType(String packageName, int userId) {
        PackageSetting setting = getSetting(packageName, userId);
        return setting != null ? setting.installType : 0;
    }

    /**
     * 0 when the clone is not installed, 2 when the device's app has changed version since, else
     * 1.
     */
    @Override
    public int getPackageInstallState(String packageName, int userId) {
        PackageSetting setting = getSetting(packageName, userId);
        if (setting == null) {
            return 0;
        }
        try {
            long deviceVersion = PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(packageName, 0));
            return deviceVersion != setting.versionCode ? 2 : 1;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    @Override
    public int getPackageVuid(String packageName, int callingVuid, int userId) {
        PackageSetting setting = getSetting(packageName, userId);
        return setting != null ? setting.vuid : -1;
    }

    /**
     * The user's clone that runs under the virtual uid, or defaultPackage when none does.
     */
    @Override
    public synchronized String getPackageNameByUid(int callingVuid, int uid, String defaultPackage, int userId) {
        Map<String, PackageSetting> map = settings.get(userId);
        if (map != null) {
            for (PackageSetting setting : map.values()) {
                if (setting.vuid == uid) {
                    return setting.packageName;
                }
            }
        }
        return defaultPackage;
    }

    /**
     * Keeps a value that a clone's process sets for the package under the uid, in the key-value
     * store.
     */
    @Override
    public void setPackageProperty(int callingVuid, int uid, String packageName, String value, int userId) {
        putString(userId + "/" + packageName + "/" + uid, value);
    }

    // ---- components

    private static boolean matches(List<IntentFilter> filters, Intent intent) {
        if (filters == null) {
            return false;
        }
        for (IntentFilter filter : filters) {
            if (filter.match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                    intent.getCategories(), TAG) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The parsers of the user's clones that an intent may reach: the one of its package when it
     * names one, else all.
     */
    private List<PluginPackageParser> candidates(Intent intent, int userId) {
        String packageName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (packageName == null) {
            return getParsers(userId);
        }
        List<PluginPackageParser> result = new ArrayList<>();
        PluginPackageParser parser = getParser(packageName, userId);
        if (parser != null) {
            result.add(parser);
        }
        return result;
    }

    /**
     * The user's clone activity that the intent starts: the one it names, or the first whose
     * filters match it; null when none does.
     */
    @Override
    public ActivityInfo resolveActivityInfo(int callingVuid, Intent intent, int flags, int userId) {
        // The host's BridgeActivity runs as an activity of the clone that GangplankActivity hands
        // a share to, in the process of the clone's first activity.
        if (intent.getComponent() != null && BridgeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            PluginPackageParser parser = getParser(intent.getComponent().getPackageName(), userId);
            if (parser == null || parser.getActivities().isEmpty()) {
                return null;
            }
            ActivityInfo first = parser.getActivities().get(0);
            // a copy: the parser may hand out the info that it keeps
            ActivityInfo bridge = new ActivityInfo(parser.getActivityInfo(new ComponentName(first.packageName, first.name), flags));
            bridge.name = BridgeActivity.class.getName();
            return bridge;
        }
        for (PluginPackageParser parser : candidates(intent, userId)) {
            for (ActivityInfo info : parser.getActivities()) {
                ComponentName component = new ComponentName(info.packageName, info.name);
                if (component.equals(intent.getComponent())
                        || (intent.getComponent() == null && matches(parser.getActivityFilters(component), intent))) {
                    return parser.getActivityInfo(component, flags);
                }
            }
        }
        return null;
    }

    @Override
    public ServiceInfo resolveServiceInfo(int callingVuid, Intent intent, int flags, int userId) {
        for (PluginPackageParser parser : candidates(intent, userId)) {
            for (ServiceInfo info : parser.getServices()) {
                ComponentName component = new ComponentName(info.packageName, info.name);
                if (component.equals(intent.getComponent())
                        || (intent.getComponent() == null && matches(parser.getServiceFilters(component), intent))) {
                    return parser.getServiceInfo(component, flags);
                }
            }
        }
        return null;
    }

    /**
     * The user's clone receivers that the broadcast reaches, of one package when packageName is
     * set.
     */
    public List<ResolveInfo> queryIntentReceivers(int callingPid, Intent intent, String packageName, int flags, int userId) {
        List<ResolveInfo> result = new ArrayList<>();
        List<PluginPackageParser> parsers = candidates(packageName != null ? new Intent(intent).setPackage(packageName) : intent, userId);
        for (PluginPackageParser parser : parsers) {
            for (ActivityInfo info : parser.getReceivers()) {
                ComponentName component = new ComponentName(info.packageName, info.name);
                List<IntentFilter> filters = parser.findReceiverFilters(info);
                if (component.equals(intent.getComponent())
                        || (intent.getComponent() == null && matches(filters, intent))) {
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.activityInfo = parser.getReceiverInfo(component, 0);
                    resolveInfo.filter = filters != null && !filters.isEmpty() ? filters.get(0) : null;
                    result.add(resolveInfo);
                }
            }
        }
        return result;
    }

    @Override
    public ProviderInfo resolveContentProvider(int callingVuid, String authority, int flags, int userId) {
        for (PluginPackageParser parser : getParsers(userId)) {
            for (ProviderInfo info : parser.getProviders()) {
                if (info.authority == null) {
                    continue;
                }
                for (String one : info.authority.split(";")) {
                    if (one.equals(authority)) {
                        return parser.getProviderInfo(new ComponentName(info.packageName, info.name), flags);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ServiceInfo getServiceInfo(ComponentName component, int flags, int userId) {
        PluginPackageParser parser = getParser(component.getPackageName(), userId);
        return parser != null ? parser.getServiceInfo(component, flags) : null;
    }

    @Override
    public List<IntentFilter> getReceiverIntentFilters(ActivityInfo receiver, int userId) {
        PluginPackageParser parser = getParser(receiver.packageName, userId);
        return parser != null ? parser.findReceiverFilters(receiver) : null;
    }

    // ---- stubs and starts

    /**
     * The stub activity that the clone activity the intent resolves to runs in; null when it
     * resolves to none.
     */
    @Override
    public ActivityInfo selectProxyActivity(int callingVuid, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException {
        ActivityInfo target = resolveActivityInfo(callingVuid, intent, 0, userId);
        if (target == null) {
            return null;
        }
        return processManager.selectActivity(Binder.getCallingPid(), Binder.getCallingUid(), target, intent, resultTo, requestCode, userId);
    }

    @Override
    public ActivityInfo resolveProxyActivity(ActivityInfo target, Intent intent, IBinder resultTo, int requestCode, int userId) throws RemoteException {
        return processManager.selectActivity(Binder.getCallingPid(), Binder.getCallingUid(), target, intent, resultTo, requestCode, userId);
    }

    /**
     * Starts the user's clone activity that the intent resolves to in a stub, as
     * PluginProcessManager does: the intent that goes out names the stub activity and carries the
     * clone's intent, activity and user.
     */
    @Override
    public int startActivity(Intent intent, IBinder resultTo, int requestCode, Bundle options, int userId) {
        ActivityInfo target = resolveActivityInfo(-1, intent, 0, userId);
        if (target == null) {
            Log.w(TAG, "start: no clone activity of user %d for %s", userId, intent);
            return START_INTENT_NOT_RESOLVED;
        }
        return processManager.startActivityWithCallback(intent, target, resultTo, requestCode, options, null, userId);
    }

    /** Keeps the copy's badge count and tells the main screen (BadgeBroadcaster). */
    @Override
    public void updateBadgeCount(String callerPackage, String packageName, String className, int count, int userId) {
        new BadgeBroadcaster(context).updateBadge(callerPackage, packageName, className, count, userId);
    }

    @Override
    public void setActivityCallback(String className, IBinder callback, int userId) {
        processManager.setActivityCallback(className, IActivityCallback.Stub.asInterface(callback), userId);
    }

    @Override
    public int dealPendingIntent(int type, int pid, IBinder token, Bundle info, int userId) {
        return processManager.dealPendingIntent(type, pid, token, info, userId);
    }

    @Override
    public RunningTaskList queryRunningTasks(RunningTaskList tasks, int userId) {
        return processManager.queryTask(tasks, userId);
    }

    @Override
    public boolean finishAffinity(IBinder token, int userId) {
        return processManager.isTokenValid(token, userId);
    }

    @Override
    public void onServiceDestroyed(ServiceInfo stubInfo, ServiceInfo targetInfo, int userId) {
        processManager.onServiceChanged(Binder.getCallingPid(), Binder.getCallingUid(), stubInfo, targetInfo, userId);
    }

    @Override
    public void onPendingIntentStarted(IBinder token, int userId) {
        processManager.releaseToken(token, userId);
    }

    @Override
    public String getCallingPackage(IBinder token, int userId) {
        return processManager.getTokenPackage(token, userId);
    }

    @Override
    public ComponentName getCallingActivity(IBinder token, int userId) {
        return processManager.getTokenComponent(token, userId);
    }

    // ---- broadcasts

    /**
     * Routes a broadcast to the user's clone receivers that take it.
     */
    public void sendBroadcast(int uid, Intent intent, int userId) {
        processManager.resolveIntentForProcess(uid, intent, null, intent.getPackage(), null, null, null, false, userId);
    }

    // ---- jobs

    @Override
    public int scheduleJob(int jobId, String packageName, String className, PersistableBundle extras, String processName, int userId) {
        return jobScheduler.scheduleJob(jobId, packageName, className, extras, processName, userId);
    }

    /**
     * What runs the clone's job that the host scheduled under that id: an intent to the stub
     * service of a process for the clone, with the job's own id, service class, extras and user;
     * null when no clone's job has that id.
     */
    public Intent getJobIntent(int hostJobId) {
        Pair<UserPackageKey, PersistableInfo> job = jobScheduler.findJobByJobId(hostJobId);
        ServiceInfo service = job == null ? null
                : getServiceInfo(new ComponentName(job.first.packageName, job.second.packageName), 0, job.first.userId);
        if (service == null) {
            return null;
        }
        ServiceInfo stub = processManager.getServiceInfo(Binder.getCallingPid(), Binder.getCallingUid(), new ComponentKey(service), job.first.userId);
        return new Intent(StubJobService.ACTION_RUN_JOB).setClassName(stub.packageName, stub.name)
                .putExtra("job_id", job.first.uid).putExtra("job_service", service.name)
                .putExtra("job_extras", job.second.persistedExtras).putExtra("user_id", job.first.userId);
    }

    /**
     * What starts the user's clone service that the intent names: the start of the stub service of
     * a process for the clone, carrying the clone's intent and service (DockerIntent's service
     * intent); null when no clone service of the user takes it.
     */
    public Intent getServiceIntent(Intent intent, int userId) {
        ServiceInfo service = resolveServiceInfo(-1, intent, 0, userId);
        if (service == null) {
            return null;
        }
        ServiceInfo stub = processManager.getServiceInfo(Binder.getCallingPid(), Binder.getCallingUid(), new ComponentKey(service), userId);
        return DockerIntent.buildServiceIntent(new ComponentName(stub.packageName, stub.name), intent, service,
                getPackageVuid(service.packageName, -1, userId));
    }

    @Override
    public void enqueueJob(JobInfo job) {
        jobScheduler.scheduleJobInfo(job);
    }

    @Override
    public void cancelJob(int jobId, String packageName, int userId) {
        jobScheduler.cancelJob(jobId, packageName, userId);
    }

    @Override
    public void cancelAllJobs(String packageName, int userId) {
        jobScheduler.cancelAllJobs(packageName, userId);
    }

    @Override
    public JobInfo getPendingJob(int jobId, String packageName, int userId) {
        return jobScheduler.getPendingJob(jobId, packageName, userId);
    }

    @Override
    public List<JobInfo> getAllPendingJobs(String packageName, int userId) {
        return jobScheduler.getPendingJobsForPackage(packageName, userId);
    }

    // ---- notifications

    @Override
    public boolean interceptNotification(String packageName, int id, String tag, Notification notification, int userId) {
        return notificationInterceptor.intercept(packageName, id, tag, notification);
    }

    @Override
    public int getNotificationState(String packageName, int userId) {
        return processManager.getPackageState(packageName, userId);
    }

    /**
     * Whether the host itself has a notification channel of that id.
     */
    @Override
    public boolean hasNotificationChannel(String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getNotificationChannel(channelId) != null;
    }

    /**
     * Whether the id is one the engine gave a clone's channel: "<package>_<id>" of an installed
     * clone.
     */
    @Override
    public synchronized boolean isPluginChannelId(String channelId) {
        for (Map<String, PackageSetting> map : settings.values()) {
            for (String packageName : map.keySet()) {
                if (channelId.startsWith(packageName + "_")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPluginGroupId(String groupId, boolean creating) {
        return isPluginChannelId(groupId);
    }

    @Override
    public void cancelAllNotifications(String packageName, int userId) {
        processManager.removeReceivers(-1, packageName, userId);
    }

    @Override
    public ClientRecord resolveComponent(int pid, String packageName, int id, String tag, int flags, int userId, int count) {
        return processManager.obtainRecord(pid, packageName, id, tag, flags, userId, count);
    }

    @Override
    public ClientRecord resolveComponentForUser(int pid, String packageName, int id, String tag, int userId) {
        return processManager.queryRecord(pid, packageName, id, tag, userId);
    }

    @Override
    public void clearPackageData(int pid, String packageName, int userId) {
        processManager.removeReceivers(pid, packageName, userId);
    }

    // ---- key-value store

    private SharedPreferences values() {
        return context.getSharedPreferences(VALUES, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        return values().getString(key, null);
    }

    @Override
    public void putString(String key, String value) {
        values().edit().putString(key, value).apply();
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return values().getInt(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        values().edit().putInt(key, value).apply();
    }

    /**
     * 1 once the server has started.
     */
    @Override
    public int getState() {
        return sInstance == this ? 1 : 0;
    }

    @Override
    public IBinder getServiceRegistry() {
        return ServiceRegistry.getInstance();
    }
}
