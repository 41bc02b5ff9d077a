package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.IPackageInstaller;
import android.content.pm.IPackageInstallerSession;
import android.content.pm.PackageInstaller;
import android.content.pm.VersionedPackage;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

import com.dralerio.droidplugin.DockerEnvironment;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PackageInstallerManager;
import com.dralerio.droidplugin.client.SyncManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A clone's calls to the device's content service and package installer, made as its framework
 * makes them, in a stub process hooked by its start: they reach the engine's records and installer
 * (the server running as in CoreProcessEngineTest), never the device's.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessCloneCallsTest {
    static final String CLONE = CoreProcessEngineTest.CLONE;

    final CoreProcessCloneRunTest stubProcess = new CoreProcessCloneRunTest();
    Application app;
    PluginPackageManager pm;
    final List<String> deviceCalls = new ArrayList<>();

    /** A device service that records the names of the calls that reach it (but its binder's). */
    <T extends IInterface> T deviceService(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (!method.getName().equals("asBinder")) {
                deviceCalls.add(method.getName());
            }
            Class<?> r = method.getReturnType();
            return r == int.class ? 0 : r == boolean.class ? (Object) false : null;
        }));
    }

    @Before
    public void startTheStubProcess() throws Exception {
        stubProcess.startServer();
        app = stubProcess.app;
        pm = stubProcess.pm;
        // the managers reach the server started for this test
        CoreProcessEngineTest.setStatic(SyncManager.class, "instance", null);
        Field singleton = android.util.Singleton.class.getDeclaredField("mInstance");
        singleton.setAccessible(true);
        singleton.set(PackageInstallerManager.singleton, null);

        ShadowServiceManager.addBinderService(ContentResolver.CONTENT_SERVICE_NAME, IContentService.class, deviceService(IContentService.class));
        Field installer = PackageInstaller.class.getDeclaredField("mInstaller");
        installer.setAccessible(true);
        installer.set(app.getPackageManager().getPackageInstaller(), deviceService(IPackageInstaller.class));
        DockerEnvironment.getInstance().initProcess(app, DockerClient.getProcessName());
    }

    @After
    public void leaveTheStubProcess() throws Exception {
        stubProcess.leaveTheStubProcess();
    }

    @Test
    public void aClonesSyncsAndContentObserversAreTheEngines() throws Exception {
        IContentService content = ContentResolver.getContentService();
        Account account = new Account("me@clone", "com.example.clone.account");
        String authority = CLONE + ".notes";
        content.requestSync(account, authority, new Bundle(), CLONE);
        assertTrue(content.isSyncPending(account, authority, null));
        content.cancelSync(account, authority, null);
        assertFalse(content.isSyncPending(account, authority, null));

        final List<Uri> changes = new ArrayList<>();
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        };
        Uri notes = Uri.parse("content://" + authority + "/notes");
        content.registerContentObserver(notes, true, observer.getContentObserver(), 0, 35);
        Uri note = Uri.withAppendedPath(notes, "7");
        content.notifyChange(new Uri[]{note, Uri.parse("content://" + authority + "/tags")}, null, false, 0, 0, 35, CLONE);
        assertEquals(List.of(note), changes);
        // its own change reaches the observer that made it only when it asks for that
        content.notifyChange(new Uri[]{notes}, observer.getContentObserver(), false, 0, 0, 35, CLONE);
        assertEquals(1, changes.size());

        // the device's service saw the observer too, but neither the sync nor the changes
        assertEquals(List.of("registerContentObserver"), deviceCalls);
    }

    @Test
    public void aClonesInstallerSessionAndUninstallReachTheEngine() throws Exception {
        IPackageInstaller installer = (IPackageInstaller) readField(app.getPackageManager().getPackageInstaller(), "mInstaller");
        IntentSender status = PendingIntent.getBroadcast(app, 0, new Intent("status"), PendingIntent.FLAG_MUTABLE).getIntentSender();

        installer.uninstall(new VersionedPackage(CLONE, -1), CLONE, 0, status, 0);
        assertFalse(pm.isPackageInstalled(CLONE, 1));

        int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL), CLONE, null, 0);
        assertEquals(sessionId, ((PackageInstaller.SessionInfo) installer.getMySessions(CLONE, 0).getList().get(0)).getSessionId());
        IPackageInstallerSession session = installer.openSession(sessionId);
        File apk = new File(app.getPackageManager().getApplicationInfo(CLONE, 0).sourceDir);
        session.write("base.apk", 0, apk.length(), ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY));
        session.commit(status, false);

        assertTrue(pm.isPackageInstalled(CLONE, 1));
        assertEquals(0, installer.getAllSessions(0).getList().size());
        assertEquals(List.of(), deviceCalls);
        // each status went to the clone's receiver as the framework's installer sends it
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (Intent intent : sent) {
            assertEquals(PackageInstaller.STATUS_SUCCESS, intent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1));
            assertEquals(CLONE, intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
        }
    }

    static Object readField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
