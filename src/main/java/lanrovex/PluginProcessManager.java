/*
 * Allocates stub processes to plugin components and keeps, per user id, registries of running
 * plugin processes, activity stacks, receivers, broadcasts, activity callbacks and pending launch
 * attempts. Requests for a provider, service, receiver or activity slot first make room by
 * shutting down other plugin processes when few stubs are free, then pick a stub and record it in
 * that user's PluginRegistry. Lifecycle reports from plugin processes (launch, activity created or
 * destroyed, application created, process death) update those registries and fan out to the
 * binders held in callbackMap. Slower work, such as starting the stub activity or shutting
 * processes down, is posted to ProcessHandler and runs on its looper or on new threads.
 * selectActivity reads window attribute indices that attachPackageManager loads.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.Binder;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.helper.Log;
import com.qihoo.lanrovex.report.MSReporter;

import app.core.StringHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 插件进程管理类，负责为插件分配 stub 进程，并管理各用户的进程、Activity 栈与广播记录
 */
public class PluginProcessManager extends AbstractPluginService {

    /**
     * Orders process infos by ascending importance value, so lower values sort first; equal
     * importance compares as 0.
     */
    private static final Comparator<ActivityManager.RunningAppProcessInfo> IMPORTANCE_COMPARATOR = new Comparator<ActivityManager.RunningAppProcessInfo>() {
        @Override
        public int compare(ActivityManager.RunningAppProcessInfo a, ActivityManager.RunningAppProcessInfo b) {
            if (a.importance == b.importance) {
                return 0;
            }
            return a.importance > b.importance ? 1 : -1;
        }
    };

    /**
     * 插件进程标识的Tag
     */
    private static final String TAG = "p";

    /**
     * Created on the first call to scheduleGuardTimer and reused for every guard task scheduled
     * afterwards.
     */
    private Timer guardTimer;

    /**
     * 获取插件进程管理器Tag
     *
     * @return 插件进程管理器Tag
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Each map below is keyed by user id and filled lazily by its synchronized getter, so an entry
     * exists once any call has asked for that user; this one holds the per-user stub allocators.
     */
    private final HashMap<Integer, StubManager> providerRegistries = new HashMap<Integer, StubManager>();
    /**
     * Per-user records of live plugin processes; its key set is what countProcesses,
     * killAllProcesses, getAllUids and killProcessesExcept walk over.
     */
    private final HashMap<Integer, PluginRegistry> processRegistries = new HashMap<Integer, PluginRegistry>();
    private final HashMap<Integer, ActivityStack> activityRegistries = new HashMap<Integer, ActivityStack>();
    private final HashMap<Integer, BroadcastCenter> serviceRegistries = new HashMap<Integer, BroadcastCenter>();
    /**
     * User id to a map from activity or class name to callback binder; every access in this class
     * synchronizes on callbackMap itself rather than on the manager.
     */
    private final HashMap<Integer, Map<String, IBinder>> callbackMap = new HashMap<Integer, Map<String, IBinder>>();
    private final HashMap<Integer, ReceiverRegistry> receiverRegistries = new HashMap<Integer, ReceiverRegistry>();
    /**
     * Starts issued through selectActivity and not yet cleared by onActivityCreated or
     * onActivityRedirect; entries older than five minutes are reported as failures at the user's
     * next launch attempt.
     */
    private final HashMap<Integer, List<LaunchRecord>> launchRecords = new HashMap<Integer, List<LaunchRecord>>();
    /**
     * Built in the constructor with Handler's no-argument constructor, so it is bound to the
     * looper of the thread that creates the manager; ProcessHandler dispatches every message code.
     */
    private final Handler handler = new ProcessHandler();
    /**
     * Used only as a monitor that serialises stub selection in the get*Info methods and
     * selectActivity; its boolean value is never read or changed here.
     */
    private final AtomicBoolean lock = new AtomicBoolean(false);

    // for attr measure
    private int[] themeAttrs;
    /**
     * Indices into the TypedArray that ThemeCache returns for themeAttrs; loadWindowAttributes
     * sets all four fields together and selectActivity reads them.
     */
    private int windowIsTranslucentIndex;
    private int windowIsFloatingIndex;
    private int windowShowWallpaperIndex;

    public PluginProcessManager(Context context) {
        super(context);
    }

    /**
     * Returns the user's receiver registry, creating and caching it on first use; synchronization
     * stops two threads from creating two registries for one user, and the other registry getters
     * follow the same pattern.
     */
    private synchronized ReceiverRegistry getReceiverRegistry(int uid) {
        ReceiverRegistry receiverRegistry = receiverRegistries.get(uid);
        if (receiverRegistry == null) {
            receiverRegistry = new ReceiverRegistry(context, uid);
            receiverRegistries.put(uid, receiverRegistry);
        }
        return receiverRegistry;
    }

    /**
     * Fetches the Window styleable array and three attribute indices through InternalR;
     * attachPackageManager is the caller shown, and selectActivity relies on the values being set.
     */
    private void loadWindowAttributes() {
        themeAttrs = InternalR.styleable.Window.get();
        windowIsTranslucentIndex = InternalR.styleable.Window_windowIsTranslucent.get();
        windowIsFloatingIndex = InternalR.styleable.Window_windowIsFloating.get();
        windowShowWallpaperIndex = InternalR.styleable.Window_windowShowWallpaper.get();
    }


    /**
     * Creates and initialises the user's PluginRegistry on first use; most methods reach process
     * records only through this getter.
     */
    private synchronized PluginRegistry getProcessRegistry(int uid) {
        PluginRegistry pluginRegistry = processRegistries.get(uid);
        if (pluginRegistry == null) {
            pluginRegistry = new PluginRegistry().init(context, uid);
            processRegistries.put(uid, pluginRegistry);
        }
        return pluginRegistry;
    }

    /**
     * Returns the user's StubManager, which every stub selection in this class goes through.
     */
    private synchronized StubManager getProviderRegistry(int uid) {
        StubManager stubManager = providerRegistries.get(uid);
        if (stubManager == null) {
            stubManager = new StubManager().init(context, uid);
            providerRegistries.put(uid, stubManager);
        }
        return stubManager;
    }

    /**
     * Builds the activity stack on top of the same user's PluginRegistry, creating that registry
     * first if needed; the nested synchronized call re-enters the monitor already held.
     */
    private synchronized ActivityStack getActivityRegistry(int uid) {
        ActivityStack activityRegistry = activityRegistries.get(uid);
        if (activityRegistry == null) {
            PluginRegistry pluginRegistry = getProcessRegistry(uid);
            activityRegistry = new ActivityStack(pluginRegistry, context, uid);
            activityRegistries.put(uid, activityRegistry);
        }
        return activityRegistry;

    }

    /**
     * Creates the user's BroadcastCenter with the context, package manager and this manager;
     * resolveIntentForProcess, findReceiverIntent, bindPackageToken and onProcessDied reach it
     * through here.
     */
    private synchronized BroadcastCenter getServiceRegistry(int uid) {
        BroadcastCenter serviceRegistry = serviceRegistries.get(uid);
        if (serviceRegistry == null) {
            serviceRegistry = new BroadcastCenter(context, packageManager, this, uid);
            serviceRegistries.put(uid, serviceRegistry);
        }
        return serviceRegistry;
    }

    /**
     * Returns null for every input; stub services are assigned through getServiceInfo.
     */
    @Override
    public synchronized ServiceInfo selectService(int callingPid, int callingUid, ServiceInfo info, int userId) {
        return null;
    }

