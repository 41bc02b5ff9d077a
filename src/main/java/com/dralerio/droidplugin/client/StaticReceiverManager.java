/*
 * Routes broadcasts, services and content providers between the host process and plugin packages
 * loaded into it. initAppStaticReceivers registers proxy receivers on the host context for each
 * manifest receiver the plugin declares for this process. Each proxy unwraps and filters what it
 * receives, holds the broadcast open with goAsync, and passes it to scheduleReceiver.
 * scheduleReceiver records it in mPendingBroadcasts with a timed message and posts the real plugin
 * receiver to the main thread; whichever of normal completion or the timeout removes the record
 * first finishes the broadcast. The class also creates plugin services, wraps ActivityThread's
 * content providers, re-targets dynamic receiver dispatchers and rewrites shortcut broadcasts, all
 * through one instance made by init.
 */
package com.dralerio.droidplugin.client;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.hook.newsolution.ProviderHookFactory;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.stub.ProxyManager;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSDocker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import lanrovex.ActivityManagerNativeRef;
import lanrovex.ActivityManagerRef;
import lanrovex.ActivityThreadRef;
import lanrovex.BroadcastReceiverReflection;
import com.dralerio.droidplugin.PluginConfig;
import lanrovex.ClientRecord;
import lanrovex.ContentProviderClientReflection;
import lanrovex.ContextHelper;
import lanrovex.ContextImplHolder;
import lanrovex.DockerIntent;
import lanrovex.LoadedApkMirror;
import lanrovex.MultiDeviceSupport;
import lanrovex.ContentProviderHolderClass;
import lanrovex.ReflectMethodWithArg;
import lanrovex.ServiceReflection;
import lanrovex.SettingsReflection;
import lanrovex.AppFilter;

/**
 * 这个类的主要作用就是，保证从Core中过来的广播，能够被正确的receiver接收。
 * 因为从core中过来的广播，统一是了分配了一类不并规则的intentFilter，因此，在Manifest中写的Intent会全部被收到，所以，在StaticReceiver中，
 * 要再次匹配原广播是不是确实需要自己过来接受。
 */
public final class StaticReceiverManager {

    /**
     * Log tag shared by every message here; getTag exposes it to the anonymous runnable in
     * postReceiver.
     */
    public static final String TAG = "i";

    /**
     * Set once by init; getInstance returns null before that.
     */
    public static StaticReceiverManager sInstance;

    /**
     * Guards mReceiverFilters together with the dispatcher scan in registerReceiver.
     */
    public final Object mLock = new Object();

    public final Context mContext;
    /**
     * Framework ActivityThread object, reached only through reflection for the bound application,
     * provider map, loaded packages and service attach.
     */
    public final Object mActivityThread;
    /**
     * Plugin receivers are created and run on the main looper through this handler in
     * postReceiver.
     */
    public final Handler mMainHandler;
    public final PluginConfig mCallback;
    /**
     * Runs on the BroadcastThread looper: the proxies are registered with it, so their onReceive
     * runs there, and it also receives the delayed timeout messages (what 0, obj = token).
     */
    public final TimeoutHandler mHandler;

    /**
     * Static, so shared by all instances and touched only by the static record helpers;
     * ConcurrentLinkedQueue lets addPendingRecord remove entries while iterating, since its
     * iterators are weakly consistent.
     */
    public static final ConcurrentLinkedQueue<ReceiverRecord> sPendingRecords
            = new ConcurrentLinkedQueue<ReceiverRecord>();
    //这个标识表示的是，是否已经把静态广播注册到主程序中。
    public volatile boolean mReceiversInitialized = false;
    /**
     * Every proxy registered by initAppStaticReceivers, one for the wrapped action plus one per
     * manifest filter of each receiver.
     */
    public final Set<StaticReceiverProxy> mRegisteredReceivers = new HashSet<StaticReceiverProxy>();
    /**
     * Keyed by PendingResultInfo token; an entry lives from scheduleReceiver until finish or
     * TimeoutHandler removes it, and only the caller whose remove returns the record finishes the
     * broadcast. Lock on the map itself.
     */
    public final Map<IBinder, BroadcastRecord> mPendingBroadcasts = new HashMap<IBinder, BroadcastRecord>();
    /**
     * One entry per receiver interface seen by registerReceiver; a repeat call returns true at
     * once without scanning again.
     */
    public final HashMap<IInterface, IntentFilter> mReceiverFilters = new HashMap<IInterface, IntentFilter>();
    /**
     * Token to PendingResult while a plugin receiver's onReceive is running; filled and emptied in
     * postReceiver under a lock on the map.
     */
    public final Map<IBinder, BroadcastReceiver.PendingResult> mPendingResults = new HashMap<IBinder, BroadcastReceiver.PendingResult>();

    /**
     * What the timeout path needs: the result to finish and pkgName for the log line.
     */
    public class BroadcastRecord {
        public final int userId;
        public final String pkgName;
        public final Intent intent;
        public final PendingResultInfo pendingResult;

        public BroadcastRecord(int userId, String pkgName, Intent intent, PendingResultInfo pendingResult) {
            super();
            this.userId = userId;
            this.pkgName = pkgName;
            this.intent = intent;
            this.pendingResult = pendingResult;
        }
    }

