package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.RemoteException;

import com.dralerio.droidplugin.Constants;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PersistentManager;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.core.CursorUtils;
import com.dralerio.droidplugin.core.UserFiles;
import com.dralerio.helper.CompatFlags;
import com.dralerio.helper.ThemeCache;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lanrovex.BadgeStubOwners;
import lanrovex.ClientRecord;
import lanrovex.IPersistentDataService;
import lanrovex.PluginPackageParser;
import lanrovex.ProcessListResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The engine's server as CoreService binds it in "<package>:CoreService", reached through the
 * client API as the app calls it, with a clone of an APK that aapt builds here.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessEngineTest {
    static final String CLONE = "com.example.clone";

    Application app;
    PluginPackageManager pm;

    @Before
    public void startServer() throws Exception {
        DockerClient.setProcessName(null);
        startServerKeepingProcessName();
    }

    /** The core process's start, also for the tests whose JVM plays a stub process (its name stays). */
    void startServerKeepingProcessName() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The engine's statics outlive a test under Robolectric: each test starts the core
        // process afresh, as a new process would.
        setStatic(PluginManagerService.class, "sInstance", null);
        setStatic(ThemeCache.class, "sInstance", null);
        Field server = PluginPackageManager.class.getDeclaredField("server");
        server.setAccessible(true);
        server.set(PluginPackageManager.getInstance(), null);
        BadgeStubOwners.ownerStubs.clear();
        PluginPackageParser.packageCache.clear();
        PluginManagerService.init(app);
        Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);
        pm = PluginPackageManager.getInstance();
        installOnDevice(CLONE, buildApk(CLONE), 3);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** An APK with a launcher activity, a service, a receiver and a provider, built by aapt. */
    static File buildApk(String packageName) throws Exception {
        File dir = Files.createTempDirectory("clone").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter writer = new FileWriter(manifest)) {
            writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName + "\""
                    + " android:versionCode=\"3\" android:versionName=\"1.0\">"
                    + "<uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                    + "<application android:label=\"Clone\">"
                    + "<activity android:name=\".MainActivity\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter></activity>"
                    + "<service android:name=\".SyncService\"/>"
                    + "<receiver android:name=\".PingReceiver\"><intent-filter><action android:name=\"" + packageName + ".PING\"/></intent-filter></receiver>"
                    + "<provider android:name=\".NotesProvider\" android:authorities=\"" + packageName + ".notes\"/>"
                    + "</application></manifest>");
        }
        File apk = new File(dir, "clone.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes());
        assertEquals(output, 0, aapt.waitFor());
        return apk;
    }

    /** The app the clone is made from, as installed on the device. */
    void installOnDevice(String packageName, File apk, long versionCode) {
        PackageInfo device = new PackageInfo();
        device.packageName = packageName;
        device.setLongVersionCode(versionCode);
        device.applicationInfo = new ApplicationInfo();
        device.applicationInfo.packageName = packageName;
        device.applicationInfo.sourceDir = apk.getPath();
        device.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(device);
    }

    @Test
    public void cloneIsInstalledListedForItsUserAndRemoved() {
        assertEquals(PluginManagerService.INSTALL_SUCCEEDED, pm.installPackage(CLONE, 1));

        List<PackageInfo> listed = pm.getInstalledPackages(0, 1);
        assertEquals(1, listed.size());
        assertEquals(CLONE, listed.get(0).packageName);
        assertEquals(3, listed.get(0).getLongVersionCode());
        assertTrue(pm.getInstalledPackages(0, 2).isEmpty());
        assertTrue(pm.isPackageInstalled(CLONE, 1));
        assertFalse(pm.isPackageInstalled(CLONE, 2));
        assertTrue(pm.getPackageVuid(CLONE, -1, 1) >= 10000);
        assertTrue(new File(UserFiles.getDataDir(app, 1, CLONE)).isDirectory());

        PackageInfo info = pm.getPackageInfo(CLONE, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS, 1);
        assertEquals(CLONE + ".MainActivity", info.activities[0].name);
        assertEquals(CLONE + ".SyncService", info.services[0].name);
        assertEquals(CLONE + ".PingReceiver", info.receivers[0].name);
        assertEquals(CLONE + ".NotesProvider", info.providers[0].name);

        assertTrue(pm.uninstallPackage(CLONE, 1));
        assertTrue(pm.getInstalledPackages(0, 1).isEmpty());
        assertFalse(new File(UserFiles.getDataDir(app, 1, CLONE)).exists());
        assertFalse(pm.uninstallPackage(CLONE, 1));
    }

    @Test
    public void serverAnswersOverItsBinderAsForAnotherProcess() throws Exception {
        IPluginManager remote = new IPluginManager.Stub.Proxy(PluginManagerService.getInstance().asBinder());
        assertEquals(PluginManagerService.INSTALL_SUCCEEDED, remote.installPackage(CLONE, 1));
        ProcessListResult<PackageInfo> listed = new ProcessListResult<>(new ArrayList<PackageInfo>());
        remote.getInstalledPackages(0, 1, listed);
        assertEquals(CLONE, listed.getValue().get(0).packageName);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(CLONE + ".MainActivity", remote.resolveActivityInfo(-1, launcher, 0, 1).name);
        assertTrue(remote.uninstallPackage(CLONE, 1));
    }

    @Test
    public void intentsResolveAmongTheUsersCloneComponents() throws Exception {
        pm.installPackage(CLONE, 1);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        assertEquals(CLONE + ".MainActivity", pm.resolveActivityInfo(-1, launcher, 0, 1).name);
        assertNull(pm.resolveActivityInfo(-1, launcher, 0, 2));
        assertEquals(CLONE + ".SyncService",
                pm.resolveServiceInfo(-1, new Intent().setClassName(CLONE, CLONE + ".SyncService"), 0, 1).name);
        assertEquals(CLONE + ".NotesProvider", pm.resolveContentProvider(-1, CLONE + ".notes", 0, 1).name);
        ActivityInfo receiver = pm.getPackageInfo(CLONE, PackageManager.GET_RECEIVERS, 1).receivers[0];
        assertTrue(pm.getReceiverIntentFilters(receiver, 1).get(0).hasAction(CLONE + ".PING"));
    }

    @Test
    public void launcherActivityStartsInAStubActivityOfAPluginProcess() throws Exception {
        pm.installPackage(CLONE, 1);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(CLONE);
        assertEquals(0, pm.startActivity(launch, null, -1, null, 1));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityInfo stub = app.getPackageManager().getActivityInfo(started.getComponent(), 0);
        String stubKey = CompatFlags.getStubKey(stub.processName);
        assertTrue(stub.processName, stub.processName.startsWith(app.getPackageName() + ":Plugin"));
        assertEquals(stubKey, CompatFlags.getStubKey(started.getComponent().getClassName()));
        ActivityInfo target = started.getParcelableExtra("target_info");
        assertEquals(new ComponentName(CLONE, CLONE + ".MainActivity"), new ComponentName(target.packageName, target.name));
        assertTrue(launch.filterEquals(started.getParcelableExtra("com.dralerio.droidplugin.OldIntent")));
        assertEquals(1, started.getIntExtra("userId", -1));
        assertEquals(pm.getPackageVuid(CLONE, -1, 1), started.getIntExtra("target_vuid", -1));

        // The stub process, once started, learns its user from the core provider.
        try (Cursor cursor = app.getContentResolver().query(CoreProvider.userIdUri, null, stub.processName, null, null)) {
            assertEquals(1, CursorUtils.toBundle(cursor).getInt("userId"));
        }

        // Its application attaches with the process's client; removing the clone ends the process.
        DockerClient.setProcessName(stub.processName);
        pm.notifyApplicationAttached(CLONE, CLONE, 1);
        assertTrue(PluginManagerService.getInstance().isApplicationAttached(CLONE, 1));
        pm.uninstallPackage(CLONE, 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int wait = 0; !ShadowProcess.wasKilled(android.os.Process.myPid()) && wait < 500; wait++) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void noStubIsHandedOutOnceEveryStubProcessIsTaken() throws Exception {
        for (int i = 0; i < 120; i++) {
            assertNotNull(pm.resolveProxyActivity(cloneActivity("com.example.app" + i), new Intent(), null, -1, 1));
        }
        // A clone process that already has a stub gets it again.
        assertNotNull(pm.resolveProxyActivity(cloneActivity("com.example.app7"), new Intent(), null, -1, 1));
        try {
            pm.resolveProxyActivity(cloneActivity("com.example.onemore"), new Intent(), null, -1, 1);
            fail("a stub was handed out of a full pool");
        } catch (RemoteException e) {
            assertEquals("没有可用的进程了", e.getCause().getMessage());
        }
    }

    static ActivityInfo cloneActivity(String packageName) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.processName = packageName;
        info.name = packageName + ".MainActivity";
        info.taskAffinity = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void broadcastIsRoutedToTheClonesReceiverThroughAStubReceiver() throws Exception {
        pm.installPackage(CLONE, 1);
        PluginManagerService.getInstance().sendBroadcast(pm.getPackageVuid(CLONE, -1, 1), new Intent(CLONE + ".PING"), 1);

        Intent routed = null;
        for (int wait = 0; routed == null && wait < 500; wait++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            if (sent.isEmpty()) {
                Thread.sleep(10);
            } else {
                routed = sent.get(0);
            }
        }
        assertNotNull("nothing was routed", routed);
        ActivityInfo stub = app.getPackageManager().getReceiverInfo(routed.getComponent(), 0);
        assertTrue(stub.processName, stub.processName.startsWith(app.getPackageName() + ":Plugin"));
        assertEquals(CLONE + ".PingReceiver", routed.getStringExtra("com.dralerio.droidplugin.peceiver"));
        assertEquals(CLONE + ".PING", ((Intent) routed.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getAction());
        assertEquals(1, routed.getIntExtra("USER_ID", -1));
    }

    @Test
    public void clonesJobIsScheduledUnderAHostIdAndCancelledByItsOwnId() throws Exception {
        pm.installPackage(CLONE, 1);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName cloneService = new ComponentName(CLONE, CLONE + ".SyncService");

        int hostId = pm.scheduleJob(7, CLONE, cloneService.getClassName(), null, CLONE, 1);
        pm.enqueueJob(hostJob(hostId));
        assertNotNull(scheduler.getPendingJob(hostId));
        pm.cancelJob(7, CLONE, 1);
        assertNull(scheduler.getPendingJob(hostId));

        int otherHostId = pm.scheduleJob(8, CLONE, cloneService.getClassName(), null, CLONE, 1);
        pm.enqueueJob(hostJob(otherHostId));
        // the clone's JobScheduler.getPendingJob: its own id and service; the cancelled job is gone
        assertNull(pm.getPendingJob(7, CLONE, 1));
        JobInfo found = pm.getPendingJob(8, CLONE, 1);
        assertEquals(8, found.getId());
        assertEquals(cloneService, found.getService());
        // Robolectric's scheduler hands out the JobInfo it keeps, which the engine rewrote for the
        // clone (a device hands out copies): the host job is scheduled again as it was
        pm.enqueueJob(hostJob(otherHostId));
        List<JobInfo> pending = pm.getAllPendingJobs(CLONE, 1);
        assertEquals(1, pending.size());
        assertEquals(8, pending.get(0).getId());
        assertEquals(cloneService, pending.get(0).getService());
        assertTrue(pm.getAllPendingJobs(CLONE, 2).isEmpty());
    }

    JobInfo hostJob(int hostId) {
        return new JobInfo.Builder(hostId, new ComponentName(app, Constants.STUB_JOB_SERVICE))
                .setMinimumLatency(60_000).build();
    }

    @Test
    public void persistentDataIsKeptPerUserInTheCoreProcess() {
        IPersistentDataService service = IPersistentDataService.Stub.asInterface(DockerClient.getInstance().queryService("persistent"));
        DockerClient.setDefaultUserId(1);
        PersistentManager manager = new PersistentManager(service);
        assertEquals(3, manager.writeData(new byte[]{1, 2, 3}));
        manager.setEnabled(true);
        assertEquals(3, manager.getState());
        assertTrue(manager.disableAll());
        DockerClient.setDefaultUserId(2);
        assertEquals(0, manager.getState());
        DockerClient.setDefaultUserId(1);
        assertArrayEquals(new byte[]{1, 2, 3}, manager.getPersistentData());
        // reading the state leaves no file open
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 200; i++) {
            manager.getState();
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }

    @Test
    public void clonesNotificationKeepsItsHostIdUntilItsPackageIsCleared() {
        ClientRecord posted = pm.resolveComponent(-1, CLONE, 5, null, 0, 1, 2);
        ClientRecord again = pm.resolveComponent(-1, CLONE, 5, null, 0, 1, 3);
        assertEquals(posted.id, again.id);
        assertEquals(2, again.previousCount);
        assertEquals(posted.id, pm.resolveComponentForUser(-1, CLONE, 5, null, 1).id);
        assertNull(pm.resolveComponentForUser(-1, CLONE, 5, null, 2));
        pm.cancelAllNotifications(CLONE, 1);
        assertNull(pm.resolveComponentForUser(-1, CLONE, 5, null, 1));
    }

    @Test
    public void unknownPackagesAreRefused() {
        assertEquals(PluginManagerService.INSTALL_FAILED_NOT_ON_DEVICE, pm.installPackage("com.example.missing", 1));
        assertNull(pm.getPackageInfo(CLONE, 0, 1));
        assertEquals(PluginManagerService.START_INTENT_NOT_RESOLVED,
                pm.startActivity(new Intent().setClassName(CLONE, CLONE + ".MainActivity"), null, -1, null, 1));
    }
}
