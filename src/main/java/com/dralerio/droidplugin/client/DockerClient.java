package com.dralerio.droidplugin.client;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.dralerio.droidplugin.PluginConfig;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.util.ArrayList;
import java.util.List;

import lanrovex.ActivityRegistry;
import lanrovex.ActivityThreadHolder;
import lanrovex.IServiceRegistry;

/**
 * The engine's client in a plug-in process: which stub process this is, which user its clone
 * runs for, the process's Application, and the binder through which the server reaches the
 * process.
 */
public class DockerClient {
    private static final String TAG = "DockerClient";
    private static final DockerClient sInstance = new DockerClient();
    private static volatile int sDefaultUserId = -1;
    private static volatile String sProcessName;
    private static volatile String sPackageName;
    private static volatile String sPluginProcessName;
    /** The pid and uid the process runs under on the device. */
    public static final int hostPid = Process.myPid();
    public static final int hostUid = Process.myUid();
    private Application application;
    private final ClientBinder client = new ClientBinder();

    public static DockerClient getInstance() {
        return sInstance;
    }

    public static int getDefaultUserId() {
        return sDefaultUserId;
    }

    public static void setDefaultUserId(int userId) {
        sDefaultUserId = userId;
    }

    /**
     * The name this process runs as: the clone's process once the server has named the clone,
     * before that the stub process's own.
     */
    public static String getProcessName() {
        return sPluginProcessName != null ? sPluginProcessName : sProcessName;
    }

    /**
     * The stub process's own name (":Plugin<N>"), by which the server knows the process.
     */
    public static String getStubProcessName() {
        return sProcessName;
    }

    public static void setProcessName(String processName) {
        sProcessName = processName;
    }

    /**
     * The clone this stub process runs, as the server recorded it for the stub; null while it is
     * unknown.
     */
    public static String getPackageName() {
        return sPackageName;
    }

    public static void setPackageName(String packageName, String pluginProcessName) {
        sPackageName = packageName;
        sPluginProcessName = pluginProcessName;
    }

    /**
     * The virtual uid of this process's clone, -1 when the server knows none.
     */
    public static int getVuid() {
        String packageName = getPackageName();
        return packageName != null ? PluginPackageManager.getInstance().getPackageVuid(packageName, -1, getDefaultUserId()) : -1;
    }

    public static Object getActivityThread() {
        return ActivityThreadHolder.getActivityThread();
    }

    public static PluginConfig getPluginConfig(int userId) {
        return new PluginConfig(userId);
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * The binder through which the server calls this process.
     */
    public IDockerClient getClient() {
        return client;
    }

    /**
     * The binder of a service that the core process registered under that name, or null.
     */
    public IBinder queryService(String name) {
        IServiceRegistry registry = IServiceRegistry.Stub.asInterface(PluginPackageManager.getInstance().getServiceRegistry());
        if (registry == null) {
            return null;
        }
        try {
            return registry.getService(name);
        } catch (RemoteException e) {
            Log.w(TAG, "queryService %s failed: %s", name, e);
            return null;
        }
    }

    /**
     * What the server asks of this process. The process ends and finishes its activities here;
     * a clone's broadcasts and provider binders are answered by StaticReceiverManager, its service
     * connections kept by PluginServiceManager; the rest are answered as not handled.
     */
    public static class ClientBinder extends IDockerClient.Stub {

        @Override
        public void shutdown() {
            Log.i(TAG, "shutdown %s", sProcessName);
            Process.killProcess(Process.myPid());
        }

        /**
         * Finishes the activity with that token: 1 when this process runs it, else 0.
         */
        @Override
        public int getStatus(IBinder token) {
            return ActivityRegistry.finishByToken(token);
        }

        @Override
        public int getRunningCount() {
            return ActivityRegistry.activityRecords.size();
        }

        @Override
        public int lookupByName(String name) {
            return unhandled("lookupByName", 0);
        }

        @Override
        public IBinder getProviderBinder(ProviderInfo providerInfo) {
            return StaticReceiverManager.getInstance().getProviderBinder(providerInfo);
        }

        /**
         * A client's connection to a service of this process has gone (its unbind).
         */
        @Override
        public void register(IDockerClient callback, IBinder binder) {
            PluginServiceManager.getInstance().removeBinderConnection(callback, binder);
        }

        /**
         * A client has connected to the service of this process (its bind).
         */
        @Override
        public void registerWithComponent(IDockerClient callback, IBinder binder, ComponentName componentName) {
            PluginServiceManager.getInstance().addBinderConnection(componentName, callback, binder);
        }

        @Override
        public boolean checkComponent(ComponentName componentName, int uid) {
            return unhandled("checkComponent", false);
        }

        @Override
        public boolean startActivities(IBinder token, Intent[] intents, Bundle options) {
            return unhandled("startActivities", false);
        }

        @Override
        public List getPluginList() {
            return unhandled("getPluginList", new ArrayList());
        }

        @Override
        public int prepare(int type, IBinder token, Bundle options) {
            return unhandled("prepare", -1);
        }

        @Override
        public boolean deliverIntent(IBinder token, int userId, int requestCode, Intent intent) {
            return unhandled("deliverIntent", false);
        }

        @Override
        public void dispatchIntent(ComponentName component, String processName, PendingResultInfo info, Intent intent, int userId, String explicitPackage) {
            StaticReceiverManager.getInstance().scheduleReceiver(userId, component, component.getPackageName(), info, intent, -1, processName);
        }

        private static <T> T unhandled(String call, T answer) {
            Log.w(TAG, "%s is not handled in %s", call, sProcessName);
            return answer;
        }
    }
}