    /**
     * Must run before any proxy is registered, since registration passes mHandler, which is built
     * here.
     */
    public StaticReceiverManager(Context context, PluginConfig callback) {
        mContext = context;
        // Prefers the ActivityThread held by DockerClient and falls back to the framework's
        // current one through reflection.
        mActivityThread = (DockerClient.getActivityThread() != null) ? DockerClient.getActivityThread() : ActivityThreadRef.currentActivityThread.invoke();
        if (!TextUtils.isEmpty(DockerClient.getPackageName())) {
            // Overwrites processName in the bound application data with DockerClient's package
            // name; left as the framework set it when that name is empty.
            ActivityThreadRef.AppBindData.processName.set(ActivityThreadRef.mBoundApplication.get(mActivityThread), DockerClient.getPackageName());
        }
        Log.i(TAG, "init mMainHandler");
        mMainHandler = new Handler(Looper.getMainLooper());
        mCallback = callback;
        // start must come before getLooper, which returns null for a thread that is not alive; the
        // name is BroadcastThread_ followed by the host pid.
        HandlerThread thread = new HandlerThread(new StringBuilder().append("BroadcastThread_").append(DockerClient.hostPid).toString());
        thread.start();
        mHandler = new TimeoutHandler(thread.getLooper());
    }

    public final Application getInitialApplication() {
        return ActivityThreadRef.mInitialApplication.get(mActivityThread);
    }

    /**
     * Resolves through PluginCore.getPluginApplication, exactly as findPluginApplication does.
     */
    private Application findCoreApplication(String packageName) {
        return PluginCore.getPluginApplication(packageName);
    }

    private Application findPluginApplication(String packageName) {
        return PluginCore.getPluginApplication(packageName);
    }

    /**
     * A queued record (new records start queued) is taken out of sPendingRecords and stays flagged
     * queued; an idle record is only flagged queued again, without being added back to the queue.
     */
    public static void setRecordActive(ReceiverRecord record) {
        if (record != null) {
            if (record.queued) {
                sPendingRecords.remove(record);
            } else {
                record.queued = true;
            }
        }
    }

    /**
     * Clears the flag only; the record's place in sPendingRecords is untouched.
     */
    public static void setRecordIdle(ReceiverRecord record) {
        if (record != null) {
            record.queued = false;
        }
    }

    /**
     * Tokens compare by reference; any earlier record with the same token object is dropped before
     * appending, so records added only through here stay one per token.
     */
    public static void addPendingRecord(ReceiverRecord record) {
        for (ReceiverRecord r : sPendingRecords) {
            if (r.token == record.token) {
                sPendingRecords.remove(r);
            }
        }
        sPendingRecords.add(record);
    }

    /**
     * Linear scan by reference equality of the token; returns the first match or null when none is
     * queued.
     */
    public static ReceiverRecord findPendingRecord(IBinder token) {
        for (ReceiverRecord r : sPendingRecords) {
            if (r.token == token) {
                return r;
            }
        }
        return null;
    }

    public static final class ReceiverRecord {
        public final IBinder token;
        public final Intent callerIntent;
        public final Intent resultIntent;
        public final ActivityInfo receiverInfo;
        public final ActivityInfo sourceInfo;
        /**
         * Starts true, so the first setRecordActive call on a fresh record removes it from
         * sPendingRecords.
         */
        public boolean queued = true;

        public ReceiverRecord(IBinder token, Intent callerIntent, Intent resultIntent, ActivityInfo receiverInfo, ActivityInfo sourceInfo) {
            this.token = token;
            this.callerIntent = callerIntent;
            this.resultIntent = resultIntent;
            this.receiverInfo = receiverInfo;
            this.sourceInfo = sourceInfo;
        }
    }

    /**
     * Put into a framework ReceiverDispatcher by registerReceiver in place of the app's receiver,
     * so delivery goes through filterIntent; weak references keep the wrapper from holding the
     * context or receiver reachable.
     */
    public static final class ReceiverWrapper extends ReceiverBase {

        public final WeakReference<Context> contextRef;
        public final WeakReference<BroadcastReceiver> receiverRef;
        public final StaticReceiverManager owner;

        public ReceiverWrapper(StaticReceiverManager owner, Context context, BroadcastReceiver receiver) {
            this.owner = owner;
            this.contextRef = new WeakReference<Context>(context);
            this.receiverRef = new WeakReference<BroadcastReceiver>(receiver);
        }

        @Override
        public BroadcastReceiver getReceiver(Context context) {
            // The context argument is ignored; returns null once the receiver has been collected.
            return this.receiverRef.get();
        }

        @Override
        public Context getContext() {

            return this.contextRef.get();
        }

        @Override
        public Intent filterIntent(Intent intent) {
            // If either weak reference is cleared the broadcast is dropped by returning null.
            Context context = this.contextRef.get();
            BroadcastReceiver receiver = this.receiverRef.get();
            if ((context != null) && (receiver != null)) {
                // The bundle loader comes from the receiver's class, while the extras loader set
                // after unwrapping comes from PluginCore for the current process name.
                intent = DockerIntent.fixBundleLoader(intent, receiver.getClass().getClassLoader());
                Intent result = DockerIntent.unwrapIntent(intent);
                if (result == null) return null;
                result.setExtrasClassLoader(PluginCore.getClassLoader(DockerClient.getProcessName()));
                // A null return drops the broadcast: shouldDropIntent said drop, AppFilter marked
                // the action, or unwrapping gave nothing.
                if (!shouldDropIntent(result, contextRef.get().getPackageName())) {
                    if (AppFilter.isOtherAction(result)) {
                        return null;
                    } else {
                        return result;
                    }
                } else {
                    return null;
                }
            }
            return null;
        }


