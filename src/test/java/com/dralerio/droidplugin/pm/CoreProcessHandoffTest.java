package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.allerix.bridge.PendingIntentActivityBridge;
import com.dralerio.droidplugin.BridgeActivity;
import com.dralerio.droidplugin.GangplankActivity;
import com.dralerio.droidplugin.client.DockerClient;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.plugin.BinderProvider;
import com.qihoo.plugin.BinderRegistry;
import com.qihoo.plugin.PluginBinderCursor;
import com.qihoo.view.ChooserActivity;

import lanrovex.DockerIntent;
import lanrovex.ServiceRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What carries a clone's share, a clone's PendingIntent and a named binder across processes, with
 * the engine's server running as in CoreProcessEngineTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreProcessHandoffTest {
    static final String CLONE = CoreProcessEngineTest.CLONE;

    Application app;
    PluginPackageManager pm;

    @Before
    public void startServer() throws Exception {
        CoreProcessEngineTest engine = new CoreProcessEngineTest();
        engine.startServerKeepingProcessName();
        app = engine.app;
        pm = engine.pm;
    }

    /** The stub activity that the engine started last, with the clone activity it runs. */
    Intent startedStub() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(started), started.getComponent().getClassName().startsWith("com.dralerio.droidplugin.stub.ActivityStub$Plugin"));
        return started;
    }

    @Test
    public void aClonesShareGoesToTheCopyThatTheUserPicks() throws Exception {
        pm.installPackage(CLONE, 1);
        pm.installPackage(CLONE, 2);
        Intent share = new Intent(Intent.ACTION_SEND).setClassName(CLONE, CLONE + ".MainActivity").putExtra(Intent.EXTRA_TEXT, "hello");
        Bundle original = new Bundle();
        original.putParcelable("intent", share);
        original.putInt("requestCode", -1);
        Intent handoff = new Intent(app, GangplankActivity.class)
                .putExtra("is_send", true)
                .putExtra("sender_user_id", 1)
                .putExtra("sender_real_package_name", "com.example.sender")
                .putExtra("target_real_package_name", CLONE)
                .putExtra("original_bundle", original);
        ActivityController<GangplankActivity> controller = Robolectric.buildActivity(GangplankActivity.class, handoff).setup();

        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(MSDocker.thirdSelectAppPkg, MSDocker.thirdSelectAppActivity), picker.getComponent());
        assertEquals(CLONE, picker.getStringExtra("target_real_package_name"));

        Intent picked = new Intent("com.qihoo.magic.ThirdPartyLoginOrShare")
                .putExtra("target_package_name", CLONE).putExtra("target_user_id", 2).putExtra("target_app_name", "Clone");
        shadowOf(controller.get()).receiveResult(picker, 10001, picked);

        Intent stub = startedStub();
        assertEquals(2, stub.getIntExtra("userId", -1));
        ActivityInfo target = stub.getParcelableExtra("target_info");
        assertEquals(BridgeActivity.class.getName(), target.name);
        assertEquals(CLONE, target.packageName);
        Intent bridge = stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        assertEquals(1, bridge.getIntExtra("sender_user_id", -1));
        assertEquals("hello", ((Intent) bridge.getBundleExtra("original_bundle").getParcelable("intent")).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(controller.get().isFinishing());
        // the bridge leaves the clone's own activities as they are
        assertEquals(CLONE + ".MainActivity", pm.resolveActivityInfo(-1, share, 0, 2).name);
        assertEquals(BridgeActivity.class.getName(), pm.resolveActivityInfo(-1, bridge, 0, 2).name);
    }

    @Test
    public void aClonesChooserListsTheDeviceAppsAndAPickReachesTheClonesStub() throws Exception {
        pm.installPackage(CLONE, 0);
        // the device's apps that take a text share: the clone's app, and one that has no clone
        for (String packageName : new String[]{CLONE, "com.example.notes"}) {
            ComponentName share = new ComponentName(packageName, packageName + ".MainActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
        // the open-with request of a clone of user 0, as the activity hook hands it here
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"), "Share")
                .setClass(app, ChooserActivity.class).putExtra("USER_ID", 0);
        ChooserActivity activity = Robolectric.buildActivity(ChooserActivity.class, chooser).setup().get();
        assertEquals(2, activity.adapter.getCount());

        int clone = CLONE.equals(activity.adapter.getResolveInfo(0).activityInfo.packageName) ? 0 : 1;
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(clone);
        Intent stub = startedStub();
        assertEquals(CLONE + ".MainActivity", ((ActivityInfo) stub.getParcelableExtra("target_info")).name);
        assertEquals("hello", ((Intent) stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnsupportedLoginShowsItsTipAndEnds() {
        Intent handoff = new Intent(app, GangplankActivity.class)
                .putExtra("is_unsupported_login_share", true).putExtra("tips_text", "not supported here");
        GangplankActivity activity = Robolectric.buildActivity(GangplankActivity.class, handoff).setup().get();
        assertEquals("not supported here", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aClonesNotificationTapStartsItsActivityInAStub() throws Exception {
        pm.installPackage(CLONE, 1);
        // the clone's process (the second copy, user 1) builds the redirect when it asks for its PendingIntent
        DockerClient.setPackageName(CLONE, CLONE);
        DockerClient.setDefaultUserId(1);
        try {
            Intent open = new Intent().setClassName(CLONE, CLONE + ".MainActivity").putExtra("chat", 7);
            Intent redirect = DockerIntent.buildRedirectIntent(app, 2, open, CLONE);
            DockerClient.setPackageName(null, null);

            PendingIntentActivityBridge bridge = Robolectric.buildActivity(PendingIntentActivityBridge.class, redirect).setup().get();
            assertTrue(bridge.isFinishing());
            Intent stub = startedStub();
            assertEquals(1, stub.getIntExtra("userId", -1));
            ActivityInfo target = stub.getParcelableExtra("target_info");
            assertEquals(CLONE + ".MainActivity", target.name);
            assertEquals(7, ((Intent) stub.getParcelableExtra("com.dralerio.droidplugin.OldIntent")).getIntExtra("chat", 0));
        } finally {
            DockerClient.setPackageName(null, null);
            DockerClient.setDefaultUserId(-1);
        }
    }

    @Test
    public void aNamedBinderIsFetchedThroughBinderProvider() {
        Robolectric.setupContentProvider(BinderProvider.class, "com.valtarel.fenshen.binder");
        Uri uri = Uri.parse("content://com.valtarel.fenshen.binder");
        IBinder local = new Binder();
        IBinder remote = new Binder();
        BinderRegistry.getInstance().putBinder("account", local);
        ServiceRegistry.getInstance().addService("mspay/IPay/" + BinderRegistry.TAG_DEFAULT, remote);

        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"account"}, BinderRegistry.MAIN_PROCESS, null, null)) {
            assertSame(local, PluginBinderCursor.getBinder(cursor));
        }
        try (Cursor cursor = app.getContentResolver().query(uri, new String[]{"IPay"}, "mspay", null, null)) {
            assertSame(remote, PluginBinderCursor.getBinder(cursor));
        }
        assertNull(app.getContentResolver().query(uri, new String[]{"none"}, BinderRegistry.MAIN_PROCESS, null, null));
    }
}
