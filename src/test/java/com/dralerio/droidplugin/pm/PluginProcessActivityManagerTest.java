package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.Application;
import android.app.IActivityManager;
import android.app.IActivityTaskManager;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Singleton;

import com.dralerio.droidplugin.GangplankActivity;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.stub.ServiceStub;
import com.example.clone.SyncService;
import com.qihoo.view.ChooserActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A clone's calls to the activity manager in its stub process, made through the framework's
 * activity manager as its code makes them, which the process's start hooked; the engine's server
 * runs as in CoreProcessEngineTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginProcessActivityManagerTest {
    static final String CLONE = CoreProcessEngineTest.CLONE;

    Application app;
    IActivityManager am;
    IActivityTaskManager atm;
    final List<Object[]> calls = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    /** What the device answers a service start with when it refuses it. */
    ComponentName refusal;

    @Before
    public void startTheClonesStub() throws Exception {
        PluginProcessCloneTest process = new PluginProcessCloneTest();
        process.startServer();
        app = process.app;
        CoreProcessEngineTest.setStatic(PluginServiceManager.class, "sInstance", null);
        // the device's activity managers, recording what reaches them, where the framework keeps them
        Singleton<?> activities = recorder(ActivityManager.class, "IActivityManagerSingleton", IActivityManager.class);
        Singleton<?> tasks = recorder(ActivityTaskManager.class, "IActivityTaskManagerSingleton", IActivityTaskManager.class);
        process.startAsTheClonesStub();
        am = (IActivityManager) activities.get();
        atm = (IActivityTaskManager) tasks.get();
    }

    @After
    public void leaveTheStubProcess() throws Exception {
        new PluginProcessCloneTest().leaveTheStubProcess();
    }

    Singleton<?> recorder(Class<?> manager, String name, Class<?> type) throws Exception {
        Field field = manager.getDeclaredField(name);
        field.setAccessible(true);
        Singleton<?> singleton = (Singleton<?>) field.get(null);
        Field instance = Singleton.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(singleton, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            names.add(method.getName());
            calls.add(args);
            Class<?> r = method.getReturnType();
            return r == int.class ? 0 : r == boolean.class ? (Object) false
                    : r == ComponentName.class ? (refusal != null ? refusal : ((Intent) args[1]).getComponent()) : null;
        }));
        return singleton;
    }

    /** The arguments of the last call of that method that reached the device's service. */
    Object[] last(String method) {
        return calls.get(names.lastIndexOf(method));
    }

    Intent startActivity(String callingPackage, Intent intent) throws Exception {
        atm.startActivity(null, callingPackage, null, intent, null, null, null, -1, 0, null, null);
        Object[] call = last("startActivity");
        assertEquals(app.getPackageName(), call[1]);
        return (Intent) call[3];
    }

    @Test
    public void aClonesActivityStartsGoToItsStubTheHandOffAndTheChooser() throws Exception {
        Intent stub = startActivity(CLONE, new Intent().setClassName(CLONE, CLONE + ".MainActivity").putExtra("chat", 7));
        assertTrue(stub.getComponent().getClassName(), stub.getComponent().getClassName().startsWith("com.dralerio.droidplugin.stub.ActivityStub$Plugin"));
        assertEquals(CLONE + ".MainActivity", ((ActivityInfo) stub.getParcelableExtra("target_info")).name);
        assertEquals(7, ((Intent) stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getIntExtra("chat", 0));

        // a clone of another app shares to this app, which the user has a copy of: the user picks the copy
        DockerClient.setPackageName("com.example.sender", "com.example.sender");
        Intent handoff = startActivity("com.example.sender", new Intent(Intent.ACTION_SEND).setPackage(CLONE).putExtra(Intent.EXTRA_TEXT, "hi"));
        assertEquals(GangplankActivity.class.getName(), handoff.getComponent().getClassName());
        assertEquals("com.example.sender", handoff.getStringExtra("sender_real_package_name"));
        assertEquals(1, handoff.getIntExtra("sender_user_id", -1));
        assertEquals(CLONE, handoff.getStringExtra("target_real_package_name"));
        Bundle original = handoff.getBundleExtra("original_bundle");
        assertEquals("hi", ((Intent) original.getParcelable("intent")).getStringExtra(Intent.EXTRA_TEXT));

        // an open-with request goes to the host's list, for the clone's user
        Intent chooser = startActivity("com.example.sender", Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain"), "Share"));
        assertEquals(ChooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(1, chooser.getIntExtra("USER_ID", -1));

        // a camera start that carries no extras goes on to the device
        Intent capture = startActivity(CLONE, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the next matching activity, and a voice activity with its resolved type, go to the clone's stub too
        atm.startNextMatchingActivity(null, new Intent().setClassName(CLONE, CLONE + ".MainActivity"), null);
        Intent next = (Intent) last("startNextMatchingActivity")[1];
        assertEquals(CLONE + ".MainActivity", ((ActivityInfo) next.getParcelableExtra("target_info")).name);
        atm.startVoiceActivity(CLONE, null, 0, 0, new Intent().setClassName(CLONE, CLONE + ".MainActivity"), "text/plain", null, null, 0, null, null, 0);
        Object[] voice = last("startVoiceActivity");
        assertEquals(CLONE + ".MainActivity", ((ActivityInfo) ((Intent) voice[4]).getParcelableExtra("target_info")).name);
        assertEquals(app.getPackageName(), voice[0]);
        assertNull(voice[1]);
    }

    @Test
    public void aClonesServiceIsStartedBoundAndStoppedThroughPluginServiceManager() throws Exception {
        ComponentName sync = new ComponentName(CLONE, CLONE + ".SyncService");
        assertEquals(sync, am.startService(null, new Intent().setComponent(sync), null, false, CLONE, null, 0));
        Intent start = (Intent) last("startService")[1];
        assertEquals(ServiceStub.Plugin1.class.getName(), start.getComponent().getClassName());
        assertEquals(app.getPackageName(), last("startService")[4]);
        // a start that the device refuses stays refused
        refusal = new ComponentName("?", "app is in background");
        assertEquals(refusal, am.startService(null, new Intent().setComponent(sync), null, false, CLONE, null, 0));
        refusal = null;
        // the system starts this process's stub service with it
        ServiceStub stub = Robolectric.buildService(ServiceStub.Plugin1.class, start).create().startCommand(0, 1).get();
        PluginServiceManager.ServiceRecord record = PluginServiceManager.getInstance().getOrCreateRecord(sync, false);
        assertTrue(record.mService instanceof SyncService);
        assertTrue(record.mStarted);

        final List<Object> connected = new ArrayList<>();
        IServiceConnection connection = new IServiceConnection.Stub() {
            @Override
            public void connected(ComponentName name, IBinder service, boolean dead) {
                connected.add(name);
                connected.add(service);
            }
        };
        am.bindService(null, null, new Intent().setComponent(sync), null, connection, Context.BIND_AUTO_CREATE, CLONE, 0);
        Intent bind = (Intent) last("bindService")[2];
        IServiceConnection wrapper = (IServiceConnection) last("bindService")[4];
        assertNotSame(connection, wrapper);
        // the system hands the stub's binder to the connection it was given
        wrapper.connected(bind.getComponent(), stub.onBind(bind), false);
        assertEquals(sync, connected.get(0));
        assertEquals("android.app.job.IJobService", ((IBinder) connected.get(1)).getInterfaceDescriptor());

        // stopped while bound, it runs on; the last unbind ends it
        assertEquals(1, am.stopService(null, new Intent().setComponent(sync), null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(record, PluginServiceManager.getInstance().getOrCreateRecord(sync, false));
        am.unbindService(connection);
        assertSame(wrapper, last("unbindService")[0]);
        assertNull(PluginServiceManager.getInstance().getOrCreateRecord(sync, false));
    }
}