        /**
         * Returns true to drop and may rewrite EXTRA_UID in place. Rules: no action is dropped;
         * add/remove/replace/restart broadcasts are dropped only for the local package;
         * changed/data-cleared broadcasts are dropped only for packages installed in the plugin
         * manager; every other action is kept. Example: ACTION_PACKAGE_ADDED with data
         * package:com.x, where com.x is an installed plugin and EXTRA_UID is present, keeps the
         * intent with its uid extra replaced.
         */
        public boolean shouldDropIntent(Intent intent, String mLocalPkg) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_RESTARTED, action)) {
                    // Without data there is no package to check, so the broadcast is delivered
                    // unchanged.
                    if (intent.getData() == null) {
                        return false;
                    }
                    String pkgName = intent.getData().getSchemeSpecificPart();
                    // 本地包名的广播直接丢弃
                    if (TextUtils.equals(pkgName, mLocalPkg)) {
                        return true;
                    }
                    // Packages unknown to the plugin manager pass through with their original uid
                    // extra.
                    if (!PluginPackageManager.getInstance().isPackageInstalled(pkgName, DockerClient.getDefaultUserId())) {
                        return false;
                    }

                    //如果存在Intent.EXTRA_UID对应的字段，则将uid修改。
                    if (!intent.hasExtra(Intent.EXTRA_UID)) {
                        return false;
                    }
                    // The uid written depends on the default user's plugin config: the process uid
                    // when the package is not allowed, otherwise the fixed value below.
                    if (!DockerClient.getPluginConfig(DockerClient.getDefaultUserId()).isAllowed(pkgName)) {
                        intent.putExtra(Intent.EXTRA_UID, android.os.Process.myUid());
                    } else {
                        intent.putExtra(Intent.EXTRA_UID, 90000);
                    }
                    return false;
                } else if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, action) || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
                    if (intent.getData() == null) {
                        return false;
                    }
                    String mLocalPkgName = intent.getData().getSchemeSpecificPart();
                    if (mLocalPkgName == null) {
                        return false;
                    }
                    // Unlike the group above, these are dropped when the package is a plugin and
                    // kept when it is not.
                    if (!PluginPackageManager.getInstance().isPackageInstalled(mLocalPkgName, DockerClient.getDefaultUserId())) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            // 没有action的广播直接丢弃
            return true;
        }
    }

    /**
     * Only the first call builds the instance; later calls keep it and ignore their arguments.
     */
    public static void init(Context context, PluginConfig callback) {
        if (sInstance == null) {
            sInstance = new StaticReceiverManager(context, callback);
        }
    }

    public static StaticReceiverManager getInstance() {
        return sInstance;
    }

    /**
     * Register all static receivers in loaded apk. So that we can unwrap the
     * proxy intent and deliver to the real receiver.
     */
    public void initAppStaticReceivers(String pluginPkgName, int pluginUserId, String processName) {

        // The flag is set before the argument checks, so the method does its work at most once per
        // instance, even when the first call returns early for a null package or userId -1.
        if (!mReceiversInitialized) {
            Log.i(TAG, "initAppStaticReceivers: userId=" + pluginUserId + " pkgName=" + pluginPkgName + " processName=" + processName);
            mReceiversInitialized = true;

            if (pluginPkgName == null || pluginUserId == -1) {
                return;
            }

            // Receivers come from the plugin package manager, not the system, for the given plugin
            // user.
            PackageInfo packageInfo = PluginPackageManager.getInstance().getPackageInfo(pluginPkgName, PackageManager.GET_RECEIVERS, pluginUserId);
            if (packageInfo != null) {
                ActivityInfo[] activityInfos = packageInfo.receivers;
                if (activityInfos != null) {
                    for (ActivityInfo info : activityInfos) {

                        // A receiver with no process attribute runs in the package's default
                        // process, named after the package.
                        String procName = info.processName;
                        if (TextUtils.isEmpty(procName)) {
                            procName = pluginPkgName;
                        }
                        //当进程的名称匹配的时候，才去注册。
                        if (processName.equalsIgnoreCase(procName)) {
                            // Manifest filters of this receiver, used for the extra registrations
                            // below.
                            List<IntentFilter> filters = PluginPackageManager.getInstance().getReceiverIntentFilters(info, pluginUserId);

                            // First registration uses a filter with the single action built by
                            // buildDockerName from package, class and user, for broadcasts
                            // addressed to this receiver. Each manifest filter then gets its own
                            // proxy, so a receiver with two filters yields three registrations;
                            // all deliver on mHandler's thread.
                            StaticReceiverProxy proxy = new StaticReceiverProxy(pluginUserId, pluginPkgName, info, DockerClient.hostPid);
                            //因为静态的广播不应该是LoadApk的广播才对，因此，这里注册的是主程序的广播，但是，使用了外挂插件的IntentFilter，所以，收到广播之后，需要在匹配一遍intentFilter
                            Log.i(TAG, new StringBuilder().append("register receiver ").append(pluginUserId).append("   ").append(info.name).append("  ").append(info.processName).toString());
                            mContext.registerReceiver(proxy, new IntentFilter(DockerIntent.buildDockerName(info.packageName, info.name, pluginUserId)), null, this.mHandler);
                            mRegisteredReceivers.add(proxy);

                            if (filters != null && filters.size() > 0) {
                                for (IntentFilter f : filters) {
                                    proxy = new StaticReceiverProxy(pluginUserId, pluginPkgName, info, DockerClient.hostPid);
                                    Log.i(TAG, new StringBuilder().append("register receiver IntentFilter  :").append(pluginUserId).append("   ").append(info.name).append("  ").append(info.processName).toString());
                                    mContext.registerReceiver(proxy, f, null, this.mHandler);
                                    mRegisteredReceivers.add(proxy);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts from PluginCore's application; when compatibility info exists it asks ActivityThread
     * for the package's LoadedApk and its makeApplication result, preferring that and falling back
     * to the PluginCore one. Returns null when PluginCore has none.
     */
    private Application getApplicationForComponent(ComponentInfo componentInfo, ConditionVariable conditionVariable) {
        Application result = PluginCore.getPluginApplication(componentInfo.packageName);

        if (result != null) {
            Parcelable compatInfo = PluginCore.getCompatibilityInfo(componentInfo.packageName);
            if (compatInfo != null) {
                Object pluginLoadedApk = ActivityThreadRef.getPackageInfoNoCheck.invoke(DockerClient.getActivityThread(), componentInfo.applicationInfo, compatInfo);
                if (pluginLoadedApk != null) {
                    Application app = LoadedApkMirror.makeApplication.invoke(pluginLoadedApk, false, null);
                    if (app != null) {
                        return app;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the package has no application or any step throws. The service class is
     * loaded through the plugin application's loader and stored in the record before attach, so a
     * failure must clear record.mService again.
     */
    public final Service createService(DockerIntent intent, PluginServiceManager.ServiceRecord record) {

        Service service = null;
        ComponentName component = intent.component;
        ComponentInfo ai = intent.info;
        Application pluginApplication = getApplicationForComponent(ai, null);

        if (pluginApplication != null) {
            try {
                Service newService = (Service) pluginApplication.getClassLoader().loadClass(component.getClassName()).newInstance();
                if (record != null) {
                    record.mService = newService;
                }
                // A package context with its code is created, and its ContextImpl is tagged with
                // the plugin package and the host package before the service becomes its outer
                // context.
                Context pluginContext = mContext.createPackageContext(component.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                Context baseContext = ContextImplHolder.getImpl.invoke(null, pluginContext);
                ContextHelper.attachPackage(baseContext, component.getPackageName());
                String actName = PluginPackageManager.getInstance().getContext().getPackageName();
                ContextHelper.setHostPackage(actName);
                ContextImplHolder.setOuterContext.invoke(baseContext, newService);

                // IActivityManager moved from ActivityManagerNative.getDefault to
                // ActivityManager.getService in API 26, hence the version split.
                Object iActivityManager = Build.VERSION.SDK_INT >= 26 ? ActivityManagerRef.getService.invoke() : ActivityManagerNativeRef.getDefault.invoke();
                ServiceReflection.attach.invoke(newService, baseContext, mActivityThread, component.getClassName(), record, pluginApplication, iActivityManager);

                // onCreate runs only after attach, so the service sees its base context and
                // application from its first callback.
                newService.onCreate();
                service = newService;
            } catch (Exception e) {
                if (record != null) {
                    record.mService = null;
                }
                e.printStackTrace();
            }
        }

        return service;
    }



    /**
     * An authority may list several names separated by ';', for example "a.one;a.two"; each is
     * tried in order and the first that yields a client wins. Returns the binder of the client's
     * provider, or null when no name resolves.
     */
    public IBinder getProviderBinder(ProviderInfo pi) {
        ProxyManager client = ProxyManager.getProxyInstance();
        String[] auth = pi.authority.split(";");

        ContentProviderClient providerClient = null;
        for (String a : auth) {
            providerClient = client.getContentProviderClient(a);
            if (providerClient != null) {
                break;
            }
        }
        if (providerClient != null) {
            Object contentProvider = ContentProviderClientReflection.mContentProvider.get(providerClient);
            if (contentProvider != null) {
                return ((IInterface) contentProvider).asBinder();
            }
        }
        return null;
    }

    /**
     * A null target package falls back to the current process name; the call always passes -1
     * first and the default user alongside the given userId.
     */
    public ClientRecord resolveComponent(String targetPkg, int type, String action, int callerUid, int userId) {
        if (targetPkg == null) {
            targetPkg =  DockerClient.getProcessName();
        }
        return PluginPackageManager.getInstance().resolveComponent(-1, targetPkg, type, action, callerUid, DockerClient.getDefaultUserId(), userId);
    }

    /**
     * Same null fallback as resolveComponent, resolving for the default user only.
     */
    public ClientRecord resolveComponentForUser(String callingPackage, int type, String action) {
        if (callingPackage == null) {
            callingPackage =  DockerClient.getProcessName();
        }
        return PluginPackageManager.getInstance().resolveComponentForUser(-1, callingPackage, type, action, DockerClient.getDefaultUserId());
    }

    /**
     * Clears data for the given package, or for the current process name when null, under the
     * default user.
     */
    public void clearPackageData(String callingPackage) {
        if (callingPackage == null) {
            callingPackage =  DockerClient.getProcessName();
        }
        PluginPackageManager.getInstance().clearPackageData(-1, callingPackage, DockerClient.getDefaultUserId());
    }

    /**
     * Both property helpers pass the current vuid and default user along with the caller's
     * arguments.
     */
    public final String getPackageNameByUid(int uid, String defaultCallingPkg) {
        return PluginPackageManager.getInstance().getPackageNameByUid(DockerClient.getVuid(), uid, defaultCallingPkg, DockerClient.getDefaultUserId());
    }

    public final void setPackageProperty(int uid, String packageName, String value) {
        PluginPackageManager.getInstance().setPackageProperty(DockerClient.getVuid(), uid, packageName, value, DockerClient.getDefaultUserId());
    }

    /**
     * Each Settings table class that exists gets the provider cached in its static NameValueCache
     * set to null, so that cache no longer holds the provider swapped out by
     * replaceContentProviders.
     */
    public static void clearNameValueCaches() {
        if (SettingsReflection.GlobalSettings.Class != null) {
            Object cache = SettingsReflection.GlobalSettings.sNameValueCache.get();
            if (cache != null) {
                SettingsReflection.setNameValueCacheContentProvider(cache, null);
            }
        }
        if (SettingsReflection.SecureSettings.Class != null) {
            Object cache = SettingsReflection.SecureSettings.sNameValueCache.get();
            if (cache != null) {
                SettingsReflection.setNameValueCacheContentProvider(cache, null);
            }
        }
        if (SettingsReflection.SystemSettings.Class != null) {
            Object cache = SettingsReflection.SystemSettings.sNameValueCache.get();
            if (cache != null) {
                SettingsReflection.setNameValueCacheContentProvider(cache, null);
            }
        }
    }

    /**
     * Tables whose class or cache is absent are skipped silently.
     */
    public final void replaceContentProviders(Context context) {

        if (Build.VERSION.SDK_INT >= 29) {
            try {
                // 先查询一次Settings，再替换provider
                Settings.Global.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON);
            } catch (Exception e) {
                // A failed query is only logged; the replacement below still runs.
                Log.e(TAG, "replaceExternalContentProvider ", e);
            }
        }


        // Null when reflection finds no map, in which case nothing is wrapped.
        Map<Object, Object> mProviderMap = ActivityThreadRef.mProviderMap.get(mActivityThread);
        if (mProviderMap != null) {
            // Locked on the map itself, the same object ActivityThread locks when it changes the
            // map.
            synchronized (mProviderMap) {
                IInterface provider;
                Object container;
                ProviderInfo info;

                // Both branches run the same loop; only the reflected provider record class
                // differs by API level.
                if (Build.VERSION.SDK_INT >= 26) {
                    // Holds wrappers made in this pass; one record can sit under several authority
                    // keys, and once wrapped its provider is found here, so it is not wrapped
                    // twice.
                    Set<IInterface> cache = new HashSet<IInterface>();
                    for (Object/*ProviderClientRecord*/ value : mProviderMap.values()) {
                        provider = ActivityThreadRef.ProviderClientRecordV26.mProvider.get(value);
                        container = ActivityThreadRef.ProviderClientRecordV26.mHolder.get(value);
                        info = ContentProviderHolderClass.info.get(container);

                        // 针对本地包名的contentProvider不做代理
                        if (provider != null && info != null //
                                && !info.authority.startsWith(context.getPackageName())//
                                && !info.packageName.equals(DockerClient.getProcessName())//
                                && !cache.contains(provider)//
                                && !PackageInfoCache.getInstance().isPluginPackage(info.packageName)) {

                            // The wrapper replaces the provider in both the record and its holder
                            // so both paths see the proxy.
                            IInterface wrapperProvider = ProviderHookFactory.createProviderProxy(context, info.authority, provider);
                            ActivityThreadRef.ProviderClientRecordV26.mProvider.set(value, wrapperProvider);
                            ContentProviderHolderClass.provider.set(container, wrapperProvider);
                            cache.add(wrapperProvider);

                            // Replacing the settings provider also empties the Settings caches
                            // that still hold the old one.
                            if (Settings.AUTHORITY.equals(info.authority)) {//过滤setting库内容的cache
                                clearNameValueCaches();
                            }
                        }
                    }
                } else {
                    // Same skip rules as the branch above: local authority prefix, the process's
                    // own package, already-wrapped providers and plugin packages.
                    Set<IInterface> cache = new HashSet<IInterface>();
                    for (Object/*ProviderClientRecord*/ value : mProviderMap.values()) {
                        provider = ActivityThreadRef.ProviderClientRecord.mProvider.get(value);
                        container = ActivityThreadRef.ProviderClientRecord.mHolder.get(value);
                        info = ContentProviderHolderClass.info.get(container);

                        // 针对本地包名的contentProvider不做代理
                        if (provider != null && info != null //
                                && !info.authority.startsWith(context.getPackageName())//
                                && !info.packageName.equals(DockerClient.getProcessName()) //
                                && !cache.contains(provider)//
                                && !PackageInfoCache.getInstance().isPluginPackage(info.packageName)) {

                            IInterface wrapperProvider = ProviderHookFactory.createProviderProxy(context, info.authority, provider);
                            ActivityThreadRef.ProviderClientRecord.mProvider.set(value, wrapperProvider);
                            ContentProviderHolderClass.provider.set(container, wrapperProvider);
                            cache.add(wrapperProvider);

                            if (Settings.AUTHORITY.equals(info.authority)) {//过滤setting库内容的cache
                                clearNameValueCaches();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * The filter is stored before the search, so a repeat call returns true even when the first
     * call found nothing and returned false. The search snapshots the LoadedApks still alive in
     * mPackages, walks each one's context-to-receiver-to-dispatcher maps, and matches the
     * dispatcher whose IIntentReceiver is iReceiver by identity.
     */
    public boolean registerReceiver(IInterface iReceiver, IntentFilter filter) {
        synchronized (mLock) {
            if (mReceiverFilters.containsKey(iReceiver)) {
                return true;
            }
            mReceiverFilters.put(iReceiver, filter);
            // Collected first so cleared weak references are skipped before the nested walk.
            ArrayList<Object> la = new ArrayList<Object>();
            Map<String, WeakReference<?>> packages = ActivityThreadRef.mPackages.get(mActivityThread);
            for (WeakReference<?> ref : packages.values()) {
                Object loadedApk = ref.get();
                if (loadedApk == null) {
                    continue;
                }
                la.add(loadedApk);
            }
            for (Object loadedApk : la) {
                Map<Context, ?> context_receivers = LoadedApkMirror.mReceivers.get(loadedApk);
                for (Map.Entry<Context, ?> context_receiver : context_receivers.entrySet()) {
                    Context context = context_receiver.getKey();
                    Map<BroadcastReceiver, ?> receiverDispatcherMap = (Map<BroadcastReceiver, ?>) context_receiver.getValue();
                    for (Map.Entry<BroadcastReceiver, ?> entry : receiverDispatcherMap.entrySet()) {
                        BroadcastReceiver receiver = entry.getKey();
                        Object LoadedApkReceiverDispatcher = entry.getValue();
                        IInterface innerReceiver = (IInterface) LoadedApkMirror.ReceiverDispatcher.getIIntentReceiver.invoke(LoadedApkReceiverDispatcher);
                        if (innerReceiver == iReceiver) {
                            // Receivers from the system class loader keep their dispatcher; any
                            // other receiver is swapped for a ReceiverWrapper. Both cases return
                            // true.
                            if ((receiver != null) && (receiver.getClass().getClassLoader() != ClassLoader.getSystemClassLoader())) {
                                ReceiverWrapper wrapper = new ReceiverWrapper(this, context, receiver);
                                LoadedApkMirror.ReceiverDispatcher.mReceiver.set(LoadedApkReceiverDispatcher, wrapper);
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Draws the drawable over a scaled background into a square ARGB bitmap of 70 dp with a 5 dp
     * inset. Example at density 2.0: offset is (int)10.5 = 10, size is (int)140.5 = 140, so the
     * drawable fills 10 to 130.
     */
    private Bitmap makeShortcutIcon(Drawable d, Context context) {
        int iconBackgroundId = R.drawable.share_app_icon;
        float density = context.getResources().getDisplayMetrics().density;
        int offset = (int) (5.0f * density + 0.5f);
        int iconSize = (int) (density * 70.0f + 0.5f);

        Bitmap b = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (iconBackgroundId != 0) {
            Bitmap background = BitmapFactory.decodeResource(context.getResources(), iconBackgroundId);
            Bitmap scaledBackground = Bitmap.createScaledBitmap(background, iconSize, iconSize, false);
            c.drawBitmap(scaledBackground, new Rect(0, 0, iconSize, iconSize), new Rect(0, 0, iconSize, iconSize), null);
        } else {
            // Without a background the drawable fills the whole square.
            offset = 0;
        }

        d.setBounds(offset, offset, iconSize - offset, iconSize - offset);
        d.draw(c);
        return b;
    }

    /**
     * Handles the three shortcut actions only; any other action returns null. Missing icon, name
     * or target intent also gives null. Targets with ACTION_MAIN or the launcher category give an
     * Intent with action "ignore". Otherwise the same intent is returned after its icon and target
     * extras are rewritten in place.
     */
    public Intent handleShortcutIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_CREATE_SHORTCUT.equals(action) || "com.android.launcher.action.INSTALL_SHORTCUT".equals(action) || "com.android.launcher.action.UNINSTALL_SHORTCUT".equals(action)) {
            Parcelable icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            Parcelable iconResource = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

            if ((icon == null) && (iconResource == null)) {
                return null;
            }
            String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
            if (name == null) {
                return null;
            }
            Intent targetIntent = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            if (targetIntent == null) {
                return null;
            }
            String targetAction = targetIntent.getAction();
            Set<String> targetCategories = targetIntent.getCategories();
            if (Intent.ACTION_MAIN.equals(targetAction)) {
                return new Intent("ignore");
            }
            if ((targetCategories != null) && (targetCategories.contains(Intent.CATEGORY_LAUNCHER))) {
                return new Intent("ignore");
            }

            // An icon resource alone is turned into a bitmap extra; if that fails the exception is
            // swallowed and the resource extra stays. When both are present only the bitmap is
            // kept.
            if (iconResource != null) {
                if (icon == null) {
                    try {
                        Resources r = this.mContext.getPackageManager().getResourcesForApplication(((Intent.ShortcutIconResource) iconResource).packageName);
                        // With null type and package, getIdentifier expects the full
                        // "package:type/name" form stored in ShortcutIconResource.resourceName.
                        int resourceId = r.getIdentifier(((Intent.ShortcutIconResource) iconResource).resourceName, null, null);
                        Drawable d = r.getDrawable(resourceId);
                        Bitmap b = makeShortcutIcon(d, this.mContext);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, b);
                        intent.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                    } catch (Exception e) {
                    }
                } else {
                    intent.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                }
            }
            // The shortcut's target is replaced by a proxy intent built for the current vuid and
            // default user.
            Intent proxyIntent = DockerIntent.buildProxyIntent(DockerClient.getVuid(), targetIntent, DockerClient.getDefaultUserId());
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, proxyIntent);
            return intent;
        }
        return null;
    }

    public static class EmptyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "emptyReceiver intent : " + intent);
        }

    }

    /**
     * Runs the plugin receiver on the main thread. Any early return leaves the record in
     * mPendingBroadcasts for TimeoutHandler to finish.
     */
    public void postReceiver(final ComponentName component, final PendingResultInfo resultInfo, final Intent callerIntent) {
        if (mMainHandler == null) {
            Log.i(TAG, "mMainHandler is null");
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                Application pluginApp = getPluginApplication(StaticReceiverManager.getInstance(), component.getPackageName());
                if (pluginApp == null) {
                    return;
                }
                Object impl = pluginApp.getBaseContext();
                // Manifest-style receivers get a receiver-restricted context built on the plugin
                // application's base ContextImpl.
                Context context = ContextImplHolder.getReceiverRestrictedContext.invoke(impl);
                // Rebuilt from resultInfo and handed to the receiver, so goAsync and result calls
                // inside the plugin receiver act on it.
                BroadcastReceiver.PendingResult pendingResult = resultInfo.buildPendingResult();
                // Falls back to the loader of the Application class itself when the application
                // reports none.
                ClassLoader loader = pluginApp.getClassLoader() != null ? pluginApp.getClassLoader() : pluginApp.getClass().getClassLoader();

                Intent intent = DockerIntent.fixBundleLoader(callerIntent, loader);
                intent.setExtrasClassLoader(loader);
                BroadcastReceiver receiver = null;
                try {
                    Class<?> clazz = loader.loadClass(component.getClassName());
                    receiver = (BroadcastReceiver) clazz.newInstance();
                } catch (Exception e) {
                    Log.i(TAG, new StringBuilder().append("ignore  ").append(e).toString());
                    // class defined in plug-in not found,
                    // define an empty receiver instead of
                    // throwing class not found exception.
                    receiver = new EmptyReceiver();
                }

                ReflectMethodWithArg setResult = BroadcastReceiverReflection.setPendingResult;
                Log.i(TAG, new StringBuilder().append("handleReceiver").append("  ").append("->").append(receiver).append("  ").append(setResult).toString());
                // A receiver made by newInstance has no pending result; without this step goAsync
                // inside onReceive would return null.
                setResult.invoke(receiver, pendingResult);


                synchronized (getPendingResults(StaticReceiverManager.this)) {
                    getPendingResults(StaticReceiverManager.this).put(resultInfo.mToken, pendingResult);
                }

                // Exceptions from the plugin receiver are caught so the broadcast below is still
                // finished.
                try {
                    receiver.onReceive(context, intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i(getTag(), new StringBuilder().append("handleReceiver").append("  exception  ->").append(receiver).toString());
                }

                // If the receiver called goAsync the framework has taken the result away, so this
                // is null and the method returns, leaving the token in mPendingResults and the
                // record for the timeout path.
                pendingResult = BroadcastReceiverReflection.getPendingResult.invoke(receiver);
                if (pendingResult == null) {
                    return;
                }
                synchronized (getPendingResults(StaticReceiverManager.this)) {
                    getPendingResults(StaticReceiverManager.this).remove(resultInfo.mToken);
                }
                // finish looks up and removes the record by mToken before finishing the receiver's
                // own result.
                PendingResultInfo pr = new PendingResultInfo(pendingResult);
                finish(pr, DockerClient.getDefaultUserId());

            }
            // Removes the record from mPendingBroadcasts and finishes the broadcast.
            void finish(PendingResultInfo pendingResult, int parm2) {
                BroadcastRecord br;
                synchronized (StaticReceiverManager.getPendingBroadcasts(StaticReceiverManager.this)) {
                    // Removal under the map lock decides who finishes: TimeoutHandler removes
                    // under the same lock, so a null record means the timeout already finished the
                    // broadcast.
                    br = (BroadcastRecord) StaticReceiverManager.getPendingBroadcasts(StaticReceiverManager.this).remove(pendingResult.mToken);
                    if (br == null) {
                        Log.e(StaticReceiverManager.getTag(), "Can not find the BroadcastRecord by token: " + pendingResult.mToken);
                        return;
                    }
                }
                // Drops the pending timeout message; removeMessages matches what 0 and the token
                // object by identity.
                StaticReceiverManager.getHandler(StaticReceiverManager.this).removeMessages(0, pendingResult.mToken);
                pendingResult.buildPendingResult().finish();
            }
        });
    }


    /**
     * True only for two listed actions on each of the two package names; any exception, such as a
     * null package, yields false.
     */
    public static boolean isBlockedBroadcast(String pkg, Intent intent) {
        try {
            if (pkg.equals("com.android.vending")) {
                String action = intent.getAction();
                if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
                    return true;
                }
            }
            if (pkg.equals("com.google.android.gms")) {
                String action = intent.getAction();
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action) || "com.google.android.gms.magictether.SCANNED_DEVICE".equals(action)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns false when the token is already pending or posting fails, and the caller then
     * finishes the result itself. Otherwise the record and a timeout message (what 0, arg1 userId,
     * obj token) are queued together under the map lock, and the timeout fires 9000 ms later
     * unless finish removes it first.
     */
    public boolean scheduleReceiver(int userId, final ComponentName component, String pkgName, PendingResultInfo resultInfo, Intent callerIntent, int uid, String processName) {
        synchronized (mPendingBroadcasts) {
            if (mPendingBroadcasts.get(resultInfo.mToken) != null) {
                return false;
            } else {
                mPendingBroadcasts.put(resultInfo.mToken,
                        new BroadcastRecord(userId, pkgName, callerIntent, resultInfo));
                Message message = mHandler.obtainMessage(0, userId, 0, resultInfo.mToken);
                mHandler.sendMessageDelayed(message, 9000);
            }
        }

        try {
            // Only posting can fail here; the receiver itself runs later on the main thread.
            postReceiver(component, resultInfo, callerIntent);
        } catch (Exception ex) {
            Log.e(TAG, new StringBuilder().append("scheduleReceiver ").append(ex).toString());
            // Undoes both steps above so neither the timeout nor finish acts on a broadcast the
            // caller will finish.
            mHandler.removeMessages(0, resultInfo.mToken);
            mPendingBroadcasts.remove(resultInfo.mToken);
            return false;
        }
        return true;
    }

    /**
     * Shares its looper with the proxies' onReceive calls, so a timeout is handled between
     * broadcast deliveries on BroadcastThread.
     */
    public class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            BroadcastRecord br;
            // The token is the obj given by scheduleReceiver; a missing record means finish
            // already completed the broadcast.
            IBinder token = (IBinder) msg.obj;
            synchronized (mPendingBroadcasts) {
                br = mPendingBroadcasts.remove(token);
                if (br == null) {
                    return;
                }
                Log.i(TAG, new StringBuilder().append("Broadcast timeout, cancel dispatch. ").append("[").append(br.pkgName).append("]").toString());
                BroadcastReceiver.PendingResult pendingResult = br.pendingResult.buildPendingResult();
                pendingResult.finish();
            }
        }
    }


    /**
     * The uid field holds the pid argument, DockerClient.hostPid at both construction sites, and
     * is passed on to scheduleReceiver as its uid.
     */
    public class StaticReceiverProxy extends BroadcastReceiver {
        public final int userId;
        public final String pkgName;
        public final ActivityInfo receiverInfo;
        public final int uid;

        public StaticReceiverProxy(int userId, String pkgName, ActivityInfo receiverInfo, int pid) {
            this.userId = userId;
            this.pkgName = pkgName;
            this.receiverInfo = receiverInfo;
            this.uid = pid;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, new StringBuilder().append("StaticReceiverProxy--->").append(intent).toString());

            // These proxies are dynamic registrations, so they would otherwise receive
            // registered-only broadcasts and initial sticky deliveries, neither of which reaches a
            // manifest receiver.
            if (((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) != 0)
                    || (isInitialStickyBroadcast())) {
                return;
            }

            DockerIntent.WrappedIntentInfo info = null;
            try {
                // A broadcast that cannot be read is dropped; a null result means a plain
                // broadcast matched a manifest filter and is used as received.
                info = DockerIntent.readIntentInfo(intent);
            } catch (Throwable e) {
                return;
            }
            Intent wrapedIntent = null;
            if (info == null) {
                wrapedIntent = intent;
            } else {
                // Wrapped broadcasts must match this proxy's user and, when they name a component,
                // its package.
                if (info.userId != userId) {
                    return;
                }
                ComponentName componentName = info.component;
                if ((componentName != null) && (!componentName.getPackageName().equals(receiverInfo.packageName))) {
                    return;
                }
                wrapedIntent = info.intent;
            }

            String pkg = receiverInfo.packageName;
            // When the preload flag is off, a package whose application is not running gets
            // nothing.
            if (!MSDocker.isPreloadWhenBroadcastEnabled) {
                Application app = getCoreApplication(StaticReceiverManager.this, pkg);
                if (app == null) {
                    return;
                }
            }
            if ((isBlockedBroadcast(pkg, intent))) {
                return;
            }
            // Dropped only when all three checks fail; for example a package installed for this
            // userId always passes.
            if ((!MultiDeviceSupport.isAllowedIntent(wrapedIntent)) && (!MultiDeviceSupport.isAllowedPackage(pkg)) && (!PluginPackageManager.getInstance().isPackageInstalled(pkg, userId))) {

                return;
            }
            // goAsync keeps the broadcast open after this onReceive returns, while the plugin
            // receiver runs later on the main thread; if scheduling fails it is finished right
            // here so the sender is not left waiting.
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            if (!scheduleReceiver(userId, new ComponentName(receiverInfo.packageName, receiverInfo.name), pkg, new PendingResultInfo(pendingResult), wrapedIntent, uid, receiverInfo.processName)) {
                pendingResult.finish();
            }
        }
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * These static accessors give the anonymous runnable in postReceiver the manager's maps,
     * handler and application lookups through an explicit instance.
     */
    public static Map getPendingResults(StaticReceiverManager staticReceiverManager) {
        return staticReceiverManager.mPendingResults;
    }

    public static Map getPendingBroadcasts(StaticReceiverManager staticReceiverManager) {
        return staticReceiverManager.mPendingBroadcasts;
    }

    public static Application getCoreApplication(StaticReceiverManager staticReceiverManager, String pluginPkgName) {
        return staticReceiverManager.findCoreApplication(pluginPkgName);
    }

    public static Application getPluginApplication(StaticReceiverManager staticReceiverManager, String packageName) {
        return staticReceiverManager.findPluginApplication(packageName);
    }

    public static StaticReceiverManager.TimeoutHandler getHandler(StaticReceiverManager staticReceiverManager) {
        return staticReceiverManager.mHandler;
    }
}
