package app.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * For the main-screen tests: the engine's core process beside the main one, and an app put on the
 * device from an APK that aapt builds.
 */
final class MainScreenSupport {
    private MainScreenSupport() {
    }

    /** The core process's provider and server, fresh for each test as for a new process. */
    static void startEngine() throws Exception {
        flushDaemon();
        stopEngine();
        Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);
    }

    /** Statics outlive a test under Robolectric: the next test starts without an engine. */
    static void stopEngine() throws Exception {
        flushDaemon();
        setStatic(PluginManagerService.class, "sInstance", null);
        Field server = PluginPackageManager.class.getDeclaredField("server");
        server.setAccessible(true);
        server.set(PluginPackageManager.getInstance(), null);
        AppListLoader.appListLiveData = null;
        DataPreloader.clear();
        // The local broadcasts' singleton holds the receivers of every earlier application.
        MainScreenSupport.setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Lets the start-up's daemon thread finish what earlier work queued there, while an application
     * is up (it outlives a test, and a task that runs after the test's end finds none).
     */
    static void flushDaemon() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DaemonHandler.postToDaemon(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Builds an app with that label and a launcher activity, and installs it on the device. */
    static void installOnDevice(Application app, String packageName, String label) throws Exception {
        File dir = Files.createTempDirectory("app").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter writer = new FileWriter(manifest)) {
            writer.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                    + "\" android:versionCode=\"1\"><uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"29\"/>"
                    + "<application android:label=\"" + label + "\"><activity android:name=\".MainActivity\"><intent-filter>"
                    + "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                    + "</intent-filter></activity></application></manifest>");
        }
        File apk = new File(dir, "app.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).redirectErrorStream(true).start();
        String output = new String(aapt.getInputStream().readAllBytes());
        assertEquals(output, 0, aapt.waitFor());

        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_ACTIVITIES);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = info.activities[0];
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(packageName), launcher);
    }
}
