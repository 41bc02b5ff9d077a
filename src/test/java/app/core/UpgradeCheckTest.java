package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.antivirus.update.UpdateCommand;
import com.qihoo360.main.upgrade.V5UpgradeProvider;
import com.qihoo360.pref.PrefHelper;
import com.qihoo360.v5.UpdatePackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The upgrade check that a screen-on broadcast starts after consent, against a local update folder
 * (the stand-in server): a newer package is downloaded with progress and left ready to install; an
 * older one is ignored.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    private Application app;

    @Before
    public void agreeAndWaitForTheReceivers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        UpgradeManager.instance = null;
        // An earlier test's check (its clock starts afresh) must not count as this process's last one.
        MainScreenSupport.setStatic(UpgradeScheduler.class, "lastCheck", -1L);
        V5UpgradeProvider.b().clear();
        StartupSupport.agree();
        // The receivers are registered in the background, after one check of their own (no folder yet).
        StartupSupport.await(() -> logged("no newer package") && screenOnReceiverRegistered());
        ShadowLog.clear();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("V5UpgradeProvider")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean screenOnReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) {
                return true;
            }
        }
        return false;
    }

    @After
    public void forgetServer() {
        System.clearProperty(UpdateCommand.DIR_PROPERTY);
        StartupSupport.stopBackgroundWork();
    }

    private byte[] offer(String name, String version) throws Exception {
        byte[] bytes = new byte[40_000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(server.getRoot(), name).toPath(), bytes);
        String descriptor = "[{\"name\":\"" + name + "\",\"desc\":\"upgrade\",\"ver\":\"" + version + "\",\"flag\":4}]";
        Files.write(new File(server.getRoot(), "qihoo_update_config.json").toPath(),
                descriptor.getBytes(StandardCharsets.UTF_8));
        System.setProperty(UpdateCommand.DIR_PROPERTY, server.getRoot().getAbsolutePath());
        return bytes;
    }

    /** An hour after the start (the checks' interval), the screen turns on. */
    private void screenOnLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerPackageIsDownloadedWithProgress() throws Exception {
        byte[] bytes = offer("fenshen-2.0.0.apk", "2.0.0.2000");
        List<Integer> progress = new ArrayList<>();
        UpgradeManager.getInstance(app).addListener("ALL", new UpgradeListener() {
            public void onFailed() {
            }

            public void onDownloaded() {
            }

            public void onProgress(int p) {
                progress.add(p);
            }

            public void onPackageInfo(UpdatePackageInfo info) {
            }
        });

        screenOnLater();
        StartupSupport.await(() -> V5UpgradeProvider.b().containsKey("ALL") && V5UpgradeProvider.b().get("ALL").active != null);

        assertEquals(Boolean.TRUE, V5UpgradeProvider.b().get("ALL").active);
        assertEquals(100, V5UpgradeProvider.b().get("ALL").progress);
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        // The package alone makes the run: its last chunk already reads 100, before the run completes.
        assertEquals(100, (int) progress.get(progress.size() - 2));
        File downloaded = new File(app.getFilesDir(), "fenshen-2.0.0.apk");
        assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
        assertEquals(downloaded.getAbsolutePath(), PrefHelper.getString("pref_v5", "key_apk_path", ""));
        assertEquals("2.0.0.2000", UpdateHelper.loadSavedPackageInfo().version);
    }

    @Test
    public void olderPackageIsIgnored() throws Exception {
        offer("fenshen-0.9.0.apk", "0.9.0.900");

        screenOnLater();
        StartupSupport.await(() -> logged("offered 0.9.0.900"));

        assertFalse(V5UpgradeProvider.b().containsKey("ALL"));
        assertFalse(new File(app.getFilesDir(), "fenshen-0.9.0.apk").exists());
        assertEquals("", PrefHelper.getString("pref_v5", "key_apk_path", ""));
        assertNull(UpdateHelper.loadSavedPackageInfo());
    }
}