    /**
     * Shared flow with getServiceInfo, getActivityInfo and selectActivity: under lock, when five
     * or fewer stubs are free, other plugin processes are shut down first, then the user's
     * StubManager picks a stub for the component's process and package. A missing stub surfaces as
     * a RemoteException. Here the stub's ProviderInfo is recorded on every call, while the service
     * and activity paths record a stub process only the first time its name is seen.
     */
    @Override
    public synchronized ProviderInfo getProviderInfo(int callingPid, int callingUid, com.dralerio.droidplugin.pm.ComponentKey pkgInfo, int userId) {
        try {
            synchronized (lock) {
                onIdleCheck();
                int freeCount = BadgeStubOwners.getFreeCount(120);
                // Example: a free count of 5 triggers killProcessesExcept, a count of 6 skips it.
                if (freeCount <= 5) {
                    killProcessesExcept(freeCount, userId, pkgInfo.packageName);
                }
                StubManager manager = getProviderRegistry(userId);
                StubManager.StubProcess stubProcess = manager.selectStub(pkgInfo.processName, pkgInfo.packageName);
                if (stubProcess == null) {
                    throw createRemoteException("没有可用的进程了");
                }
                ProviderInfo info = stubProcess.getProviderInfo();
                getProcessRegistry(userId).addRecord(info, pkgInfo);
                return info;
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows the original throwable unchanged, checked ones included,
            // although the signature declares none; the throw keyword only tells the compiler this
            // path ends.
            throw sneakyThrow(t);
        }
    }


    /**
     * Returns the chosen stub's ServiceInfo; a registry record is added only when no record exists
     * for the stub's process name, so repeat requests for the same stub reuse it.
     */
    @Override
    public synchronized ServiceInfo getServiceInfo(int callingPid, int callingUid, com.dralerio.droidplugin.pm.ComponentKey pkgInfo, int userId) {
        try {
            synchronized (lock) {
                onIdleCheck();
                int freeCount = BadgeStubOwners.getFreeCount(120);
                if (freeCount <= 5) {
                    killProcessesExcept(freeCount, userId, pkgInfo.packageName);
                }
                StubManager manager = getProviderRegistry(userId);
                StubManager.StubProcess stubProcess = manager.selectStub(pkgInfo.processName, pkgInfo.packageName);
                if (stubProcess == null) {
                    throw createRemoteException("没有可用的进程了");
                }
                //查询当前进程是否被使用过，如果没有使用过，则初始化一条记录
                PluginRegistry registry = getProcessRegistry(userId);
                if (!registry.hasRecord(stubProcess.processName)) {
                    registry.addRecord(stubProcess.serviceInfo, pkgInfo);
                }
                return stubProcess.serviceInfo;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Hands out the stub's receiver ActivityInfo; this method declares RemoteException, so the
     * exception for a missing stub is thrown directly instead of through sneakyThrow.
     */
    @Override
    public synchronized ActivityInfo getActivityInfo(com.dralerio.droidplugin.pm.ComponentKey pkgInfo, int userId) throws RemoteException {
        synchronized (lock) {
            int freeCount = BadgeStubOwners.getFreeCount(120);
            if (freeCount <= 5) {
                killProcessesExcept(freeCount, userId, pkgInfo.packageName);
            }
            StubManager manager = getProviderRegistry(userId);
            StubManager.StubProcess stubProcess = manager.selectStub(pkgInfo.processName, pkgInfo.packageName);
            PluginRegistry registry = getProcessRegistry(userId);
            if (stubProcess == null) {
                throw createRemoteException("没有可用的进程了");
            }
            ActivityInfo activityInfo = stubProcess.getReceiverInfo();
            //查询当前进程是否被使用过，如果没有使用过，则初始化一条记录

            if (!registry.hasRecord(stubProcess.processName)) {
                registry.addRecord(activityInfo, pkgInfo);
            }
            return activityInfo;
        }
    }

    /**
     * On attach, orphaned plugin processes are killed (first attach only), the theme cache is
     * initialised, user 0's registries are created eagerly, user 0's receiver registry gets
     * removeReceivers with pid -1 and no package, the window attribute indices are loaded and a
     * guard task is scheduled. Each attach schedules a further guard task on the same timer.
     */
    @Override
    public void attachPackageManager(com.dralerio.droidplugin.pm.PluginManagerService service, boolean firstTime) {
        super.attachPackageManager(service, firstTime);
        killOrphanPluginProcesses(firstTime);
        com.dralerio.helper.ThemeCache.init(context);
        getProviderRegistry(0);
        getProcessRegistry(0);
        getActivityRegistry(0);
        getServiceRegistry(0);
        getReceiverRegistry(0).removeReceivers(-1, null);
        loadWindowAttributes();
        scheduleGuardTimer();
    }

    /**
     * Sums killPackageProcesses over every user in processRegistries, so besides counting it
     * queues a shutdown for each user with matching records; killPackageProcesses with user -1
     * lands here. Example: users 0 and 1 returning 2 and 1 give 3.
     */
    public synchronized int countProcesses(String pkgName) {
        int total = 0;
        Iterator<Integer> iterator = processRegistries.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            total += killPackageProcesses(pkgName, key);
        }
        return total;
    }

    /**
     * For one user, collects the records matching pkgName (all records when pkgName is null),
     * counts their distinct process names except protected, hidden and one literal package name,
     * and posts the whole record list as message 7 for killProcessesAsync. The return value is
     * that count, not the number of processes shut down. Example: records naming [a, b] and [b, c]
     * with c protected give procs [a, b] and return 2, while both records are posted.
     */
    @Override
    public int killPackageProcesses(String pkgName, int uId) {
        if (uId == -1) {
            return countProcesses(pkgName);
        } else {
            PluginRegistry pluginRegistry = getProcessRegistry(uId);
            List<PluginRegistry.PluginRecord> processRecords = null;
            if (pkgName == null) {
                processRecords = pluginRegistry.getRecords();
            } else {
                processRecords = pluginRegistry.getRecordsByName(pkgName);
            }
            List<String> procs = new ArrayList<String>();
            if (processRecords != null && processRecords.size() > 0) {
                Log.i(TAG, StringHelper.builder("compute kill process.size:").append(processRecords.size()).append("   ").append(uId).toString());
                for (int i = 0; i < processRecords.size(); i++) {
                    List<String> pkgList = processRecords.get(i).getProcessNames();
                    Log.i(TAG, StringHelper.builder("compute process pItem.pid:").append(processRecords.get(i).getPid()).append(" pItem.pkg:").append(processRecords.get(i).processName).toString());
                    for (int j = 0; j < pkgList.size(); j++) {
                        String pkg = pkgList.get(j);
                        // A name already in procs is not added again, so a process shared by two
                        // records counts once.
                        if ((pkg != null && !procs.contains(pkg)) && !ExcludedPackages.PROTECTED_PACKAGES.contains(pkg)
                                && !ExcludedPackages.HIDDEN_PACKAGES.contains(pkg) && !"com.qihoo360.mobilesafe.apullsdk".equals(pkg)) {
                            procs.add(pkg);
                        }
                    }
                }

                // The exclusions above affect only the returned count; every matching record goes
                // into the message.
                Message message = Message.obtain();
                message.what = 7;
                message.arg1 = uId;
                message.obj = processRecords;
                handler.sendMessage(message);
            }
            return procs.size();
        }

    }

    /**
     * If any record of the user hosts one of the packages, posts those records as message 7 for
     * asynchronous shutdown and returns true; otherwise nothing is posted and the result is false.
     */
    @Override
    public boolean hasPackages(Set<String> pkgName, int uid) {
        List<PluginRegistry.PluginRecord> procRecords = getProcessRegistry(uid).getRecordsByPackages(pkgName);
        if (procRecords.size() != 0) {
            Message message = Message.obtain();
            message.what = 7;
            message.obj = procRecords;
            message.arg1 = uid;
            handler.sendMessage(message);
            return true;
        }
        return false;
    }

    /**
     * Forwards to the receiver registry chosen by userId; uid is passed on as a separate value.
     */
    @Override
    public void onRecordChanged(int uid, String pkg, int size, String processName, int userId) {
        getReceiverRegistry(userId).notifyRecordChanged(uid, pkg, size, processName, userId);
    }

    /**
     * Same lookup as hasPackages, but message 9 routes to killStaleProcesses, which leaves the
     * records running while the front task belongs to this user.
     */
    @Override
    public boolean removePackages(Set<String> pkgName, int uid) {
        List<PluginRegistry.PluginRecord> procRecords = getProcessRegistry(uid).getRecordsByPackages(pkgName);
        if (procRecords.size() != 0) {
            Message message = Message.obtain();
            message.what = 9;
            message.obj = procRecords;
            message.arg1 = uid;
            handler.sendMessage(message);
            return true;
        }
        return false;
    }

    /**
     * Packs the death flag into arg1 (1 dead, 0 alive) and the user into arg2 for message 6; the
     * call returns before the message is handled.
     */
    @Override
    public void setTokenState(IBinder binder, boolean isDeath, int uid) {
        Message message = Message.obtain();
        message.what = 6;
        message.arg1 = isDeath ? 1 : 0;
        message.arg2 = uid;
        message.obj = binder;
        handler.sendMessage(message);
    }

    /**
     * Queues pid, intent, sender and user as message 8 for forwardActivityResult and returns true
     * at once, before delivery is attempted.
     */
    @Override
    public boolean checkIntentToken(IBinder intentSender, int pid, Intent intent, int userId) {
        ReceiverMessage receiverMessage = new ReceiverMessage(pid, intent, intentSender, userId);
        Message message = Message.obtain();
        message.what = 8;
        message.obj = receiverMessage;
        handler.sendMessage(message);
        return true;
    }

    /**
     * Shuts down every process of the user whose process name list lacks packageName, skipping
     * records without a binder; the stub of the record's package is released only after the
     * shutdown call returns without a RemoteException.
     */
    @Override
    public void notifyIntent(Intent intent, String packageName, int userId) {
        List<PluginRegistry.PluginRecord> procRecords = getProcessRegistry(userId).getRecords();
        for (PluginRegistry.PluginRecord item : procRecords) {
            IBinder iBinder = item.getBinder();
            List<String> list = item.getProcessNames();
            if (list != null && list.contains(packageName)) continue;
            /**防止NULL对象调用函数*/
            if(iBinder==null) continue;
            com.dralerio.droidplugin.client.IDockerClient client = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
            try {
                client.shutdown();
                BadgeStubOwners.releaseStub(item.packageName);
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Only on the first attach, kills processes running under this app's uid whose name starts
     * with the host package name followed by ":Plugin"; any exception, for instance from
     * getRunningAppProcesses, is logged and ignored.
     */
    private void killOrphanPluginProcesses(boolean firstTime) {
        if (!firstTime) {
            return;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
            if (infos != null) {
                for (ActivityManager.RunningAppProcessInfo info : infos) {
                    if (Process.myUid() == info.uid) {
                        if (!TextUtils.isEmpty(info.processName) && info.processName.startsWith(context.getPackageName() + ":Plugin")) {
                            Process.killProcess(info.pid);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, StringHelper.concat("", e));
        }
    }

    @Override
    public int queryProcessState(int uid) {
        return getProcessRegistry(uid).getRecordCount();
    }

    /**
     * Returns the virtual uid of the record with this pid in user uid's registry, or -1 when no
     * record has that pid.
     */
    @Override
    public int getMappedUid(int pid, int uid) {
        PluginRegistry pluginRegistry = getProcessRegistry(uid);
        PluginRegistry.PluginRecord record = pluginRegistry.getRecordByPid(pid);
        if (record == null) {
            return -1;
        }
        return record.getVirtualUid();
    }

    /**
     * Resolves the activity token through the user's stack; a null token and an unknown token both
     * give null, each with its own warning.
     */
    @Override
    public String getTokenPackage(IBinder token, int uid) {
        if (token == null) {
            Log.w(TAG, "getCallingPackage token=null");
            return null;
        }
        ComponentName componentName = getActivityRegistry(uid).getComponentName(token);
        if (componentName == null) {
            Log.w(TAG, "getCallingPackage componentName=null");
            return null;
        }
        return componentName.getPackageName();
    }

    @Override
    public ComponentName getTokenComponent(IBinder token, int uid) {
        if (token == null) {
            Log.w(TAG, "getCallingActivity token=null");
            return null;
        }
        return getActivityRegistry(uid).getComponentName(token);
    }

    /**
     * Returns the first package name any record maps the sender binder to, or null when no record
     * knows it.
     */
    @Override
    public String getTokenName(IBinder intentSender, int uid) {
        PluginRegistry registry = getProcessRegistry(uid);
        for (PluginRegistry.PluginRecord item : registry.getRecords()) {
            String vName = item.getPackageForBinder(intentSender);
            if (vName != null) return vName;
        }
        return null;
    }

    @Override
    public int getPackageState(String pkgName, int uid) {
        return getReceiverRegistry(uid).countByPackage(pkgName);
    }

    @Override
    public synchronized List<Integer> getAllUids() {
        return new ArrayList<Integer>(processRegistries.keySet());
    }

    /**
     * Scans the user's records in order and returns the first uid other than -1 that a record
     * reports for the sender; a null sender or no match gives -1.
     */
    @Override
    public int getTokenUid(IBinder intentSender, int uid) {
        Log.i(TAG, StringHelper.builder("getVUidForIntentSender binder:").append(intentSender != null ? intentSender.toString() : "null").toString());
        if (intentSender == null) return -1;
        PluginRegistry pluginRegistry = getProcessRegistry(uid);
        for (PluginRegistry.PluginRecord item : pluginRegistry.getRecords()) {
            int xUid = item.getUidForBinder(intentSender);
            if (xUid != -1) {
                return item.getUidForBinder(intentSender);
            }
        }
        return -1;
    }

    @Override
    public ProcessListResult<ActivityManager.RunningAppProcessInfo> getRunningProcesses(String pkgName, int uid) {
        return getProcessRegistry(uid).getRunningAppProcesses(pkgName);
    }

    @Override
    public Map<String, List<Integer>> getProcessMap(int uid) {
        return getProcessRegistry(uid).getProcessMap();
    }

    @Override
    public String getTopPackage(int uid) {
        return getActivityRegistry(uid).getCurrentPackageName();
    }

    @Override
    public void releaseToken(IBinder intentSender, int uid) {
        getActivityRegistry(uid).setPreventForwardResult(intentSender);
    }

    /**
     * Posts pid and uid as message 5 and returns without waiting for it to be handled.
     */
    @Override
    public void releaseUid(int pid, int uid) {
        Message message = Message.obtain();
        message.what = 5;
        message.arg1 = pid;
        message.arg2 = uid;
        handler.sendMessage(message);
        return;
    }

    /**
     * Returns a client for the first record with this process name that has a binder, without
     * checking that the binder is alive; null when none has one.
     */
    @Override
    public com.dralerio.droidplugin.client.IDockerClient getClient(String processName, int uid) {
        PluginRegistry pluginRegistry = getProcessRegistry(uid);
        List<PluginRegistry.PluginRecord> procRecords = pluginRegistry.getRecordsByName(processName);
        for (int i = 0; i < procRecords.size(); i++) {
            IBinder iBinder = procRecords.get(i).getBinder();
            if (iBinder != null) {
                return com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
            }
        }
        return null;
    }

    /**
     * Stricter than getClient: the record's binder must be alive and answer a ping, and its main
     * process name must equal procname.
     */
    @Override
    public com.dralerio.droidplugin.client.IDockerClient getProcessRecord(String processName, int pid, int uid, String procname) {
        List<PluginRegistry.PluginRecord> procRecords = getProcessRegistry(uid).getRecordsByName(processName);
        for (int i = 0; i < procRecords.size(); i++) {
            IBinder iBinder = procRecords.get(i).getBinder();
            String procname_ = procRecords.get(i).getMainProcess();
            if ((iBinder != null) && (iBinder.isBinderAlive() && (iBinder.pingBinder())) && (procname_.equals(procname))) {
                return com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
            }
        }
        return null;
    }

    /**
     * Asks every record of every user to shut down, one remote call at a time on the calling
     * thread; records without a binder are skipped and remote failures only print a stack trace.
     */
    @Override
    public synchronized void killAllProcesses() {
        for (PluginRegistry registry : processRegistries.values()) {
            List<PluginRegistry.PluginRecord> procRecords = registry.getRecords();
            for (int i = 0; i < procRecords.size(); i++) {
                IBinder iBinder = procRecords.get(i).getBinder();
                if (iBinder != null) {
                    com.dralerio.droidplugin.client.IDockerClient client = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
                    try {
                        client.shutdown();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Only the first record whose package equals the given name ignoring case is examined; null
     * comes back when there is no such record or it has no services. The array follows the set's
     * iteration order.
     */
    @Override
    public synchronized ComponentName[] getComponents(String provder, int uid) {
        Iterator<PluginRegistry.PluginRecord> pluginRecordIterator = getProcessRegistry(uid).getRecords().iterator();
        while (pluginRecordIterator.hasNext()) {
            PluginRegistry.PluginRecord pluginRecord = pluginRecordIterator.next();
            if (provder.equalsIgnoreCase(pluginRecord.packageName)) {
                Set<ServiceInfo> services = pluginRecord.getServiceInfos();
                if (services == null || services.size() == 0) {
                    return null;
                }
                ComponentName[] array = new ComponentName[services.size()];
                int i = 0;
                for (ServiceInfo item : services) {
                    array[i] = new ComponentName(item.packageName, item.name);
                    i++;
                }
                return array;
            }
        }
        return null;
    }

    /**
     * The pid argument is used as the registry key. AIDL asInterface returns null for a null
     * binder, so when no hosting binder is found only the warning is logged and register is not
     * called.
     */
    @Override
    public void attachClient(com.dralerio.droidplugin.client.IDockerClient client, com.dralerio.droidplugin.pm.ComponentKey serviceInfo, IBinder token, int pid) {
        Log.i(TAG, new StringBuilder().append("unbindService IBinder:").append(token).append(" serviceInfo:").append(serviceInfo != null ? serviceInfo.toString() : null).toString());

        PluginRegistry pluginRegistry = getProcessRegistry(pid);

        IBinder iBinder = pluginRegistry.getBinderFor(serviceInfo);
        if (iBinder == null) {
            Log.w(TAG, "No find clientBinder");
        }
        com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
        if (dockerClient != null) {
            try {
                dockerClient.register(client, token);
            } catch (RemoteException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Same lookup as attachClient, but the client is registered together with the component name.
     */
    @Override
    public void attachComponent(com.dralerio.droidplugin.client.IDockerClient client, com.dralerio.droidplugin.pm.ComponentKey serviceInfo, IBinder token, ComponentName className, int pid) {
        Log.i(TAG, new StringBuilder().append("bindService IBinder:").append(token).append(" service:").append(className).append(" serviceInfo:").append(serviceInfo != null ? serviceInfo.toString() : null).toString());

        IBinder iBinder = getProcessRegistry(pid).getBinderFor(serviceInfo);
        if (iBinder == null) {
            Log.w(TAG, "No find clientBinder");
        }
        com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
        if (dockerClient != null) {
            try {
                dockerClient.registerWithComponent(client, token, className);
            } catch (RemoteException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Returns the hosting process's lookupByName result for type, or 0 when the binder is missing
     * or the remote call fails.
     */
    @Override
    public int startServiceRequest(com.dralerio.droidplugin.client.IDockerClient client, com.dralerio.droidplugin.pm.ComponentKey serviceInfo, String type, int pid) {
        Log.i(TAG, new StringBuilder().append("getMIMEType client:").append(client).append(" service:").append(type).append(" serviceInfo:").append(serviceInfo != null ? serviceInfo.toString() : null).toString());
        IBinder iBinder = getProcessRegistry(pid).getBinderFor(serviceInfo);
        if (iBinder == null) {
            Log.w(TAG, "No find clientBinder");
        }
        com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
        if (dockerClient != null) {
            try {
                return dockerClient.lookupByName(type);
            } catch (RemoteException ignored) {
                ignored.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * False when serviceInfo is null, no hosting binder exists or the call fails; otherwise the
     * hosting process answers through checkComponent for serviceInfo's package and class.
     */
    @Override
    public boolean canHandleIntent(Intent service, com.dralerio.droidplugin.pm.ComponentKey serviceInfo, int resolvedType, int pid) {
        Log.i(TAG, StringHelper.builder("stopService targetIntent:").append(service != null ? service.toString() : null).append(" serviceInfo:").append(serviceInfo != null ? serviceInfo.toString() : null).toString());
        if (serviceInfo == null) {
            return false;
        }
        IBinder iBinder = getProcessRegistry(pid).getBinderFor(serviceInfo);
        if (iBinder == null) {
            Log.w(TAG, "No find clientBinder");
            return false;
        }
        com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
        if (dockerClient != null) {
            try {
                return dockerClient.checkComponent(new ComponentName(serviceInfo.packageName, serviceInfo.className), resolvedType);
            } catch (RemoteException ignored) {
                ignored.printStackTrace();
            }
        }
        return false;
    }

    /**
     * requiredPermission is used as a user id: -1 sends the broadcast through every user's
     * BroadcastCenter and returns 0, discarding their results; any other value sends through that
     * user's center and returns its result.
     */
    @Override
    public int resolveIntentForProcess(int callingUid, Intent intent, IBinder resolvedType, String targetPackage, List<ResolveInfo> resolveInfo, Bundle targetVPid, String[] permissions, boolean serial, int requiredPermission) {
        if (requiredPermission == -1) {
            Iterator<Integer> iterator = serviceRegistries.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                getServiceRegistry(key.intValue()).sendBroadcast(callingUid, intent, resolvedType, targetPackage, resolveInfo, targetVPid, permissions, serial);
            }
            return 0;
        }
        BroadcastCenter registry = getServiceRegistry(requiredPermission);
        return registry.sendBroadcast(callingUid, intent, resolvedType, targetPackage, resolveInfo, targetVPid, permissions, serial);
    }

    /**
     * Registration is refused with false when vpid is this process's own pid; otherwise the base
     * class decides and its result says whether the process is new.
     */
    @Override
    public boolean registerCallback(int pid, int vpid, int callingUid, com.dralerio.droidplugin.pm.IApplicationCallback activityInfo, IBinder intentSender, int callingPid) {
        if (vpid == Process.myPid()) {
            return false;
        }
        boolean isNewProcess = super.registerCallback(pid, vpid, callingUid, activityInfo, intentSender, callingPid);
        Log.i(TAG, "registerApplicationCallback callingPid : %d,  curPid %d", vpid, com.dralerio.droidplugin.client.DockerClient.hostPid);
        return isNewProcess;
    }

    @Override
    public void bindPackageToken(String packageName, String receiverName, IBinder intentSender, int callingPid) {
        getServiceRegistry(callingPid).unregisterReceiver(packageName, receiverName, intentSender);
    }

    /**
     * The record is found by the binder caller's pid, not by the pid argument, which is passed on
     * with the sender; outside a binder call Binder.getCallingPid returns this process's own pid.
     */
    @Override
    public void registerToken(IBinder intentSender, int pid, String receiverClassName, int callingPid) {
        Log.i(TAG, StringHelper.builder("registerIntentSender binder:").append(intentSender.toString()).append(" pkg:").append(receiverClassName).toString());
        PluginRegistry pluginRegistry = getProcessRegistry(callingPid);
        PluginRegistry.PluginRecord processItem = pluginRegistry.getRecordByPid(Binder.getCallingPid());
        if (processItem != null) {
            processItem.attachIntentSender(intentSender, pid, receiverClassName);
        } else {
            Log.e(TAG, StringHelper.builder("processItem is NULL, pid = ").append(Binder.getCallingPid()).toString());
        }
    }

    /**
     * The receiver is registered for the process record named targetPackage; with no such record
     * nothing registers and null is returned, while a record whose processName is null still
     * registers after a warning.
     */
    @Override
    public Intent findReceiverIntent(int _vpid, String _packageName, IntentFilter intentFilter, IBinder intentSender, String permission, String receiverName, String targetPackage, int callingPid) {
        PluginRegistry pluginRegistry = getProcessRegistry(callingPid);
        PluginRegistry.PluginRecord processItem = pluginRegistry.getRecordByName(targetPackage);
        if (processItem == null) {
            Log.e(TAG, StringHelper.concat("No process to register receiver:", _packageName));
            return null;
        }
        if (processItem.processName == null) {
            Log.w(TAG, "addRegisterReceiver callingPid=%d  targetProcessName=null", _vpid);
        }
        return getServiceRegistry(callingPid).registerReceiver(_vpid, _packageName, processItem.processName, intentFilter, intentSender, permission, receiverName);
    }

    /**
     * Copies the registry's set into a new list, so callers can change the result without touching
     * the registry.
     */
    @Override
    public List<String> getPackagesForUid(int pid, int uid) {
        Set<String> packages;
        PluginRegistry processRegistry = getProcessRegistry(uid);
        packages = processRegistry.getPackagesForUid(pid);
        return new ArrayList<String>(packages);
    }

    /**
     * Called as a plugin process starts: registers its record, tells the user's StubManager the
     * process is alive for the target process name, and reports an event with the size of
     * getSameTargetRecords when that list is not empty.
     */
    @Override
    public synchronized void scheduleLaunch(int pid, int uid, String stubProcessName, String targetProcessName, final String targetPackageName, IBinder client, final int token, int callingPid) {
        Log.v(TAG, "cpid = " + pid + " cuid = " + uid + " stubProc = " + stubProcessName + " targProc = " + targetProcessName + " targPack = " + targetPackageName + " client = " + client);

        final PluginRegistry registry = getProcessRegistry(callingPid);
        final PluginRegistry.PluginRecord pluginRecord = registry.registerRecord(pid, stubProcessName, targetProcessName, targetPackageName, client, token);
        final StubManager stubManager = getProviderRegistry(callingPid);
        stubManager.onProcessAlive(pluginRecord.pid, targetProcessName);
        List<PluginRegistry.PluginRecord> procs = registry.getSameTargetRecords(pluginRecord);
        if (procs != null && procs.size() > 0) {
            MSReporter.onEvent(PluginApplication.getAppContext(), "same_target_item", targetProcessName, procs.size());
        }
    }

    /**
     * Clean-up order: remove the record, drop the pid's activity nodes, hand the stub back to
     * StubManager when the record is valid, remove the pid's receivers, tell every callback of the
     * user, notify the package manager, report a launch failure if the process died soon after
     * starting, then run the base class. Callbacks and the package manager hear of the death only
     * when a record existed.
     */
    @Override
    public synchronized void onProcessDied(ProcessDeathInfo processDeathInfo) {
        Log.e(TAG, "onProcessDied begin " + processDeathInfo.pid);
        final PluginRegistry.PluginRecord oldRecord = getProcessRegistry(processDeathInfo.userId).removeRecord(processDeathInfo.callerUid, processDeathInfo.pid, processDeathInfo.uid);
        getActivityRegistry(processDeathInfo.userId).removeNodesByPid(processDeathInfo.pid, processDeathInfo.uid);
        if (oldRecord != null) {
            if (oldRecord.processName != null && oldRecord.packageName != null && oldRecord.isValid()) {
                getProviderRegistry(processDeathInfo.userId).touchStub(oldRecord.pid, oldRecord.processName);
            }
        }
        getServiceRegistry(processDeathInfo.userId).removeReceiversForUser(processDeathInfo.pid);
        if (oldRecord != null) {
            synchronized (callbackMap) {
                Map<String, IBinder> callbackMapTemp = callbackMap.get(processDeathInfo.userId);
                if (callbackMapTemp != null) {
                    for (IBinder binder : callbackMapTemp.values()) {
                        IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(binder);
                        try {
                            // Callbacks get the first process name, or null when the list is
                            // empty, together with the record's processName.
                            String procname = null;
                            if (oldRecord.getProcessNames() != null && oldRecord.getProcessNames().size() > 0) {
                                procname = oldRecord.getProcessNames().get(0);
                            }
                            Log.e(TAG, "onProcessDied callback " + procname + ", " + oldRecord.processName);
                            iActivityCallback.onApplicationCreate(procname, oldRecord.processName);

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            packageManager.onProcessDied(processDeathInfo.userId, oldRecord.getProcessNames().get(0), processDeathInfo.pid);
            reportLaunchException(oldRecord);
        }
        super.onProcessDied(processDeathInfo);
        Log.e(TAG, "onProcessDied end " + processDeathInfo.pid);
    }

    /**
     * 根据任务栈 id 查找所属的用户，找不到时返回 -1
     */
    public int getCallbackList(int taskId) {
        // killStaleProcesses uses the result to tell whether the front task belongs to the user
        // being cleaned.
        Iterator<Integer> iterator = activityRegistries.keySet().iterator();
        while (iterator.hasNext()) {
            int key = iterator.next();
            int xtaskId = activityRegistries.get(key).getCurrentTaskId();
            if (xtaskId == taskId) {
                return key;
            }
        }
        return -1;
    }

    @Override
    public boolean setEnabled(int uid, boolean enabled) {
        return true;
    }

    /**
     * Chooses a stub activity matching the target's window style and orientation, then computes
     * launch flags from the user's stack. A theme with windowIsTranslucent, windowIsFloating or
     * windowShowWallpaper set counts as transparent; a missing cache entry or attribute array
     * counts as opaque. Example: floating true and the other two false give isTransparent true.
     * The flags are returned in the launchMode field of a copy, and the start is recorded as
     * pending.
     */
    @Override
    public synchronized ActivityInfo selectActivity(int callingPid, int callingUid, ActivityInfo callingActivityInfo, Intent new_intent, IBinder token, int targetPid, int userId) {
        try {
            int mode = com.dralerio.droidplugin.pm.PluginManagerService.getInstance().getInstallType(callingActivityInfo.packageName, userId);
            com.dralerio.helper.ThemeCache themeCache = com.dralerio.helper.ThemeCache.getInstance();
            // The first argument is true only for install type 2; themeAttrs comes from
            // loadWindowAttributes.
            com.dralerio.helper.ThemeCache.Entry themeEntry = themeCache.get(mode == 2, callingActivityInfo.packageName, callingActivityInfo.theme, themeAttrs);
            TypedArray typedArray;
            boolean isTranslucent;
            boolean isFloating;
            boolean showWallpaper;
            if (themeEntry != null && (typedArray = themeEntry.attributes) != null) {
                isTranslucent = typedArray.getBoolean(windowIsTranslucentIndex, false);
                isFloating = themeEntry.attributes.getBoolean(windowIsFloatingIndex, false);
                showWallpaper = themeEntry.attributes.getBoolean(windowShowWallpaperIndex, false);
            } else {
                showWallpaper = false;
                isTranslucent = false;
                isFloating = false;
            }
            boolean isTransparent = isTranslucent || isFloating || showWallpaper;
            int flag = callingActivityInfo.screenOrientation;
            boolean isLandscape = false;
            // Only these four constants count as landscape; every other orientation leaves
            // isLandscape false.
            if (flag == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || flag == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || flag == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || flag == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
                isLandscape = true;
            }
            synchronized (lock) {
                int freeCount = BadgeStubOwners.getFreeCount(120);
                if (freeCount <= 5) {
                    killProcessesExcept(freeCount, userId, callingActivityInfo.packageName);
                }
                StubManager manager = getProviderRegistry(userId);
                StubManager.StubProcess stubProcess = manager.selectStub(callingActivityInfo.processName, callingActivityInfo.packageName);
                if (stubProcess == null) {
                    throw createRemoteException("没有可用的进程了");
                }
                ActivityInfo targetInfo = stubProcess.selectActivityInfo(isTransparent, isLandscape);
                ActivityStack stack = getActivityRegistry(userId);
                int launchFlags = 0;
                //查询当前进程是否被使用过，如果没有使用过，则初始化一条记录
                PluginRegistry pluginRegistry = getProcessRegistry(userId);
                // A stub process without a record gets one and its flags from resolveLaunchFlags;
                // a stub already in use goes through tryUpdateMatchStack with the same target and
                // token.
                if (!pluginRegistry.hasRecord(stubProcess.processName)) {
                    pluginRegistry.addRecord(targetInfo, new com.dralerio.droidplugin.pm.ComponentKey(callingActivityInfo));
                    launchFlags = stack.resolveLaunchFlags(targetInfo, new_intent, callingActivityInfo, token, targetPid);
                } else {
                    launchFlags = stack.tryUpdateMatchStack(new_intent, callingActivityInfo, targetInfo, token, targetPid);
                }
                // The ActivityInfo copy constructor leaves the stub's own info untouched; the
                // copy's launchMode field carries intent flags, which startActivityForPlugin adds
                // to the stub intent.
                ActivityInfo willStartActivity = new ActivityInfo(targetInfo);
                int xlaunchFlags = launchFlags;
                willStartActivity.launchMode = xlaunchFlags;
                ComponentName componentName = new_intent.getComponent();
                // new_intent may have no component; recordLaunchAttempt then only prunes old
                // records.
                recordLaunchAttempt(componentName, userId);

                return willStartActivity;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Each callback of the user is told about the first frame; those returning true are removed
     * through the iterator, which avoids ConcurrentModificationException while looping.
     */
    @Override
    public void onActivityFirstFrame(int callingPid, int callingUid, ActivityInfo activityInfo, int userId) {
        synchronized (callbackMap) {
            Map<String, IBinder> callbackMapTemp = callbackMap.get(userId);
            if (callbackMapTemp != null) {
                Iterator<Map.Entry<String, IBinder>> iterator = callbackMapTemp.entrySet().iterator();
                while (iterator.hasNext()) {
                    IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(iterator.next().getValue());
                    try {
                        if (iActivityCallback.onActivityFirstFrame(activityInfo)) {
                            iterator.remove();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Clears the matching pending launch first, so this start is not later reported as failed,
     * then updates the process record, pushes the node onto the stack and tells every callback of
     * the user.
     */
    @Override
    public void onActivityCreated(int callingPid, int callingUid, ActivityInfo stubInfo, ActivityInfo targetInfo, IBinder token, int launchMode, int userId) {
        removeLaunchRecord(targetInfo.name, targetInfo.packageName, userId);
        getProcessRegistry(userId).updateRecord(callingPid, callingUid, stubInfo, targetInfo);
        getActivityRegistry(userId).addNodeToStack(stubInfo, targetInfo, callingPid, token, launchMode);
        synchronized (callbackMap) {
            Map<String, IBinder> allCbMap = callbackMap.get(userId);
            if (allCbMap != null) {
                for (IBinder binder : allCbMap.values()) {
                    IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(binder);
                    try {
                        iActivityCallback.onActivityCreate();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResumed(int callingPid, int callingUid, ActivityInfo activityInfo, int userId) {
        synchronized (callbackMap) {
            Map<String, IBinder> allCbMap = callbackMap.get(userId);
            if (allCbMap != null) {
                for (IBinder binder : allCbMap.values()) {
                    IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(binder);
                    try {
                        iActivityCallback.onActivityResume();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The user key for the callbacks and both registries is the launchFlags argument, while userId
     * is passed to detachActivity as its first value. Callbacks whose onActivityDestroy returns
     * true are dropped, then the activity is detached from its process record and its node removed
     * from the stack.
     */
    @Override
    public void onActivityChanged(int userId, int callingPid, ActivityInfo activityInfo, ActivityInfo targetInfo, IBinder token, int launchFlags) {
        synchronized (callbackMap) {
            Map<String, IBinder> callbackMapTemp = callbackMap.get(launchFlags);
            if (callbackMapTemp != null) {
                Iterator<Map.Entry<String, IBinder>> iterator = callbackMapTemp.entrySet().iterator();
                while (iterator.hasNext()) {
                    IBinder binder = iterator.next().getValue();
                    IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(binder);
                    try {
                        if (iActivityCallback.onActivityDestroy()) {
                            iterator.remove();/*Target Activity destoried,remove the callback*/
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        getProcessRegistry(launchFlags).detachActivity(userId, callingPid, activityInfo, targetInfo);
        getActivityRegistry(launchFlags).removeNodeFromStack(activityInfo, targetInfo, userId, token);
        onIdleCheck();
    }

    /**
     * Clears the pending launch for the target and updates the process record, with launchFlags as
     * the user key; no stack node is added here.
     */
    @Override
    public void onActivityRedirect(int userId, int callingPid, ActivityInfo activityInfo, ActivityInfo targetInfo, Intent targetIntent, int launchFlags) {
        removeLaunchRecord(targetInfo.name, targetInfo.packageName, launchFlags);
        getProcessRegistry(launchFlags).updateRecord(userId, callingPid, activityInfo, targetInfo);
    }

    /**
     * launchFlags selects the user registry; the remaining values go to recordService unchanged.
     */
    @Override
    public void onServiceEvent(int userId, int callingPid, String stubProcessName, String targetActivityInfoName, ServiceInfo targetInfo, int launchFlags) {
        getProcessRegistry(launchFlags).recordService(userId, callingPid, stubProcessName, targetActivityInfoName, targetInfo);
    }

    /**
     * Same keying as onServiceEvent; updateService receives the stub and target service info.
     */
    @Override
    public void onServiceChanged(int userId, int callingPid, ServiceInfo stub_info, ServiceInfo targetInfo, int launchFlags) {
        getProcessRegistry(launchFlags).updateService(userId, callingPid, stub_info, targetInfo);
        onIdleCheck();
    }

    /**
     * Same keying; the registry's provider record is updated with the stub and target provider
     * info.
     */
    @Override
    public void onProviderChanged(int userId, int callingPid, ProviderInfo stubApk, ProviderInfo holder, int launchFlags) {
        getProcessRegistry(launchFlags).updateProvider(userId, callingPid, stubApk, holder);
    }

    /**
     * The RemoteException itself has no message; the text sits only on the RuntimeException cause,
     * so it shows up through getCause.
     */
    private RemoteException createRemoteException(String message) {
        RemoteException remoteException = new RemoteException();
        remoteException.initCause(new RuntimeException(message));
        return remoteException;
    }

    /**
     * Removes every entry of the user whose binder is the same object as the callback's binder,
     * whatever name it was stored under; exceptions are logged.
     */
    @Override
    public void removeActivityCallback(int callingPid, int callingUid, IActivityCallback callback, int userId) {
        if (callback != null) {
            try {
                synchronized (callbackMap) {
                    Map<String, IBinder> callbackMapTemp = callbackMap.get(userId);
                    if (callbackMapTemp != null) {
                        Iterator<Map.Entry<String, IBinder>> iterator = callbackMapTemp.entrySet().iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getValue() == callback.asBinder()) {
                                iterator.remove();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "removeActivityCallback ", e, new Object[0]);
            }
        }
    }

    /**
     * Stores the callback under className, replacing an earlier callback with that name for the
     * user; a null callback is ignored.
     */
    @Override
    public void setActivityCallback(String className, IActivityCallback callback, int userId) {
        synchronized (callbackMap) {
            if (callback != null) {
                Map<String, IBinder> callbackMapTemp = callbackMap.get(userId);
                if (callbackMapTemp == null) {
                    callbackMapTemp = new HashMap<String, IBinder>();
                    callbackMap.put(userId, callbackMapTemp);
                }
                callbackMapTemp.put(className, callback.asBinder());
            }
        }
    }

    /**
     * Returns the stack's task id for the intent and activity, or -1 if the lookup throws.
     */
    @Override
    public int prepareActivityStart(Intent intent, ActivityInfo info, int callerPid, int callerUid, int targetUserId) {
        try {
            ActivityStack stack = getActivityRegistry(targetUserId);
            return stack.getTaskIdFor(intent, info);
        } catch (Exception e) {
            Log.e(TAG, "movePluginAppTaskToFront ", e, new Object[0]);
        }
        return -1;
    }

    /**
     * True only when the stack resolves a process record for the activity and onComponentEvent has
     * already marked that record as created.
     */
    @Override
    public boolean checkActivityPermission(ActivityInfo activityInfo, int callerPid, int callerUid, int targetUserId) {
        try {
            final ActivityStack stack = getActivityRegistry(targetUserId);
            if (stack != null && activityInfo != null) {
                PluginRegistry.PluginRecord record = stack.resolvePid(activityInfo);
                return record != null && record.appCreated;
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppAlive ", e, new Object[0]);
        }

        return false;
    }

    /**
     * Returns clearAffinityTasks' result for the token; a null token or an exception gives false.
     */
    @Override
    public boolean isTokenValid(IBinder token, int callingUid) {
        try {
            ActivityStack stack = getActivityRegistry(callingUid);
            if (stack != null && token != null) {
                return stack.clearAffinityTasks(token);
            }
        } catch (Exception e) {
            Log.e(TAG, "finishActivityAffinity ", e, new Object[0]);
        }
        return false;
    }

    /**
     * Marks as created each record registered under procRecord whose processName equals app, which
     * checkActivityPermission and handleAdActivity read later; then every callback of targetUserId
     * gets onApplicationCreate. An empty procRecord skips the marking, but callbacks still fire.
     */
    @Override
    public void onComponentEvent(int uid, int pid, String procRecord, String app, int targetUserId) {
        Log.e(TAG, "onApplicationCreate begin " + uid + ", " + procRecord + ",  " + app);
        try {
            final PluginRegistry registry = getProcessRegistry(targetUserId);
            if (registry != null && !TextUtils.isEmpty(procRecord)) {
                List<PluginRegistry.PluginRecord> list = registry.getRecordsByName(procRecord);
                if (list != null) {
                    for (int i = 0; i < list.size(); ++i) {
                        PluginRegistry.PluginRecord record = list.get(i);
                        if (record != null && !TextUtils.isEmpty(record.processName) && record.processName.equals(app)) {
                            record.appCreated = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppAlive ", e, new Object[0]);
        }

        synchronized (callbackMap) {
            Map<String, IBinder> allCbMap = callbackMap.get(targetUserId);
            if (allCbMap != null) {
                for (IBinder binder : allCbMap.values()) {
                    IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(binder);
                    try {
                        Log.e(TAG, "onApplicationCreate  callback " + procRecord + ", " + app + ", " + iActivityCallback);
                        iActivityCallback.onApplicationCreate(procRecord, app);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.e(TAG, "onApplicationCreate end " + uid + ", " + procRecord + ", " + app);
    }

    /**
     * The pid argument is the callback map key; each callback stored under it gets
     * onLaunchActivity.
     */
    @Override
    public void onPackageEvent(int targetUid, int callerUid, String compName, int pid) {
        synchronized (callbackMap) {
            Map<String, IBinder> allCbMap = callbackMap.get(pid);
            if (allCbMap != null) {
                for (IBinder binder : allCbMap.values()) {
                    IActivityCallback iActivityCallback = IActivityCallback.Stub.asInterface(binder);
                    try {
                        iActivityCallback.onLaunchActivity();

                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Three outcomes, all returning 0. A launcher intent whose task can be moved to front only
     * reports a warm launch. With the activity_ad option and an existing process record,
     * handleAdActivity reports and no start is posted. Otherwise the callback hears a cold launch
     * and the start is posted as message 1 for startActivityForPlugin.
     */
    @Override
    public int startActivityWithCallback(Intent intentClient, ActivityInfo infoServer, IBinder token, int targetPid, Bundle options, IActivityCallback callback, final int uid) {
        final String action = intentClient.getAction();
        final Set<String> categories = intentClient.getCategories();
        // A launcher intent has action MAIN, compared ignoring case, and the LAUNCHER category; a
        // null category set does not qualify.
        boolean isLaucher = (Intent.ACTION_MAIN.equalsIgnoreCase(action)
                && categories != null && categories.contains(Intent.CATEGORY_LAUNCHER));
        if (isLaucher && getActivityRegistry(uid).tryMoveTaskToFront(intentClient, infoServer)) {
            if (callback != null) {
                try {
                    callback.onColdLaunch(false, intentClient, infoServer.packageName, infoServer.processName, true);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        if (callback != null) {
            final IBinder binder;
            final String name;
            // The callback is keyed by the target activity name, so a later start of the same
            // activity replaces the earlier binder.
            synchronized (callbackMap) {
                Map<String, IBinder> callbackMapTemp = callbackMap.get(uid);
                if (callbackMapTemp == null) {
                    callbackMapTemp = new HashMap<String, IBinder>();
                    callbackMap.put(uid, callbackMapTemp);
                }
                binder = callback.asBinder();
                name = infoServer.name;
                callbackMapTemp.put(name, binder);
            }
            try {
                // When the caller dies, the entry is removed only if it still holds this binder,
                // so a newer callback stored under the same name stays.
                binder.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        binder.unlinkToDeath(this, 0);
                        synchronized (callbackMap) {
                            Map<String, IBinder> allCbMap = callbackMap.get(uid);
                            if (allCbMap != null) {
                                IBinder value = allCbMap.get(name);
                                if (value == binder) {
                                    allCbMap.remove(name);
                                }
                            }
                        }
                    }
                }, 0);

                // If linkToDeath throws, the ad check and the cold launch notice are skipped, but
                // the start below is still posted.
                if (handleAdActivity(intentClient, infoServer, options, callback, uid)) {
                    return 0;
                }
                callback.onColdLaunch(true, intentClient, infoServer.packageName, infoServer.processName, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        Message message = Message.obtain();
        message.what = 1;
        ActivityStartRequest request = new ActivityStartRequest();
        request.intent = intentClient;
        request.info = infoServer;
        request.token = token;
        // callingUid carries targetPid; startActivityForPlugin passes it to selectActivity as
        // targetPid.
        request.callingUid = targetPid;
        request.options = options;
        request.userId = uid;
        message.obj = request;
        handler.sendMessage(message);
        return 0;
    }

    /**
     * Returns true, which skips the normal start, only when options set activity_ad and the stack
     * already resolves a process record for the activity; the callback's last argument then says
     * whether that app is created. Exceptions are logged and give false.
     */
    private boolean handleAdActivity(Intent intentClient, ActivityInfo infoServer, Bundle options, IActivityCallback callback, int uid) {
        if (options != null) {
            if (options.getBoolean("activity_ad", false)) {
                try {
                    final ActivityStack stack = getActivityRegistry(uid);
                    if (stack != null && infoServer != null) {
                        PluginRegistry.PluginRecord record = stack.resolvePid(infoServer);
                        if (record != null) {
                            if (callback != null) {
                                try {
                                    callback.onColdLaunch(false, intentClient, infoServer.packageName, infoServer.processName, record.appCreated);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleAdActivity ", e, new Object[0]);
                }
            }
        }
        return false;
    }

    @Override
    public RunningTaskList queryTask(RunningTaskList query, int uid) {
        return getActivityRegistry(uid).attachRunningTaskInfo(query);
    }

    @Override
    public ClientRecord obtainRecord(int pid, String pkg, int size, String processName, int type, int userId, int flags) {
        return getReceiverRegistry(userId).obtainRecord(pid, pkg, size, processName, type, userId, flags);
    }

    @Override
    public ClientRecord queryRecord(int pid, String pkg, int size, String processName, int userId) {
        return getReceiverRegistry(userId).queryRecord(pid, pkg, size, processName, userId);
    }

    @Override
    public void removeReceivers(int pid, String pkg, int userId) {
        getReceiverRegistry(userId).removeReceivers(pid, pkg);
    }

    /**
     * Returns 0 only when the record for pid has a binder and prepare succeeds; no record, no
     * binder or a remote failure give -1.
     */
    @Override
    public int dealPendingIntent(int type, int pid, IBinder token, Bundle info, int userId) {
        Log.i(TAG, new StringBuilder().append("dealPendingIntent type:").append(type).append("  pid:").append(pid)
                .append(" token:").append(token != null ? token.toString() : "null").append(" info:")
                .append(info != null ? info.toString() : "null").toString());
        PluginRegistry.PluginRecord record = getProcessRegistry(userId).getRecordByPid(pid);
        if (record == null) {
            Log.w(TAG, "dealPendingIntent not found target process");
            return -1;
        }
        IBinder iBinder = record.getBinder();
        if (iBinder != null) {
            com.dralerio.droidplugin.client.IDockerClient client = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
            try {
                client.prepare(type, token, info);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }

    /**
     * Message codes: 1 start a stub activity, 2 idle, 3 deferred, 5 from releaseUid, 6 from
     * setTokenState, 7 shut processes down, 8 forward a result, 9 shut down unless the user is in
     * front; other codes log a warning.
     */
    public class ProcessHandler extends Handler {
        private ProcessHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startActivityForPlugin(msg);
                    break;
                case 2:
                    handleIdleMessage(msg);
                    break;
                case 3:
                    handleDeferredMessage(msg);
                    break;
                case 5:
                    handlePendingMessage(msg);
                    break;
                case 6:
                    handleStubMessage(msg);
                    break;
                case 7:
                    killProcessesAsync(msg);
                    break;
                case 8:
                    forwardActivityResult(msg);
                    break;
                case 9:
                    killStaleProcesses(msg);
                    break;
                default:
                    Log.w(getTag(), "Unknown event");
                    break;
            }
        }
    }

    private void handleIdleMessage(Message message) {

    }


    private void handleStubMessage(Message message) {

    }

    private void handlePendingMessage(Message message) {

    }

    private void handleDeferredMessage(Message message2) {

    }

    private void onIdleCheck() {

    }

    /**
     * Carries one start from startActivityWithCallback to startActivityForPlugin; callingUid holds
     * the target pid.
     */
    public static class ActivityStartRequest {
        public Intent intent;
        public ActivityInfo info;
        public IBinder token;
        public int callingUid;
        public Bundle options;
        public int userId;

        private ActivityStartRequest() {
        }
    }

    /**
     * Runs on the handler's looper: asks selectActivity for a stub with caller pid and uid 0,
     * builds an explicit intent to that stub carrying the virtual uid, user, original intent and
     * target info, and starts it from the manager's context.
     */
    private void startActivityForPlugin(Message message) {
        ActivityStartRequest request = (ActivityStartRequest) message.obj;
        Intent intent = request.intent;
        try {
            ActivityInfo result = selectActivity(0, 0, request.info, intent, request.token, request.callingUid, request.userId);
            if (result != null) {
                ComponentName componentName = new ComponentName(result.packageName, result.name);
                Intent finalIntent = new Intent();
                Log.i(TAG, "Activity Replace %s/%s by %s/%s",
                        request.info.packageName, request.info.name, componentName.getPackageName(), componentName.getShortClassName());
                finalIntent.putExtra("target_vuid", packageManager.getPackageVuid(request.info.packageName, -1, request.userId));
                finalIntent.putExtra("userId", request.userId);
                finalIntent.setComponent(componentName);
                finalIntent.putExtra("com.dralerio.droidplugin.OldIntent", request.intent);
                // The type joins the original intent's filter hash and the target process, e.g.
                // hash 12345 and process demo:remote give "12345/demo:remote", so starts differing
                // in either are not filter-equal.
                finalIntent.setType(String.valueOf(request.intent.filterHashCode()) + "/" + request.info.processName);
                finalIntent.putExtra("target_info", request.info);

                Bundle options = request.options;
                if (options != null) {
                    finalIntent.putExtra("com.qihoo.lanrovex.target.pkgname", options.getString("com.qihoo.lanrovex.target.pkgname"));
                    finalIntent.putExtra("com.qihoo.lanrovex.target.label", request.options.getString("com.qihoo.lanrovex.target.label"));
                    finalIntent.putExtra("com.qihoo.lanrovex.target.index", request.options.getInt("com.qihoo.lanrovex.target.index", 1));
                }

                String action = request.intent.getAction();
                Set<String> categories = request.intent.getCategories();
                // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity; setFlags
                // also replaces any earlier flags on the new intent.
                finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                boolean isLaucher = Intent.ACTION_MAIN.equalsIgnoreCase(action)
                        && categories != null && categories.contains(Intent.CATEGORY_LAUNCHER);

                // Launcher starts also clear the task the stub lands in; for other starts the
                // action becomes the target class name, while the original action stays inside the
                // OldIntent extra.
                if (isLaucher) {
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    finalIntent.setAction(request.info.name);
                }

                // launchMode here holds the flags computed by the stack in selectActivity, not a
                // manifest launch mode.
                finalIntent.addFlags(result.launchMode);
                context.startActivity(finalIntent);
            }
        } catch (Exception e) {
            // selectActivity throws RemoteException without declaring it
            if (!(e instanceof RemoteException)) {
                throw sneakyThrow(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Finds the activity behind the token, the binder of the process hosting it and the token's
     * record, then delivers the intent to that process with the recorded binder and pid plus the
     * caller pid; a missing activity or binder ends with a warning.
     */
    private void forwardActivityResult(Message message) {
        ReceiverMessage receiverMessage = (ReceiverMessage) message.obj;

        ActivityStack stack = getActivityRegistry(receiverMessage.userId);
        ActivityInfo activityInfo = stack.getActivityInfo(receiverMessage.token);
        if (activityInfo == null) {
            Log.w(TAG, "doForResult getCallingActivityInfo is null");
            return;
        }
        IBinder binder = getProcessRegistry(receiverMessage.userId).getBinderFor((ComponentInfo) activityInfo);
        if (binder == null) {
            Log.w(TAG, "doForResult client is null");
            return;
        }

        ActivityStack.TokenRecord record = stack.getTokenRecord(receiverMessage.token);

        com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(binder);
        try {
            dockerClient.deliverIntent(record.binder, record.pid, receiverMessage.callingPid, receiverMessage.intent);
        } catch (RemoteException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Immutable carrier for message 8, filled by checkIntentToken.
     */
    public static class ReceiverMessage {
        public final int callingPid;
        public final Intent intent;
        public final IBinder token;
        public final int userId;

        public ReceiverMessage(int callingPid, Intent intent, IBinder token, int userId) {
            this.callingPid = callingPid;
            this.intent = intent;
            this.token = token;
            this.userId = userId;
        }
    }

    /**
     * Shuts the records down on a new thread unless the user in arg1 owns the foreground task.
     */
    @SuppressWarnings("unchecked")
    private void killStaleProcesses(Message message) {
        final List<PluginRegistry.PluginRecord> array = (List<PluginRegistry.PluginRecord>) message.obj;
        // the message is recycled once handled, so keep its user id for the thread
        final int targetUserId = message.arg1;
        new Thread() {
            @Override
            public void run() {
                // Only the top task is requested; a null or empty list lets the shutdown proceed.
                List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) PluginApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                        .getRunningTasks(1);
                // the user whose task is in front is left alone
                if (runningTasks != null && !runningTasks.isEmpty() && getCallbackList(runningTasks.get(0).id) == targetUserId) {
                    return;
                }
                for (int i = 0; i < array.size(); i++) {
                    IBinder iBinder = array.get(i).getBinder();
                    if (iBinder != null) {
                        com.dralerio.droidplugin.client.IDockerClient client = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
                        Log.i(getTag(), StringHelper.builder("start kill process pItem.pid:").append(array.get(i).getPid())
                                .append("  pItem.pkg:").append(array.get(i).processName).toString());
                        try {
                            client.shutdown();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Shuts each record with a binder down on a new thread, with no foreground check, so the
     * handler's looper is not blocked by the remote calls.
     */
    @SuppressWarnings("unchecked")
    private void killProcessesAsync(Message message) {
        final List<PluginRegistry.PluginRecord> array = (List<PluginRegistry.PluginRecord>) message.obj;
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < array.size(); i++) {
                    IBinder iBinder = array.get(i).getBinder();
                    if (iBinder != null) {
                        com.dralerio.droidplugin.client.IDockerClient client = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(iBinder);
                        Log.i(getTag(), StringHelper.builder("start kill process pItem.pid:").append(array.get(i).getPid())
                                .append("  pItem.pkg:").append(array.get(i).processName).toString());
                        try {
                            client.shutdown();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * One pending start; toString gives package/class, the label reported when the start is never
     * confirmed.
     */
    public class LaunchRecord {
        public final long startTime;
        public final String className;
        public final String packageName;
        public final int userId;

        public LaunchRecord(long startTime, ComponentName component, int userId) {
            this.startTime = startTime;
            this.className = component.getClassName();
            this.packageName = component.getPackageName();
            this.userId = userId;
        }

        @Override
        public String toString() {
            return packageName + "/" + className;
        }
    }

    /**
     * Frees stubs in two stages. First other users' records are shut down, skipping those whose
     * first process name is protected, and after each user it stops once freeCount plus successful
     * shutdowns exceeds 5. If the total is still 5 or less, the requesting user's own records are
     * shut down except those hosting pkg. Example: freeCount 4 and two shutdowns in user 1 give 6,
     * so it returns before the requester's user is touched.
     */
    private void killProcessesExcept(int freeCount, int userId, String pkg) {
        int cties = 0;
        for (Map.Entry<Integer, PluginRegistry> entry : processRegistries.entrySet()) {
            if (entry.getKey() != userId) {
                List<PluginRegistry.PluginRecord> records = entry.getValue().getRecords();
                for (PluginRegistry.PluginRecord record : records) {
                    IBinder binder = record.getBinder();
                    List<String> pkgList = record.getProcessNames();
                    // Only the first process name is checked against the protected list.
                    if (pkgList != null && ExcludedPackages.PROTECTED_PACKAGES.contains(pkgList.get(0))) continue;
                    /**防止NULL对象调用函数*/
                    if (binder == null) {
                        continue;
                    }
                    com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(binder);
                    try {
                        dockerClient.shutdown();
                        cties++;
                        BadgeStubOwners.releaseStub(record.packageName);
                    } catch (RemoteException ignored) {
                    }
                }
                // The threshold is checked only after a whole user is processed, so all of that
                // user's eligible processes are shut down even if the count passed 5 midway.
                if (freeCount + cties > 5) {
                    return;
                }
            }
        }

        // cties counts only shutdown calls that did not throw; records without a binder add
        // nothing.
        if (freeCount + cties <= 5) {
            List<PluginRegistry.PluginRecord> records = getProcessRegistry(userId).getRecords();
            for (PluginRegistry.PluginRecord record : records) {
                IBinder binder = record.getBinder();
                List<String> pkgList = record.getProcessNames();
                // Records hosting the requesting package stay, so the component being placed keeps
                // its process.
                if (pkgList != null && pkgList.contains(pkg)) continue;
                /**防止NULL对象调用函数*/
                if (binder == null) {
                    continue;
                }
                com.dralerio.droidplugin.client.IDockerClient dockerClient = com.dralerio.droidplugin.client.IDockerClient.Stub.asInterface(binder);

                try {
                    dockerClient.shutdown();
                    BadgeStubOwners.releaseStub(record.packageName);
                    cties++;
                } catch (RemoteException ignored) {

                }
            }
        }
    }

    /**
     * Each run reports the device model and Debug.getPss, the current process's proportional set
     * size in kilobytes.
     */
    public static class GuardTimerTask extends TimerTask {
        @Override
        public void run() {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("model", Build.MODEL);
            params.put("pss", String.valueOf(Debug.getPss()));
            MSReporter.onEvent(PluginApplication.getAppContext(), "guard_performance", params);
        }
    }

    /**
     * First reports and drops every pending record of the user older than 300000 ms, walking
     * backwards so removals do not shift unvisited entries; then appends the new attempt when
     * component is non-null. Example: a record from time 0 checked at 301000 ms is 301000 ms old
     * and reported as a failed start.
     */
    private synchronized void recordLaunchAttempt(final ComponentName component, int userId) {
        final long now = System.currentTimeMillis();
        List<LaunchRecord> launchRecordList = launchRecords.get(userId);
        if (launchRecordList != null) {
            for (int i = launchRecordList.size() - 1; i >= 0; --i) {
                LaunchRecord record = launchRecordList.get(i);
                if ((now - record.startTime) > 300000L/* 5 mins ago */) {
                    MSReporter.onEvent(PluginApplication.getAppContext(), "start_activity_fail",
                            record.toString(), 1);
                    launchRecordList.remove(record);
                    Log.d(TAG, "report start activity fail:" + record.toString());
                }
            }
        }
        if (component != null) {
            if (launchRecordList == null) {
                launchRecords.put(userId, launchRecordList = new ArrayList<LaunchRecord>());
            }
            launchRecordList.add(new LaunchRecord(now, component, userId));
        }
    }

    /**
     * Removes only the first record matching package and class; attempts are appended in time
     * order, so that is the oldest pending start of the activity.
     */
    private synchronized void removeLaunchRecord(String className, String pkgName, int userId) {
        List<LaunchRecord> launchRecordList = launchRecords.get(userId);
        if (launchRecordList != null) {
            for (int i = 0; i < launchRecordList.size(); ++i) {
                LaunchRecord record = launchRecordList.get(i);
                if (record.packageName.equals(pkgName)
                        && record.className.equals(className)) {
                    launchRecordList.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Reports a launch exception when the process died less than 5000 ms after its start time and
     * one of its process names equals its main process ignoring case. Example: started at 1000,
     * died at 4000, age 3000 < 5000, so it is reported if the main process is listed.
     */
    private void reportLaunchException(PluginRegistry.PluginRecord oldRecord) {
        if (oldRecord != null && System.currentTimeMillis() - oldRecord.getStartTime() < 5000L) {
            String processName = oldRecord.getMainProcess();
            List<String> procList = oldRecord.getProcessNames();
            boolean launchException = false;
            for (String name : procList) {
                if (name != null && name.equalsIgnoreCase(oldRecord.getMainProcess())) {
                    launchException = true;
                    break;
                }
            }

            if (launchException) {
                MSReporter.onEvent(PluginApplication.getAppContext(), "launch_exception", processName, 1);
            }
        }
    }

    /**
     * The first run comes after 60000 ms, then every 10800000 ms, three hours; each call schedules
     * a further task on the same timer.
     */
    private void scheduleGuardTimer() {
        if (guardTimer == null) {
            guardTimer = new Timer();
        }
        // 后两个参数：第一次执行延迟时间（毫秒），时间间隔（毫秒）
        guardTimer.schedule(new GuardTimerTask(), 1 * 60 * 1000, 3 * 60 * 60 * 1000);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is; at call
        // sites T is inferred as RuntimeException, letting checked exceptions pass without a
        // throws clause.
        throw (T) thrown;
    }

}
