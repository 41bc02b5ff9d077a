package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.dralerio.droidplugin.pm.ComponentKey;
import com.dralerio.droidplugin.pm.PluginManagerService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One user's stub processes in use: which stub runs which clone process, the process's pid and
 * client binder once it has attached, and what runs in it.
 */
public class PluginRegistry {
    public Context context;
    public int userId;
    private final List<PluginRecord> records = new ArrayList<>();

    public PluginRegistry init(Context context, int userId) {
        this.context = context;
        this.userId = userId;
        return this;
    }

    /**
     * A stub process handed to a clone process: the record is made before the process starts, and
     * the user and clone it runs for are what CoreProvider answers the process.
     */
    public synchronized void addRecord(ComponentInfo stubInfo, ComponentKey target) {
        PluginRecord record = new PluginRecord(ProcessIndex.indexOf(stubInfo.processName), stubInfo.processName,
                target.processName, target.packageName, userId);
        records.add(record);
        PluginManagerService service = PluginManagerService.getInstance();
        if (service != null) {
            service.setStubProcessUser(stubInfo.processName, userId);
            service.setStubProcessTarget(stubInfo.processName, target);
        }
    }

    public synchronized boolean hasRecord(String stubProcessName) {
        return findByStub(stubProcessName) != null;
    }

    private PluginRecord findByStub(String stubProcessName) {
        for (PluginRecord record : records) {
            if (record.stubProcessName.equals(stubProcessName)) {
                return record;
            }
        }
        return null;
    }

    public synchronized List<PluginRecord> getRecords() {
        return new ArrayList<>(records);
    }

    public synchronized int getRecordCount() {
        return records.size();
    }

    /**
     * Records whose clone process, package or one of the packages running in it has that name.
     */
    public synchronized List<PluginRecord> getRecordsByName(String name) {
        List<PluginRecord> result = new ArrayList<>();
        for (PluginRecord record : records) {
            if (name.equals(record.processName) || name.equals(record.packageName) || record.processNames.contains(name)) {
                result.add(record);
            }
        }
        return result;
    }

    public synchronized PluginRecord getRecordByName(String name) {
        List<PluginRecord> found = getRecordsByName(name);
        return found.isEmpty() ? null : found.get(0);
    }

