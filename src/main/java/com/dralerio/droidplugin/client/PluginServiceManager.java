/*
 * Hosts plugin services inside a host stub service of this process and keeps their lifecycle in
 * step with starts, bindings and remote clients. startService and bindService turn the stub intent
 * into a target, create the service through runService and keep it in mServiceRecords.
 * stopServiceWithId, unbindService and dropped client connections lead to StopServiceTask, which
 * destroys a service only when it is not started, has no bind count and no client binders, and
 * stops the host when no records remain. ServiceConnectionWrapper unpacks the binder that
 * bindService returns and may wrap it through a matching BinderHook2. mLock guards the records and
 * the host service, while the other maps lock on themselves.
 */
package com.dralerio.droidplugin.client;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lanrovex.ClientRecord;
import lanrovex.DockerIntent;
import lanrovex.LoadedApkMirror;
import lanrovex.MessengerHook;

public class PluginServiceManager {
    public static final String TAG = "p";
    /**
     * Set once by init; getInstance returns null before that.
     */
    public static PluginServiceManager sInstance;
    public final Context mContext;
    /**
     * Guards mServiceRecords and mService; updateForegroundNotification also changes mForegroundId
     * while holding it.
     */
    public final Object mLock = new Object();
    /**
     * Maps each caller connection to its service info and the one ServiceConnectionWrapper made
     * for it.
     */
    public final HashMap<IServiceConnection, Pair<ServiceInfo, IServiceConnection>> mConnectionPairs = new HashMap<IServiceConnection, Pair<ServiceInfo, IServiceConnection>>();
    /**
     * The host stub last used for a start or bind; stopped and cleared by stopHostService, and
     * stopped when the last record is destroyed.
     */
    public Service mService;
    public final Map<ComponentName, ServiceRecord> mServiceRecords = new HashMap<>();
    /**
     * Per service class name, how many instances have been destroyed; getServiceCount reads it.
     */
    public final Map<String, Integer> mServiceCounts = new HashMap<>();
    /**
     * Hooks that ServiceConnectionWrapper applies to bound binders, searched by findBinderHook.
     */
    public final Map<HookKey, BinderHook2> mBinderHooks = new HashMap<>();

    /**
     * Per client binder, the connection binders it holds for each component;
     * removeBinderConnection drops empty sets and clients, and CallbackRegistry drops a dead
     * client's whole entry.
     */
    public final Map<IBinder, Map<ComponentName, Set<IBinder>>> mBinderConnections = new HashMap<IBinder, Map<ComponentName, Set<IBinder>>>();

    public final CallbackRegistry mCallbackList = new CallbackRegistry();
    /**
     * Plugin notification id currently shown as the host's foreground notification, or -1 when
     * none.
     */
    public int mForegroundId = -1;
    /**
     * Posted StopServiceTasks run here, on the main thread.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());


    public PluginServiceManager(Context context) {
        mContext = context;
        // One hook: IMessenger binders from a single named component are wrapped by MessengerHook
        // before they reach the caller's connection.
        mBinderHooks.put(new HookKey(new ComponentName("com.facebook.katana", "com.facebook.platform.common.service.PlatformService"), "android.os.IMessenger"), new BinderHook2() {
            @Override
            public IBinder wrapBinder(Context context, ClassLoader loader, IBinder binder) {
                return MessengerHook.wrapBinder(binder);
            }
        });
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Only the first call's context is kept; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PluginServiceManager(context);
        }
    }

    public static synchronized PluginServiceManager getInstance() {
        return sInstance;
    }

    /**
     * First totals client binders per component over all clients, then posts a stop for each live
     * record that is not started, has zero bind count and no client binders. For example, two
     * clients holding one connection each to component C give C a count of 2, so C is kept. The
     * two locks are taken one after the other here, not nested, and the task checks again when it
     * runs.
     */
    private void stopUnusedServices() {
        Map<ComponentName, Integer> componentCount = new HashMap<>();
        synchronized (mBinderConnections) {
            for (Map<ComponentName, Set<IBinder>> component : mBinderConnections.values()) {
                for (Iterator<Map.Entry<ComponentName, Set<IBinder>>> it = component.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<ComponentName, Set<IBinder>> value = it.next();
                    Integer count = componentCount.get(value.getKey());
                    if (count == null) {
                        count = 0;
                    }
                    count += value.getValue().size();
                    componentCount.put(value.getKey(), count);
                }
            }
        }

        synchronized (mLock) {
            for (Map.Entry<ComponentName, ServiceRecord> entry : mServiceRecords.entrySet()) {
                Integer count = componentCount.get(entry.getKey());
                ServiceRecord record = entry.getValue();
                if (record.mService != null && !record.mStarted && record.mBindCount == 0 && (count == null || count == 0)) {
                    mHandler.post(new StopServiceTask(record, entry.getKey()));
                }
            }
        }
    }

