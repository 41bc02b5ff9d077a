package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.IBinder;

import com.dralerio.droidplugin.pm.IPluginManager;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.utils.ProcessUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program started as "<package>:CoreService": CoreService starts and binds the server. */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessStartTest {

    @Test
    public void coreProcessStartsCoreServiceWhichBindsTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ProcessUtils.isCoreServiceProcess());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());

        CoreService service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1).get();
        IBinder binder = service.onBind(started);
        assertSame(PluginManagerService.getInstance(), binder);

        // A client's call goes through the binder's own transaction path.
        new IPluginManager.Stub.Proxy(binder).notifyApplicationAttached("com.example.clone", app.getPackageName(), 2, null, null);
        assertTrue(PluginManagerService.getInstance().isApplicationAttached("com.example.clone", 2));
        assertFalse(PluginManagerService.getInstance().isApplicationAttached("com.example.clone", 0));
    }

    @Test
    public void onlyTheProcessCacheFilesAreCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File maps = new File(app.getCacheDir(), "proc_maps_123");
        File other = new File(app.getCacheDir(), "kept");
        assertTrue(maps.createNewFile() && other.createNewFile());
        PluginApplicationLike.deleteProcessMapsCacheFiles(app, "proc_maps_");
        assertFalse(maps.exists());
        assertTrue(other.exists());
    }
}