    public synchronized List<PluginRecord> getRecordsByPackages(Set<String> packages) {
        List<PluginRecord> result = new ArrayList<>();
        for (PluginRecord record : records) {
            if (packages.contains(record.packageName)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * The record of the attached process with that pid, or null.
     */
    public synchronized PluginRecord getRecordByPid(int pid) {
        for (PluginRecord record : records) {
            if (record.realPid == pid) {
                return record;
            }
        }
        return null;
    }

    /**
     * The record of the clone process that the activity runs in.
     */
    public synchronized PluginRecord resolvePlugin(ActivityInfo activityInfo) {
        for (PluginRecord record : records) {
            if (TextUtils.equals(record.processName, activityInfo.processName)
                    && TextUtils.equals(record.packageName, activityInfo.packageName)) {
                return record;
            }
        }
        return null;
    }

    /**
     * A stub process has started and hands in its client: the record of its stub gets the pid and
     * the binder (a record is made if the stub was never handed out by this registry).
     */
    public synchronized PluginRecord registerRecord(int pid, String stubProcessName, String targetProcessName,
                                                    String targetPackageName, IBinder client, int token) {
        PluginRecord record = findByStub(stubProcessName);
        if (record == null) {
            record = new PluginRecord(ProcessIndex.indexOf(stubProcessName), stubProcessName, targetProcessName, targetPackageName, userId);
            records.add(record);
        }
        record.realPid = pid;
        record.binder = client;
        record.processName = targetProcessName;
        record.packageName = targetPackageName;
        if (!record.processNames.contains(targetPackageName)) {
            record.processNames.add(targetPackageName);
        }
        record.startTime = System.currentTimeMillis();
        return record;
    }

    public synchronized List<PluginRecord> getSameTargetRecords(PluginRecord record) {
        List<PluginRecord> result = new ArrayList<>();
        for (PluginRecord other : records) {
            if (other != record && TextUtils.equals(other.processName, record.processName)) {
                result.add(other);
            }
        }
        return result;
    }

    /**
     * Removes the record of the process with that pid, whose death was reported.
     */
    public synchronized PluginRecord removeRecord(int callerUid, int pid, int uid) {
        PluginRecord record = getRecordByPid(pid);
        if (record != null) {
            records.remove(record);
        }
        return record;
    }

    /**
     * An activity of the clone was created (or redirected) in the stub process.
     */
    public synchronized void updateRecord(int pid, int uid, ActivityInfo stubInfo, ActivityInfo targetInfo) {
        PluginRecord record = findByStub(stubInfo.processName);
        if (record != null) {
            record.activities.add(new ComponentName(targetInfo.packageName, targetInfo.name));
            if (!record.processNames.contains(targetInfo.packageName)) {
                record.processNames.add(targetInfo.packageName);
            }
        }
    }

    public synchronized void detachActivity(int pid, int uid, ActivityInfo stubInfo, ActivityInfo targetInfo) {
        PluginRecord record = findByStub(stubInfo.processName);
        if (record != null) {
            record.activities.remove(new ComponentName(targetInfo.packageName, targetInfo.name));
        }
    }

    public synchronized void recordService(int pid, int uid, String stubProcessName, String targetName, ServiceInfo targetInfo) {
        PluginRecord record = findByStub(stubProcessName);
        if (record != null) {
            record.services.add(targetInfo);
        }
    }

    /**
     * A service of the clone was destroyed.
     */
    public synchronized void updateService(int pid, int uid, ServiceInfo stubInfo, ServiceInfo targetInfo) {
        for (PluginRecord record : records) {
            if (stubInfo == null ? record.realPid == pid : record.stubProcessName.equals(stubInfo.processName)) {
                record.services.remove(targetInfo);
            }
        }
    }

    public synchronized void updateProvider(int pid, int uid, ProviderInfo stubInfo, ProviderInfo targetInfo) {
        PluginRecord record = findByStub(stubInfo.processName);
        if (record != null && !record.processNames.contains(targetInfo.packageName)) {
            record.processNames.add(targetInfo.packageName);
        }
    }

    /**
     * The client binder of the process that runs the component's clone process.
     */
    public synchronized IBinder getBinderFor(ComponentKey component) {
        if (component == null) {
            return null;
        }
        for (PluginRecord record : records) {
            if (TextUtils.equals(record.processName, component.processName) && record.binder != null) {
                return record.binder;
            }
        }
        return null;
    }

    public synchronized IBinder getBinderFor(ComponentInfo info) {
        return getBinderFor(new ComponentKey(info));
    }

    public synchronized Set<String> getPackagesForUid(int pid) {
        Set<String> packages = new HashSet<>();
        PluginRecord record = getRecordByPid(pid);
        if (record != null) {
            packages.addAll(record.processNames);
        }
        return packages;
    }

    /**
     * The attached processes of the package (every attached process for null), as the framework
     * lists running processes.
     */
    public synchronized ProcessListResult<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(String pkg) {
        List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<>();
        for (PluginRecord record : records) {
            if (record.realPid > 0 && (pkg == null || record.processNames.contains(pkg))) {
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                        record.processName, record.realPid, record.processNames.toArray(new String[0]));
                info.uid = record.getVirtualUid();
                infos.add(info);
            }
        }
        return new ProcessListResult<>(infos);
    }

    /**
     * Clone process name to the pids of the processes that run it.
     */
    public synchronized Map<String, List<Integer>> getProcessMap() {
        Map<String, List<Integer>> map = new HashMap<>();
        for (PluginRecord record : records) {
            if (record.realPid > 0) {
                List<Integer> pids = map.get(record.processName);
                if (pids == null) {
                    pids = new ArrayList<>();
                    map.put(record.processName, pids);
                }
                pids.add(record.realPid);
            }
        }
        return map;
    }

    /**
     * One stub process in use. pid is the stub's index (the virtual pid StubManager knows it by);
     * getPid() is the pid of the running process, 0 until it attaches.
     */
    public static class PluginRecord {
        public final int pid;
        public final String stubProcessName;
        public final int userId;
        public String processName;
        public String packageName;
        public int realPid;
        public IBinder binder;
        public boolean appCreated;
        public long startTime;
        public final List<String> processNames = new ArrayList<>();
        public final Set<ComponentName> activities = new HashSet<>();
        public final Set<ServiceInfo> services = new HashSet<>();
        /** Intent senders that the process created: binder to the uid and package they run as. */
        public final Map<IBinder, IntentSenderRecord> intentSenders = new HashMap<>();

        public PluginRecord(int pid, String stubProcessName, String processName, String packageName, int userId) {
            this.pid = pid;
            this.stubProcessName = stubProcessName;
            this.processName = processName;
            this.packageName = packageName;
            this.userId = userId;
            this.startTime = System.currentTimeMillis();
            if (packageName != null) {
                processNames.add(packageName);
            }
        }

        public IBinder getBinder() {
            return binder;
        }

        public int getPid() {
            return realPid;
        }

        public List<String> getProcessNames() {
            return processNames;
        }

        public String getMainProcess() {
            return processName;
        }

        public long getStartTime() {
            return startTime;
        }

        public Set<ServiceInfo> getServiceInfos() {
            return services;
        }

        /**
         * An attached process whose client is still alive.
         */
        public boolean isValid() {
            return binder != null && binder.isBinderAlive();
        }

        public int getVirtualUid() {
            PluginManagerService service = PluginManagerService.getInstance();
            return service != null ? service.getPackageVuid(packageName, -1, userId) : -1;
        }

        public synchronized void attachIntentSender(IBinder sender, int uid, String packageName) {
            intentSenders.put(sender, new IntentSenderRecord(uid, packageName));
        }

        public synchronized String getPackageForBinder(IBinder sender) {
            IntentSenderRecord record = intentSenders.get(sender);
            return record != null ? record.packageName : null;
        }

        public synchronized int getUidForBinder(IBinder sender) {
            IntentSenderRecord record = intentSenders.get(sender);
            return record != null ? record.uid : -1;
        }
    }

    public static class IntentSenderRecord {
        public final int uid;
        public final String packageName;

        public IntentSenderRecord(int uid, String packageName) {
            this.uid = uid;
            this.packageName = packageName;
        }
    }
}