    /**
     * One entry per record, each reporting this process's pid and uid and the package name from
     * DockerClient.
     */
    public final List<ActivityManager.RunningServiceInfo> getRunningServices() {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        synchronized (mLock) {
            for (Map.Entry<ComponentName, ServiceRecord> entry : mServiceRecords.entrySet()) {
                ComponentName name = entry.getKey();
                ServiceRecord rec = entry.getValue();
                ActivityManager.RunningServiceInfo rsi = new ActivityManager.RunningServiceInfo();
                rsi.activeSince = rec.mActiveSince;
                rsi.foreground = rec.mForeground;
                rsi.lastActivityTime = rec.mLastActivityTime;
                rsi.pid = android.os.Process.myPid();
                rsi.process = DockerClient.getPackageName();
                rsi.service = name;
                rsi.started = rec.mStarted;
                rsi.uid = android.os.Process.myUid();
                services.add(rsi);
            }
        }
        return services;
    }

    /**
     * Runs in this process the clone's service that a stub service's start names
     * (DockerIntent.buildServiceIntent), made on its first start, and hands it the start; stub is
     * the host's service that holds the clones' services. Answers the clone's onStartCommand.
     */
    public final int startService(Service stub, Intent stubIntent, int flags, int startId) {
        DockerIntent target = DockerIntent.fromServiceIntent(stubIntent, DockerClient.getDefaultUserId());
        ServiceRecord record = runService(stub, target);
        // No target or no service instance: the start is answered START_NOT_STICKY, so the system
        // does not restart the stub for it.
        if (record == null) {
            return Service.START_NOT_STICKY;
        }
        record.mStarted = true;
        // Kept so that stopServiceWithId ignores a stop whose start id is older than the latest
        // start.
        record.mStartId = startId;
        record.mLastActivityTime = System.currentTimeMillis();
        return record.mService.onStartCommand(target.intent, flags, startId);
    }

    /**
     * The bind of a stub service for a clone's service: the service's binder with its component,
     * which ServiceConnectionWrapper unpacks for the clone's connection.
     */
    public final IBinder bindService(Service stub, Intent stubIntent) {
        final DockerIntent target = DockerIntent.fromServiceIntent(stubIntent, DockerClient.getDefaultUserId());
        ServiceRecord record = runService(stub, target);
        if (record == null) {
            return null;
        }
        // Counted before onBind so that unbindService and StopServiceTask see the binding.
        record.mBindCount++;
        record.mLastActivityTime = System.currentTimeMillis();
        final IBinder binder = record.mService.onBind(target.intent);
        // onBind may return null; the wrapper then carries a null binder, and connected passes it
        // on as null.
        return new IBindService.Stub() {
            @Override
            public ComponentName getComponentName() {
                return target.component;
            }

            @Override
            public IBinder getBinder() {
                return binder;
            }
        };
    }

