package com.dralerio.droidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.core.CoreProvider;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.utils.ProcessUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program started as "<package>:Plugin1", a stub process of the engine. */
@RunWith(RobolectricTestRunner.class)
public class PluginProcessStartTest {

    @Test
    public void pluginProcessInitialisesAndTakesTheUserTheCoreRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        String process = app.getPackageName() + ":Plugin1";
        assertTrue(ProcessUtils.isPluginProcess());
        assertEquals(process, DockerClient.getProcessName());
        assertSame(app, DockerClient.getInstance().getApplication());
        assertSame(app, PluginCore.getPluginApplication());
        // No core process answered at start, so the user is still unknown.
        assertEquals(-1, DockerClient.getDefaultUserId());

        // The core process's provider answers the user its server recorded for this stub process.
        Robolectric.setupContentProvider(CoreProvider.class, CoreProvider.AUTHORITY);
        PluginManagerService.getInstance().setStubProcessUser(process, 3);
        PluginApplicationLike.getAppContext().initForCurrentUser();
        assertEquals(3, DockerClient.getDefaultUserId());

        // Once known, the user is kept.
        PluginManagerService.getInstance().setStubProcessUser(process, 5);
        PluginApplicationLike.getAppContext().initForCurrentUser();
        assertEquals(3, DockerClient.getDefaultUserId());
    }
}
