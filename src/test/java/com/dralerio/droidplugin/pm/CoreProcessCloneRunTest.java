package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.PersistableBundle;

import com.allerix.bridge.PendingIntentServiceBridge;
import com.dralerio.droidplugin.Constants;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.JobSchedulerManager;
import com.dralerio.droidplugin.stub.ServiceStub;
import com.dralerio.droidplugin.stub.StubJobService;
import com.example.clone.SyncService;

import java.lang.reflect.Field;

import lanrovex.DockerIntent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A clone's own components run by the engine: its jobs, run through the host's job service in the
 * clone's stub process, with the server running as in CoreProcessEngineTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessCloneRunTest {
    static final String CLONE = CoreProcessEngineTest.CLONE;

    Application app;
    PluginPackageManager pm;
    Field application;

    @Before
    public void startServer() throws Exception {
        new CoreProcessHandoffTest().startServer();
        app = RuntimeEnvironment.getApplication();
        pm = PluginPackageManager.getInstance();
        pm.installPackage(CLONE, 1);
        // this JVM plays the clone's stub process of user 1 too
        application = DockerClient.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(DockerClient.getInstance(), app);
        DockerClient.setDefaultUserId(1);
    }

    @After
    public void leaveTheStubProcess() throws Exception {
        application.set(DockerClient.getInstance(), null);
        DockerClient.setDefaultUserId(-1);
    }

    @Test
    public void aClonesJobRunsInItsStubThroughTheHostsJobService() throws Exception {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("what", "sync");
        JobInfo job = new JobInfo.Builder(42, new ComponentName(CLONE, CLONE + ".SyncService"))
                .setExtras(extras).setOverrideDeadline(0).build();
        int hostId = JobSchedulerManager.getInstance().schedule(job);
        JobInfo hostJob = app.getSystemService(JobScheduler.class).getPendingJob(hostId);
        assertEquals(StubJobService.class.getName(), hostJob.getService().getClassName());

        // the clone's stub service answers the host's bind, as the system would connect it
        Intent run = PluginManagerService.getInstance().getJobIntent(hostId);
        ServiceStub stub = Robolectric.buildService(ServiceStub.Plugin1.class, run).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(run.getComponent(), stub.onBind(run));

        // the system runs the host's job
        StubJobService host = Robolectric.buildService(StubJobService.class).create().get();
        IJobService.Stub.asInterface(host.onBind(new Intent())).startJob(new JobParameters(
                null, null, hostId, hostJob.getExtras(), null, null, 0,
                false, false, false, null, null, null));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(42, SyncService.started.getJobId());
        assertEquals("sync", SyncService.started.getExtras().getString("what"));
        // the clone's job ended at once: the host's job is over and the stub let go
        assertTrue(shadowOf(host).getIsJobFinished());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aClonesServicePendingIntentStartsItsServiceInAStub() throws Exception {
        pm.installPackage(CLONE, 0);
        // the clone's process of user 0 builds the redirect when it asks for its PendingIntent
        DockerClient.setPackageName(CLONE, CLONE);
        DockerClient.setDefaultUserId(0);
        Intent redirect = DockerIntent.buildRedirectIntent(app, 4, new Intent().setClassName(CLONE, CLONE + ".SyncService").putExtra("what", "sync"), CLONE);
        DockerClient.setPackageName(null, null);
        assertEquals(Constants.PENDING_SERVICE_BRIDGE, redirect.getComponent().getClassName());

        // the system fires it (after what the app's start already started)
        while (shadowOf(app).getNextStartedService() != null) {
        }
        Robolectric.buildService(PendingIntentServiceBridge.class, redirect).create().startCommand(0, 1);
        Intent stub = shadowOf(app).getNextStartedService();
        assertTrue(stub.getComponent().getClassName(), stub.getComponent().getClassName().startsWith(ServiceStub.class.getName() + "$Plugin"));
        assertEquals(CLONE + ".SyncService", ((ServiceInfo) stub.getParcelableExtra("target_info")).name);
        assertEquals("sync", ((Intent) stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getStringExtra("what"));
    }
}
