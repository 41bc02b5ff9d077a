/*
 * Builds a table of stub processes from the app's own manifest components whose process names end
 * in ":Plugin" plus optional digits. It then lends these stubs to plugins and remembers which
 * plugin occupies which stub. init must run first: it fills stubs at the positions ProcessIndex
 * gives each process name, then restores stub names from the static_stub_cache preferences and the
 * app's current tasks. selectStub records each assignment through BadgeStubOwners and runs gcStubs
 * and retries once when no stub fits. onProcessAlive, touchStub and markDirtyStub update a stub's
 * name and liveness as processes report in.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.dralerio.helper.Log;

import app.core.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubManager {

    public static final String TAG = "s";

    /**
     * The position in this list is the virtual pid used by getStub and by the keys saveStubName
     * writes.
     */
    public final ArrayList<StubProcess> stubs = new ArrayList<StubProcess>(120);

    public Context context;

    /**
     * Filled lazily by restoreStubs. Keys are virtual pids written as decimal strings by
     * saveStubName.
     */
    public Map<String, String> stubNames = null;

    public int userId;

    public StubManager init(Context context, int uid) {
        this.context = context;
        userId = uid;
        PackageManager pm = this.context.getPackageManager();
        PackageInfo info = null;
        try {
            // Each getPackageInfo call asks for one component kind, so info is replaced four
            // times. Activities come first because addActivity alone creates StubProcess entries,
            // and the other three adders need an entry to exist.
            info = pm.getPackageInfo(this.context.getPackageName(),
                    PackageManager.GET_ACTIVITIES
            );
        } catch (PackageManager.NameNotFoundException e) {
        }

        for (ActivityInfo ai : info.activities) {
            // String.matches needs the whole name to fit, so "pkg:Plugin3" and "pkg:Plugin"
            // qualify while "pkg:Plugin3x" does not.
            if (ai.processName.matches("(.*):Plugin[0-9]*")) {
                addActivity(ai);
            }
        }

        try {
            info = pm.getPackageInfo(this.context.getPackageName(),
                    PackageManager.GET_SERVICES
            );
        } catch (PackageManager.NameNotFoundException e) {
        }

        for (ServiceInfo ai : info.services) {
            if (ai.processName.matches("(.*):Plugin[0-9]*")) {
                addService(ai);
            }
        }

        try {
            info = pm.getPackageInfo(this.context.getPackageName(),
                    PackageManager.GET_RECEIVERS
            );
        } catch (PackageManager.NameNotFoundException e) {
        }

        for (ActivityInfo ai : info.receivers) {
            if (ai.processName.matches("(.*):Plugin[0-9]*")) {
                addReceiver(ai);
            }
        }

        try {
            info = pm.getPackageInfo(this.context.getPackageName(),
                    PackageManager.GET_PROVIDERS
            );
        } catch (PackageManager.NameNotFoundException e) {
        }

        for (ProviderInfo ai : info.providers) {
            if (ai.processName.matches("(.*):Plugin[0-9]*")) {
                addProvider(ai);
            }
        }
        // Stubs must be built before restoreStubs, which maps restored tasks onto them by virtual
        // pid.
        restoreStubs();
        return this;
    }


    private StubProcess getStub(int virtualPid) {
        // Any pid outside 0 to size-1, including the -1 default, throws.
        if (virtualPid >= 0 && virtualPid < stubs.size()) {
            return stubs.get(virtualPid);
        } else {
            throw new RuntimeException(StringHelper.concat("process error virtualPid:", virtualPid));
        }
    }

    private void addActivity(ActivityInfo ai) {
        if (TextUtils.isEmpty(ai.processName)) {
            ai.processName = ai.packageName;
        }

        int index = ProcessIndex.indexOf(ai.processName);
        StubProcess process = null;
        // An index outside the current list leaves process null, so a new StubProcess is inserted
        // there. ArrayList.add(index, ...) shifts later entries and throws unless 0 <= index <=
        // size, so insertion order decides whether positions line up with ProcessIndex.
        if (index >= 0 && index < stubs.size()) {
            process = stubs.get(index);
        }
        if (process == null) {
            process = new StubProcess(ai.processName);
            stubs.add(index, process);
        }
        StubProcess.addActivity(process, ai);
    }

    private void addService(ServiceInfo ai) {
        if (TextUtils.isEmpty(ai.processName)) {
            ai.processName = ai.packageName;
        }

        int index = ProcessIndex.indexOf(ai.processName);
        // Services, receivers and providers never create a stub; getStub throws if no activity
        // registered this process first.
        StubProcess process = getStub(index);
        StubProcess.addService(process, ai);
    }

    private void addReceiver(ActivityInfo ai) {
        if (TextUtils.isEmpty(ai.processName)) {
            ai.processName = ai.packageName;
        }

        int index = ProcessIndex.indexOf(ai.processName);
        StubProcess process = getStub(index);
        StubProcess.addReceiver(process, ai);
    }

    private void addProvider(ProviderInfo ai) {
        if (TextUtils.isEmpty(ai.processName)) {
            ai.processName = ai.packageName;
        }

        int index = ProcessIndex.indexOf(ai.processName);
        StubProcess process = getStub(index);
        StubProcess.addProvider(process, ai);
    }


    public static class StubProcess {
        public final String processName;
        public String stubName;
        /**
         * Three activity slots per process, filled in arrival order by addActivityInfo and chosen
         * among by selectActivityInfo.
         */
        public final ActivityInfo activityInfos[] = new ActivityInfo[3];
        public ServiceInfo serviceInfo;
        public ActivityInfo receiverInfo;
        public ProviderInfo providerInfo;
        public int virtualPid = -1;
        /**
         * Starts at -1. onProcessAlive sets 0 and touchStub sets the current time, and isAlive
         * treats only a positive value as alive.
         */
        public long lastAliveTime = -1L;

        public StubProcess(String processName) {
            this.processName = processName;
        }

        /**
         * Returns the first slot that fits. A dialog request needs the device-default dialog
         * theme. Other requests skip that theme, then need sensor-landscape orientation when
         * landscapeStyle is set, or any other orientation when not. With slots dialog, portrait
         * and landscape, a non-dialog landscape request returns slot 2. With no match, slot 0 is
         * returned after logging. Every slot is read, so all three must be filled.
         */
        public ActivityInfo selectActivityInfo(boolean dialogStyle, boolean landscapeStyle) {
            for (ActivityInfo i : activityInfos) {
                if (dialogStyle) {
                    if (i.theme == android.R.style.Theme_DeviceDefault_Dialog) {
                        return i;
                    }
                } else {
                    if (i.theme != android.R.style.Theme_DeviceDefault_Dialog) {
                        if (landscapeStyle) {
                            if (i.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                                return i;
                            }
                        } else {
                            if (i.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                                return i;
                            }
                        }
                    }
                }
            }
            Log.e(getTag(), "getActivityInfoForProcessName error!");
            return activityInfos[0];
        }

        public ActivityInfo findActivityByName(String n) {
            for (ActivityInfo i : activityInfos) {
                if (i != null && i.name.equals(n)) {
                    return i;
                }
            }
            return null;
        }

        /**
         * Fills the first empty slot. A fourth activity for the same process is logged and
         * dropped.
         */
        private void addActivityInfo(ActivityInfo a) {
            if (activityInfos[0] == null) {
                activityInfos[0] = a;
            } else if (activityInfos[1] == null) {
                activityInfos[1] = a;
            } else if (activityInfos[2] == null) {
                activityInfos[2] = a;
            } else {
                Log.e(getTag(), "addActivityInfo fail!!!");
            }
        }

        public static void addActivity(StubProcess p, ActivityInfo a) {
            p.addActivityInfo(a);
        }

        public static void addService(StubProcess p, ServiceInfo a) {
            p.addServiceInfo(a);
        }

        public static void addReceiver(StubProcess p, ActivityInfo a) {
            p.addReceiverInfo(a);
        }

        public static void addProvider(StubProcess p, ProviderInfo a) {
            p.addProviderInfo(a);
        }

        /**
         * Services, receivers and providers get one slot each per process. A later one is logged
         * and ignored.
         */
        private void addServiceInfo(ServiceInfo s) {
            if (serviceInfo == null) {
                serviceInfo = s;
            } else {
                Log.e(getTag(), "addServiceInfo fail!!!");
            }
        }

        private void addReceiverInfo(ActivityInfo s) {
            if (receiverInfo == null) {
                receiverInfo = s;
            } else {
                Log.e(getTag(), "addReceiverInfo fail!!!");
            }
        }

        private void addProviderInfo(ProviderInfo s) {
            if (providerInfo == null) {
                providerInfo = s;
            } else {
                Log.e(getTag(), "addProviderInfo fail!!!");
            }
        }

        public ProviderInfo getProviderInfo() {
            return providerInfo;
        }

        public ActivityInfo getReceiverInfo() {
            return receiverInfo;
        }

        public boolean isAlive() {
            return lastAliveTime > 0;
        }

    }

    public static String getTag() {
        return TAG;
    }

    private void restoreStubs() {
        // Cached names are read only while stubNames is null. If getAll throws, the preferences
        // are cleared and an empty map is used instead.
        if (stubNames == null) {
            SharedPreferences localSP = context.getSharedPreferences("static_stub_cache", Context.MODE_PRIVATE);
            try {
                stubNames = (Map<String, String>) localSP.getAll();
            } catch (Exception e) {
                localSP.edit().clear().apply();
            }

            if (stubNames == null) {
                stubNames = new HashMap<>();
            }
        }

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            int version = Build.VERSION.SDK_INT;
            // Each current task of the app is replayed through addTaskFromIntent, so stubs still
            // hosting a task get their plugin name back. An exception is logged and ends the
            // replay for the remaining tasks.
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask recentTask : appTasks) {
                ActivityManager.RecentTaskInfo info = recentTask.getTaskInfo();
                addTaskFromIntent(info.baseIntent, info.id);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    private void saveStubName(int stub, String name) {
        // apply writes to preferences asynchronously, and the in-memory map is updated at once.
        context.getSharedPreferences("static_stub_cache", Context.MODE_PRIVATE).edit().putString(String.valueOf(stub), name).apply();
        stubNames.put(String.valueOf(stub), name);
    }


    public void onProcessAlive(int virtualPid, String stubName) {
        Log.i(getTag(), "onProcessAlive: " + stubName + "/Stub" + virtualPid);
        StubProcess localStubProcess = getStub(virtualPid);

        // stubName must be non-null. A differing name replaces the stored one and is persisted.
        if (!stubName.equals(localStubProcess.stubName)) {
            Log.i(getTag(), "update static stub:" + virtualPid + "/" + stubName + "->" + localStubProcess.stubName);
            localStubProcess.stubName = stubName;
            saveStubName(virtualPid, stubName);
        }
        // Zero rather than a timestamp, so isAlive stays false until touchStub records a time.
        localStubProcess.lastAliveTime = 0;
    }

    private synchronized StubProcess findOrAssignStub(String plugin, String srcPkg) {
        int newStubPid = -1;
        StubProcess newStub = null;
        StubProcess freeStub = null;
        // Walks from the last index down. freeStub is overwritten on every unbound stub and ends
        // at the lowest-index one, while newStub keeps the first unnamed unbound stub found, the
        // highest index.
        for (int i = stubs.size() - 1; i >= 0; i--) {
            StubProcess stub = stubs.get(i);
            int userId = BadgeStubOwners.findUserIdForStub(plugin, stub.processName);
            // stub 未被使用
            if (userId == -1) {
                freeStub = stub;
            }

            // A stub already named for this plugin is returned at once if it is unbound or bound
            // under this manager's user. One bound to another user is passed over.
            if (plugin.equals(stub.stubName) && (userId == -1 || userId == this.userId)) {
                //  该Stub已准备好,并且服务于该插件
                BadgeStubOwners.bindStub(stub.processName, srcPkg, this.userId);
                return stub;
            }

            if (newStub == null && stub.stubName == null && userId == -1) {
                Log.i(getTag(), "user newStub");
                newStubPid = i;
                newStub = stub;
            }
        }

        Log.i(getTag(), "newStub != null --->" + newStub);
        // An unnamed free stub is preferred. After it comes a free stub still carrying another
        // plugin's name, which is overwritten. Either way the stub is renamed, persisted and bound
        // to this user.
        if (newStub != null) {
            newStub.stubName = plugin;
            saveStubName(newStubPid, plugin);
            BadgeStubOwners.bindStub(newStub.processName, srcPkg, this.userId);
            return newStub;
        } else if (freeStub != null) {
            // The save key comes from com.dralerio.helper.m.c, first for the plugin and then for the
            // stub process name. Integer.valueOf needs a decimal integer, otherwise it throws
            // NumberFormatException.
            String useKey = ProcessIndex.keyOf(plugin);
            if (useKey == null) {
                useKey = ProcessIndex.keyOf(freeStub.processName);
            }
            freeStub.stubName = plugin;
            saveStubName(Integer.valueOf(useKey), plugin);
            BadgeStubOwners.bindStub(freeStub.processName, srcPkg, this.userId);
            Log.i(getTag(), "selectProcessItem by freeStub:" + freeStub.processName +
                    "/" + plugin + "  save -->" + useKey);
            return freeStub;
        }
        return null;
    }

    public synchronized StubProcess selectStub(String plugin, String srcPkg) {
        StubProcess selected = findOrAssignStub(plugin, srcPkg);
        // Null means every stub is bound. gcStubs releases live named stubs and one more search
        // runs, which can still return null.
        if (selected == null) {
            gcStubs();
            selected = findOrAssignStub(plugin, srcPkg);
        }
        return selected;
    }

    public void touchStub(int pid, String pkg) {
        // Names the stub for pkg if unnamed, then stamps the time so isAlive is true and a later
        // gcStubs releases it.
        StubProcess process = markDirtyStub(pid, pkg);
        process.lastAliveTime = System.currentTimeMillis();
    }

    public StubProcess markDirtyStub(int pid, String plugin) {
        Log.i(getTag(), StringHelper.concat("add Dirty process:", plugin));

        StubProcess stub = getStub(pid);

        // An unnamed stub takes the plugin name and persists it. A stub named for another plugin
        // keeps its name, and the mismatch is only logged.
        if (stub.stubName == null) {
            stub.stubName = plugin;
            saveStubName(pid, plugin);
        } else if (!stub.stubName.equals(plugin)) {
            StringBuilder builder = StringHelper.newBuilder("dirty no match:");
            StringHelper.concatTo(builder, stub.stubName, "/", plugin, ":");
            Log.e(getTag(), builder.append(stub.processName).toString());
        }
        return stub;
    }

    public ActivityInfo findActivityInfo(String processName, String activityName) {
        // Without a process name, every stub is searched by activity name and the first match
        // wins. With one, the virtual pid is parsed from ProcessIndex.keyOf, which must give a
        // decimal integer or Integer.valueOf throws.
        if (TextUtils.isEmpty(processName)) {
            for (StubProcess stub : stubs) {
                ActivityInfo a = stub.findActivityByName(activityName);
                if (a != null) {
                    return a;
                }
            }
            return null;
        } else {
            int pid = Integer.valueOf(ProcessIndex.keyOf(processName));
            StubProcess stubProcess = getStub(pid);
            return stubProcess.findActivityByName(activityName);
        }
    }

    public void gcStubs() {
        Log.i(getTag(), "gcStub");
        for (int i = stubs.size() - 1; i >= 0; i--) {
            StubProcess stub = stubs.get(i);
            // Only stubs that touchStub stamped with a positive time and that carry a name are
            // released and unnamed. Stubs reported only through onProcessAlive keep their names.
            if (stub.isAlive() && !TextUtils.isEmpty(stub.stubName)) {
                BadgeStubOwners.releaseStub(stub.processName);
                stub.stubName = null;
            }
        }
        // Replays current tasks, so stubs still hosting a task are named again right after the
        // release.
        restoreStubs();
    }

    /**
     * Finds the plugin name for a task. If the intent wraps an OldIntent extra, it uses
     * target_info's processName; otherwise the part after "/" in a two-part type, so
     * "x/com.example.app" gives com.example.app. The task's component class then locates the stub
     * activity and its virtual pid.
     */
    private void addTaskFromIntent(Intent info, int id) {
        ComponentName c = info.getComponent();
        String packageName = null;
        Intent oldIntent = info.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent != null) {
            ActivityInfo aInfo = info.getParcelableExtra("target_info");
            if (aInfo != null) {
                packageName = aInfo.processName;
            }
        } else {
            if (info.getType() != null) {
                String[] data = info.getType().split("/");
                if (data.length == 2)
                    packageName = data[1];
            }
        }

        if (packageName != null) {
            ActivityInfo aInfo = findActivityInfo(null, c.getClassName());
            if (aInfo != null && aInfo.processName != null) {
                // markDirtyStub only names the stub if it has no name, so a stub already named for
                // another plugin keeps its name.
                int vpid = Integer.valueOf(ProcessIndex.keyOf(aInfo.processName));
                markDirtyStub(vpid, packageName);

                Log.e(getTag(), StringHelper.concatTo(
                        StringHelper.concatBuilder("add TASK: ", id, ","),
                        aInfo.processName, "->", packageName
                ));
            } else {
                Log.e(getTag(), StringHelper.concatBuilder("no handle TASK: ", id, ",")
                        .append(c.toString()).toString());
            }
        }
    }
}