    /**
     * The record of the clone's service, made through StaticReceiverManager when it does not run
     * yet; null when the intent names none or the service cannot be made.
     */
    private ServiceRecord runService(Service stub, DockerIntent target) {
        if (target == null) {
            return null;
        }
        // Every start or bind records the stub as the host service.
        setService(stub);
        ServiceRecord record = getOrCreateRecord(target.component, true);
        if (record.mService == null) {
            // When createService leaves mService null, the record stays in mServiceRecords without
            // a service and null is returned below.
            StaticReceiverManager.getInstance().createService(target, record);
        }
        if (record.mService == null) {
            return null;
        }
        // Extras are unparcelled with the plugin service's class loader so that its own Parcelable
        // types resolve.
        target.intent.setExtrasClassLoader(record.mService.getClassLoader());
        return record;
    }

    public final void notifyLowMemory() {
        synchronized (mLock) {
            for (ServiceRecord r : mServiceRecords.values()) {
                if (r.mService != null) {
                    r.mService.onLowMemory();
                }
            }
        }
    }

    /**
     * Drops every record without calling onDestroy on the plugin services.
     */
    public final void stopHostService() {
        synchronized (mLock) {
            if (mService != null) {
                mService.stopSelf();
                for (Iterator<ServiceRecord> i = mServiceRecords.values().iterator(); i.hasNext(); ) {
                    i.next();
                    i.remove();
                }
                mService = null;
            }
        }
    }

    /**
     * With create false this is a plain lookup that may return null; a newly created record starts
     * with mActiveSince and mLastActivityTime at the current time.
     */
    public final ServiceRecord getOrCreateRecord(ComponentName name, boolean create) {
        synchronized (mLock) {
            ServiceRecord r = mServiceRecords.get(name);
            if (r == null && create) {
                r = new ServiceRecord();
                r.mLastActivityTime = r.mActiveSince = System.currentTimeMillis();
                mServiceRecords.put(name, r);
            }
            return r;
        }
    }

    public final boolean stopServiceWithId(ComponentName name, int startId) {
        Log.i(TAG, "stopService(): startId = " + startId + " service = " + name.getClassName());
        boolean result = false;
        synchronized (mLock) {
            ServiceRecord record = mServiceRecords.get(name);
            if (record != null) {
                // A negative startId always stops; otherwise only a startId at or above the last
                // one does, e.g. mStartId 3 with startId 2 returns false and the service keeps
                // running.
                if (startId < 0 || startId >= record.mStartId) {
                    record.mStarted = false;
                    // Only clears mStarted and queues the stop; the task still keeps the service
                    // while bindings or client binders remain.
                    mHandler.post(new StopServiceTask(record, name));
                    result = true;
                }
            }
        }
        return result;
    }

    public final boolean unbindService(ComponentName name, Intent intent) {
        ServiceRecord record = getOrCreateRecord(name, false);
        boolean result = false;
        if (record != null && record.mService != null) {
            // Runs the stop check at once on the calling thread instead of posting it; the
            // onUnbind result is what is returned.
            record.mBindCount--;
            intent.setExtrasClassLoader(record.mService.getClassLoader());
            result = record.mService.onUnbind(intent);
            new StopServiceTask(record, name).run();
        }
        return result;
    }

