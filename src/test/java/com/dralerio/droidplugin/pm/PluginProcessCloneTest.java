package com.dralerio.droidplugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.INotificationManager;
import android.app.MiuiNotification;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentProviderNative;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;

import app.core.NotificationChannelInfo;

import com.dralerio.droidplugin.DockerEnvironment;
import com.dralerio.droidplugin.PluginApplicationLike;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.IDockerClient;
import com.dralerio.droidplugin.client.StaticReceiverManager;
import com.dralerio.droidplugin.core.PluginCore;
import com.example.clone.NotesProvider;
import com.example.clone.PingReceiver;
import com.qihoo.msdocker.MSBadgeManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lanrovex.BadgeHandler;
import lanrovex.ClientRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A clone running in this stub process (":Plugin1"), with the engine's server running here as the
 * core process would: the process learns its clone at start and answers the server's calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginProcessCloneTest {
    static final String CLONE = CoreProcessEngineTest.CLONE;

    Application app;
    PluginPackageManager pm;

    @Before
    public void startServer() throws Exception {
        new CoreProcessHandoffTest().startServer();
        app = RuntimeEnvironment.getApplication();
        pm = PluginPackageManager.getInstance();
        pm.installPackage(CLONE, 1);
    }

    @After
    public void leaveTheStubProcess() throws Exception {
        // the next test's process starts with no server that knows it
        CoreProcessEngineTest.setStatic(PluginManagerService.class, "sInstance", null);
        DockerClient.setDefaultUserId(-1);
        DockerClient.setPackageName(null, null);
        StaticReceiverManager.sInstance = null;
        PingReceiver.received.clear();
        BadgeHandler.instance = null;
    }

    /**
     * The server handed this process's stub to the clone for user 1; the process starts: it
     * learns its user and clone, and the engine's start in a plug-in process runs.
     */
    void startAsTheClonesStub() throws Exception {
        ActivityInfo receiver = pm.getPackageInfo(CLONE, PackageManager.GET_RECEIVERS, 1).receivers[0];
        PluginManagerService.getInstance().setStubProcessUser(DockerClient.getStubProcessName(), 1);
        PluginManagerService.getInstance().setStubProcessTarget(DockerClient.getStubProcessName(), new ComponentKey(receiver));
        DockerClient.setDefaultUserId(-1);
        PluginApplicationLike.getAppContext().initForCurrentUser();
        StaticReceiverManager.sInstance = null;
        DockerEnvironment.getInstance().initProcess(app, DockerClient.getStubProcessName());
    }

    /** Receivers run on the broadcast threads, then hand the clone's receiver to the main thread. */
    static void awaitReceived(int count) throws InterruptedException {
        for (int wait = 0; PingReceiver.received.size() < count && wait < 500; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theClonesStaticReceiverGetsItsBroadcasts() throws Exception {
        startAsTheClonesStub();
        assertEquals(1, DockerClient.getDefaultUserId());
        assertEquals(CLONE, PluginCore.getCurrentPackageName());

        // the server routes a broadcast for the clone to a stub receiver, which hands it on
        PluginManagerService.getInstance().sendBroadcast(pm.getPackageVuid(CLONE, -1, 1), new Intent(CLONE + ".PING").putExtra("n", 1), 1);
        awaitReceived(1);
        assertEquals(1, PingReceiver.received.size());
        assertEquals(CLONE + ".PING", PingReceiver.received.get(0).getAction());
        assertEquals(1, PingReceiver.received.get(0).getIntExtra("n", 0));

        // its manifest filter was registered at start: the device's broadcast reaches it too
        app.sendBroadcast(new Intent(CLONE + ".PING").putExtra("n", 2));
        awaitReceived(2);
        assertEquals(2, PingReceiver.received.size());
        assertEquals(2, PingReceiver.received.get(1).getIntExtra("n", 0));
    }

    @Test
    public void theServerReachesTheClonesProviderThroughTheProcessClient() throws Exception {
        startAsTheClonesStub();
        Robolectric.setupContentProvider(NotesProvider.class, CLONE + ".notes");
        // the server holds the client that the process handed it, as a binder of another process
        IDockerClient client = new IDockerClient.Stub.Proxy(DockerClient.getInstance().getClient().asBinder());
        IBinder provider = client.getProviderBinder(pm.resolveContentProvider(-1, CLONE + ".notes", 0, 1));
        Bundle answer = ContentProviderNative.asInterface(provider).call(app.getAttributionSource(), CLONE + ".notes", "count", "all", null);
        assertEquals("count:all", answer.getString("answer"));
    }

    /** The device's notification service, recording what reaches it. */
    List<Object[]> theDevicesNotificationService() {
        List<Object[]> device = new ArrayList<>();
        Object original = Proxy.newProxyInstance(INotificationManager.class.getClassLoader(), new Class<?>[]{INotificationManager.class},
                (proxy, method, args) -> {
                    device.add(args);
                    return method.getReturnType() == boolean.class ? (Object) false : null;
                });
        app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, INotificationManager.class, (INotificationManager) original);
        return device;
    }

    /** The service as the clone's framework code calls it, the way its NotificationManager would. */
    static INotificationManager theClonesNotificationService() {
        return INotificationManager.Stub.asInterface(ServiceManager.getService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void theClonesNotificationIsPostedByTheHostInItsNamespaceAndRecorded() throws Exception {
        List<Object[]> device = theDevicesNotificationService();
        startAsTheClonesStub();

        INotificationManager service = theClonesNotificationService();
        service.createNotificationChannels(CLONE, new ParceledListSlice<>(Collections.singletonList(
                new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT))));
        Object[] created = device.get(device.size() - 1);
        assertEquals(app.getPackageName(), created[0]);
        assertEquals(CLONE + "_chat", ((NotificationChannel) ((ParceledListSlice<?>) created[1]).getList().get(0)).getId());

        Notification notification = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.star_on).setContentTitle("hi").build();
        service.enqueueNotificationWithTag(CLONE, CLONE, "msg", 5, notification, 0);
        Object[] posted = device.get(device.size() - 1);
        ClientRecord record = pm.resolveComponentForUser(-1, CLONE, 5, "msg", 1);
        assertEquals(Arrays.asList(app.getPackageName(), app.getPackageName(), record.tag, record.id),
                Arrays.asList(posted[0], posted[1], posted[2], posted[3]));
        assertEquals(CLONE + "_chat", ((Notification) posted[4]).getChannelId());
        assertEquals(CLONE, ((Notification) posted[4]).extras.getString("com.qihoo.msdocker.target.pkgname"));

        // a second notification, then an update of the first: two host notifications, the first updated
        service.enqueueNotificationWithTag(CLONE, CLONE, "msg", 6, notification, 0);
        Notification update = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.star_on).setContentTitle("hi again").build();
        service.enqueueNotificationWithTag(CLONE, CLONE, "msg", 5, update, 0);
        Object[] second = device.get(device.size() - 2);
        Object[] updated = device.get(device.size() - 1);
        assertEquals(pm.resolveComponentForUser(-1, CLONE, 6, "msg", 1).id, second[3]);
        assertTrue(record.id != (Integer) second[3]);
        assertEquals(Arrays.asList(record.tag, record.id, "hi again"),
                Arrays.asList(updated[2], updated[3], ((Notification) updated[4]).extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void aNotificationWithoutAChannelFromACloneForOldAndroidGoesToTheHostsChannel() throws Exception {
        List<Object[]> device = theDevicesNotificationService();
        // the host's own channel, which its start creates
        app.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.channelId, "Messages", NotificationManager.IMPORTANCE_HIGH));
        startAsTheClonesStub();
        StaticReceiverManager.getInstance().getInitialApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.KITKAT;

        Notification notification = new Notification();
        notification.icon = android.R.drawable.star_on;
        theClonesNotificationService().enqueueNotificationWithTag(CLONE, CLONE, "old", 8, notification, 0);
        assertEquals(NotificationChannelInfo.MSAFE_CHANNEL_NORMAL.channelId, ((Notification) device.get(device.size() - 1)[4]).getChannelId());
    }

    /** A notification as a MIUI device's framework makes it: its extra part carries the message count. */
    public static class MiuiFormNotification extends Notification {
        public Object extraNotification;

        MiuiFormNotification(int messageCount) {
            extraNotification = new MiuiNotification(messageCount);
        }
    }

    @Test
    public void theClonesNotificationBadgeReachesTheServersCountAndItsCancelTakesItsShareOff() throws Exception {
        theDevicesNotificationService();
        ShadowBuild.setManufacturer("Xiaomi");
        BadgeHandler.instance = null;
        startAsTheClonesStub();
        INotificationManager service = theClonesNotificationService();

        // the clone's badge already stands at 4; its notification adds the 3 messages it carries
        pm.updateBadgeCount(CLONE, CLONE, null, 4, 1);
        service.enqueueNotificationWithTag(CLONE, CLONE, "msg", 5, new MiuiFormNotification(3), 0);
        assertEquals(7, MSBadgeManager.getInstance().queryBadgeCount(CLONE, 1));

        service.cancelNotificationWithTag(CLONE, CLONE, "msg", 5, 0);
        assertEquals(4, MSBadgeManager.getInstance().queryBadgeCount(CLONE, 1));
    }
}
