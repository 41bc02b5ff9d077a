package com.dralerio.droidplugin;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.droidplugin.utils.ProcessUtils;

import app.core.StartupSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program started in its main process (the package name): no engine process work runs. */
@RunWith(RobolectricTestRunner.class)
public class MainProcessStartTest {
    @After
    public void stopBackgroundWork() {
        StartupSupport.stopBackgroundWork();
    }

    @Test
    public void mainProcessRunsNoEngineWork() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PluginApplication.getAppContext());
        assertTrue(ProcessUtils.isMainProcess());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(PluginManagerService.getInstance());
        assertNull(DockerClient.getProcessName());
    }
}