    public final void notifyConfigurationChanged(Configuration newConfig) {
        synchronized (mLock) {
            for (ServiceRecord r : mServiceRecords.values()) {
                if (r.mService != null) {
                    r.mService.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    public final void notifyTrimMemory(int level) {
        synchronized (mLock) {
            for (ServiceRecord r : mServiceRecords.values()) {
                if (r.mService != null) {
                    r.mService.onTrimMemory(level);
                }
            }
        }
    }

    /**
     * Returns the same wrapper for the same caller connection; serviceInfo from later calls is
     * ignored once a pair exists.
     */
    public final IServiceConnection wrapConnection(IServiceConnection connection, ServiceInfo serviceInfo) {
        synchronized (mConnectionPairs) {
            Pair<ServiceInfo, IServiceConnection> pair = mConnectionPairs.get(connection);
            if (pair == null) {
                IServiceConnection realConnection = new ServiceConnectionWrapper(connection);
                pair = new Pair<>(serviceInfo, realConnection);
                mConnectionPairs.put(connection, pair);
            }
            return pair.second;
        }
    }

    /**
     * Returns the removed pair, or null when the connection was never wrapped.
     */
    public final Pair<ServiceInfo, IServiceConnection> removeConnection(IServiceConnection connection) {
        synchronized (mConnectionPairs) {
            return mConnectionPairs.remove(connection);
        }
    }


    /**
     * Syncs the host's foreground state and posted notifications after changed's foreground flag
     * was set. Any foreground record with a notification may be active, preferring one whose
     * mActiveSince equals changed's, so active may be changed itself. Plugin notification ids are not posted
     * directly: the mToken of the resolved ClientRecord is used as the system id.
     */
    public final void updateForegroundNotification(ServiceRecord changed) {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resolved under this process's name before mLock is taken; its id is what gets posted or
        // cancelled for changed.
        ClientRecord newToken = StaticReceiverManager.getInstance().resolveComponent(DockerClient.getProcessName(), changed.mNotificationId, null, -1, 1);
        synchronized (mLock) {
            ServiceRecord active = null;
            for (ServiceRecord r : mServiceRecords.values()) {
                if (r.mForeground && r.mNotification != null) {
                    if (changed.mActiveSince == r.mActiveSince) {
                        active = r;
                        break;
                    }
                    if (active == null) {
                        active = r;
                    }
                }
            }
            if (active == null) {
                // 没有前台service了
                if (mService != null && mForegroundId != -1) {
                    // The flag is the inverse of mRemoveNotification, so with it false the
                    // foreground notification is removed along with foreground state.
                    mService.stopForeground(!changed.mRemoveNotification);
                }
                mForegroundId = -1;
                // changed's own notification is also cancelled, unless mRemoveNotification asked
                // to keep it.
                if (!changed.mRemoveNotification) {
                    if (notificationManager != null && newToken != null) {
                        notificationManager.cancel(newToken.id);
                    }
                }
            } else if (active.mNotificationId != mForegroundId) {
                // 变更notification
                ClientRecord oldToken = StaticReceiverManager.getInstance().resolveComponent(active.mService.getPackageName(), active.mNotificationId, null, -1, 1);
                // oldToken is resolved under active's package name; when a host stub exists,
                // active's notification becomes its foreground notification, otherwise it is only
                // posted.
                if (mService != null) {
                    if (oldToken != null) {
                        mService.startForeground(oldToken.id, active.mNotification);
                    }
                } else {
                    if (notificationManager != null && oldToken != null) {
                        notificationManager.notify(oldToken.id, active.mNotification);
                    }
                }

                // changed did not win the foreground slot: its notification is posted as an
                // ordinary one while still foreground, or else cancelled unless it asked to keep
                // it.
                if (changed != active) {
                    if (changed.mForeground) {
                        if (newToken != null) {
                            notificationManager.notify(newToken.id, changed.mNotification);
                        }
                    } else {
                        if (!changed.mRemoveNotification) {
                            if (newToken != null) {
                                notificationManager.cancel(newToken.id);
                            }
                        }
                    }
                }
                // Remembered so a later update with the same active id goes to the branches that
                // do not move the foreground slot.
                mForegroundId = active.mNotificationId;
            } else if (changed != active) {
                if (changed.mForeground) {
                    if (notificationManager != null && newToken != null) {
                        notificationManager.notify(newToken.id, changed.mNotification);
                    }
                } else {
                    if (!changed.mRemoveNotification) {
                        if (notificationManager != null && newToken != null) {
                            notificationManager.cancel(newToken.id);
                        }
                    }
                }
            } else {
                // 同样的notification
                if (mService != null) {
                    // changed is the active record with the current id, so its notification is
                    // posted again under the same id.
                    if (newToken != null) {
                        mService.startForeground(newToken.id, changed.mNotification);
                    }
                } else {
                    if (notificationManager != null && newToken != null) {
                        notificationManager.notify(newToken.id, changed.mNotification);
                    }
                }
            }
        }
    }

    public final void setService(Service service) {
        synchronized (mLock) {
            mService = service;
        }
    }


    /**
     * Count of destroyed instances for the class name, 0 when none.
     */
    public final int getServiceCount(String name) {
        synchronized (mServiceCounts) {
            Integer count = mServiceCounts.get(name);
            return count != null ? count : 0;
        }
    }

    public final void addBinderConnection(ComponentName component, IDockerClient client, IBinder connection) {
        synchronized (mBinderConnections) {
            Map<ComponentName, Set<IBinder>> binders = mBinderConnections.get(client.asBinder());
            if (binders == null) {
                binders = new HashMap<ComponentName, Set<IBinder>>();
                mBinderConnections.put(client.asBinder(), binders);
                // The first connection from a client registers it, so its death later clears all
                // its connections through CallbackRegistry.
                mCallbackList.register(client);
            }
            Set<IBinder> connectionSet = binders.get(component);
            if (connectionSet == null) {
                connectionSet = new HashSet<>();
                binders.put(component, connectionSet);
            }
            connectionSet.add(connection);
        }
    }

    /**
     * Removes the connection from each of the client's components and notes which ones held it; a
     * client left with no components is unregistered.
     */
    public final void removeBinderConnection(IDockerClient client, IBinder connection) {
        Set<ComponentName> componentNames = new HashSet<>();
        synchronized (mBinderConnections) {
            Map<ComponentName, Set<IBinder>> binders = mBinderConnections.get(client.asBinder());
            if (binders != null) {
                for (Iterator<Map.Entry<ComponentName, Set<IBinder>>> it = binders.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<ComponentName, Set<IBinder>> entry = it.next();
                    Set<IBinder> connSet = entry.getValue();
                    if (connSet.remove(connection)) {
                        componentNames.add(entry.getKey());
                        if (connSet.size() == 0) {
                            it.remove();
                        }
                    }
                }
                if (binders.size() == 0) {
                    mCallbackList.unregister(client);
                    mBinderConnections.remove(client.asBinder());
                }
            }
        }
        // The full stopUnusedServices sweep runs only if a component that lost a connection is now
        // unstarted with zero bind count.
        boolean stop = false;
        synchronized (mLock) {
            for (ComponentName componentName : componentNames) {
                ServiceRecord record = mServiceRecords.get(componentName);
                if (record != null && record.mService != null && record.mBindCount == 0 && !record.mStarted) {
                    stop = true;
                    break;
                }
            }
        }

        if (stop) {
            stopUnusedServices();
        }
    }

    /**
     * Total client connection binders for the component over all clients; StopServiceTask needs 0
     * before it destroys anything.
     */
    private int countBinders(ComponentName componentName) {
        synchronized (mBinderConnections) {
            int count = 0;
            for (Map<ComponentName, Set<IBinder>> binders : mBinderConnections.values()) {
                Set<IBinder> b = binders.get(componentName);
                if (b != null) {
                    count += b.size();
                }
            }
            return count;
        }
    }

    // Destroys the record's service without checking starts or bindings first
    public void destroyService(ServiceRecord record, ComponentName name) {
        // Clearing both flags before the update takes the record out of the foreground choice and
        // cancels its notification.
        record.mForeground = false;
        record.mRemoveNotification = false;
        try {
            updateForegroundNotification(record);
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException" + e);
        }
        try {
            // A RuntimeException from onDestroy is logged and teardown goes on.
            record.mService.onDestroy();
        } catch (RuntimeException e) {
            Log.e(TAG, "Error Multiple call Destroy");
        }

        try {
            // Tells the plugin package manager that the service is gone; lookup and remote
            // failures are only logged.
            ServiceInfo serviceInfo = PluginPackageManager.getInstance().getServiceInfo(name, 0, DockerClient.getDefaultUserId());
            PluginPackageManager.getInstance().onServiceDestroyed(null, serviceInfo, DockerClient.getDefaultUserId());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        } catch (RemoteException e) {
            Log.e(TAG, "ERROR: " + e.getMessage());
        }

        Service service = record.mService;
        if (service != null) {
            String className = service.getClass().getName();
            synchronized (mServiceCounts) {
                Integer count = mServiceCounts.get(className);
                count = count == null ? 0 : count;
                mServiceCounts.put(className, count + 1);
            }

            int size;
            synchronized (mLock) {
                mServiceRecords.remove(name);
                size = mServiceRecords.size();
            }

            // With no records left, the host stub is stopped too.
            if (size == 0) {
                Service hostService = mService;
                if (hostService != null) {
                    hostService.stopSelf();
                }
            }
            // Cleared last, so a queued StopServiceTask sees a null mService and skips a record
            // that is already torn down.
            record.mService = null;
        }
    }

    /**
     * A dead client's connections are dropped and the sweep runs again, so services that only it
     * bound can stop.
     */
    public final class CallbackRegistry extends RemoteCallbackList<IDockerClient> {
        @Override
        public void onCallbackDied(IDockerClient callback) {
            removeCallback(callback);
        }

        public final void removeCallback(final IDockerClient callback) {
            synchronized (mBinderConnections) {
                mBinderConnections.remove(callback.asBinder());
            }
            stopUnusedServices();
        }
    }

    /**
     * Checks at run time that the record is unstarted, unbound and has no client binders, since
     * these may change after posting. It then does the same teardown as destroyService.
     */
    public final class StopServiceTask implements Runnable {
        public final ComponentName mName;
        public final ServiceRecord mRecord;

        public StopServiceTask(ServiceRecord record, ComponentName name) {
            mRecord = record;
            mName = name;
        }

        @Override
        public final void run() {
            if (!mRecord.mStarted && mRecord.mBindCount == 0 && countBinders(mName) == 0) {
                // A null mService means the record was already destroyed, so a second queued task
                // does nothing.
                if (mRecord.mService != null) {
                    mRecord.mForeground = false;
                    mRecord.mRemoveNotification = false;
                    try {
                        updateForegroundNotification(mRecord);
                    } catch (SecurityException e) {
                        Log.e(getTag(), "SecurityException" + e);
                    }
                    try {
                        mRecord.mService.onDestroy();
                    } catch (RuntimeException e) {
                        Log.e(getTag(), "Error Multiple call Destroy");
                    }

                    try {
                        ServiceInfo serviceInfo = PluginPackageManager.getInstance().getServiceInfo(mName, 0, DockerClient.getDefaultUserId());
                        PluginPackageManager.getInstance().onServiceDestroyed(null, serviceInfo, DockerClient.getDefaultUserId());
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e(getTag(), "ERROR: " + e.getMessage());
                    } catch (RemoteException e) {
                        Log.e(getTag(), "ERROR: " + e.getMessage());
                    }

                    String className = mRecord.mService.getClass().getName();
                    int size = 0;
                    synchronized (mServiceCounts) {
                        Integer count = mServiceCounts.get(className);
                        count = count == null ? 0 : count;
                        mServiceCounts.put(className, count + 1);
                    }

                    synchronized (mLock) {
                        mServiceRecords.remove(mName);
                        size = mServiceRecords.size();
                    }

                    if (size == 0) {
                        if (mService != null) {
                            mService.stopSelf();
                        }
                    }
                    mRecord.mService = null;
                }
            }
        }
    }

    /**
     * Stands in for the caller's connection so that the bound binder can be unpacked and hooked
     * before the caller gets it.
     */
    public final class ServiceConnectionWrapper extends IServiceConnection.Stub {
        public final IServiceConnection mDelegate;

        public ServiceConnectionWrapper(IServiceConnection delegate) {
            mDelegate = delegate;
        }

        /**
         * Without a matching hook the binder is returned unchanged. With one, it prefers the
         * context and connection class loader held by the caller's service dispatcher, read
         * through LoadedApkMirror, and otherwise uses the initial application's. A RemoteException
         * while reading the descriptor also returns the binder unchanged.
         */
        private IBinder convertBinder(ComponentName componentName, IBinder binder) {
            try {
                Log.i(getTag(), "convert binder: " + binder.getInterfaceDescriptor());
                BinderHook2 binderHook = PluginServiceManager.getInstance().findBinderHook(componentName, binder.getInterfaceDescriptor());
                if (binderHook == null) {
                    return binder;
                }
                Log.i(getTag(), "dynamic hook: " + componentName);

                WeakReference<Object> dispatcher1 = LoadedApkMirror.ServiceDispatcherMirror.InnerConnectionMirror.mDispatcher.get(mDelegate);
                if (dispatcher1 != null) {
                    Object dispatcher = dispatcher1.get();
                    if (dispatcher != null) {
                        Context context = LoadedApkMirror.ServiceDispatcherMirror.mContext.get(dispatcher);
                        ServiceConnection connection = LoadedApkMirror.ServiceDispatcherMirror.mConnection.get(dispatcher);
                        if (context != null && connection != null) {
                            return binderHook.wrapBinder(context, connection.getClass().getClassLoader(), binder);
                        }
                    }
                }
                Application application = StaticReceiverManager.getInstance().getInitialApplication();
                return binderHook.wrapBinder(application, application.getClassLoader(), binder);
            } catch (RemoteException e) {
                e.printStackTrace();
                return binder;
            }
        }

        @Override
        public final void connected(ComponentName name, IBinder service, boolean dead) throws RemoteException {
            // The incoming binder is read as the IBindService from bindService, and name is
            // replaced by the plugin component it carries; on a RemoteException the values read so
            // far are passed on.
            if (service != null && name != null) {
                Log.i(getTag(), "my pn = " + DockerClient.getProcessName() + " service pn = " + name.getPackageName());
                IBindService bindService = IBindService.Stub.asInterface(service);
                try {
                    name = bindService.getComponentName();
                    IBinder serviceBinder = bindService.getBinder();
                    if (name != null && serviceBinder != null) {
                        service = convertBinder(name, serviceBinder);
                    } else {
                        service = serviceBinder;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // A null name or binder is forwarded as it came.
            mDelegate.connected(name, service, dead);
        }
    }

    /**
     * State of one plugin service: its instance, start and bind bookkeeping, and the foreground
     * notification used by updateForegroundNotification.
     */
    public final class ServiceRecord extends Binder {
        public Notification mNotification;
        /**
         * Plugin-side id; turned into a system id through resolveComponent before posting.
         */
        public int mNotificationId;
        public long mActiveSince;
        public long mLastActivityTime;
        public int mStartId;
        public boolean mStarted;
        public boolean mForeground;
        public Service mService;
        /**
         * Binds through bindService minus unbindService calls; a service can stop only at 0.
         */
        public int mBindCount = 0;
        /**
         * When true, leaving foreground keeps the notification instead of cancelling it.
         */
        public boolean mRemoveNotification;
    }

    /**
     * Replaces a bound binder with a wrapper, given the caller's context and class loader.
     */
    public interface BinderHook2 {
        IBinder wrapBinder(Context context, ClassLoader loader, IBinder binder);
    }

    /**
     * Returns the first matching hook in map iteration order, or null.
     */
    private BinderHook2 findBinderHook(ComponentName componentName, String interfaceName) {
        for (Map.Entry<HookKey, BinderHook2> entry : mBinderHooks.entrySet()) {
            if (entry.getKey().matches(componentName, interfaceName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public class HookKey {
        public final String mInterfaceDescriptor;
        public ComponentName mComponent;

        public HookKey(ComponentName component, String interfaceDescriptor) {
            mComponent = component;
            mInterfaceDescriptor = interfaceDescriptor;
        }

        /**
         * Interface descriptors must match exactly; a key with no component matches any component.
         */
        public boolean matches(ComponentName componentName, String interfaceName) {
            if (!TextUtils.equals(interfaceName, mInterfaceDescriptor)) {
                return false;
            }
            if (mComponent == null) {
                return true;
            }
            return mComponent.equals(componentName);
        }
    }
}
