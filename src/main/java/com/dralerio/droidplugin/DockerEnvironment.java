package com.dralerio.droidplugin;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ServiceManager;
import android.util.Singleton;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PackageInfoCache;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.client.StaticReceiverManager;
import com.dralerio.droidplugin.hook.handle.PluginInstrumentation;
import com.dralerio.droidplugin.hook.newsolution.AccountManagerHook;
import com.dralerio.droidplugin.hook.newsolution.ActivityManagerHook2;
import com.dralerio.droidplugin.hook.newsolution.AlarmManagerHook;
import com.dralerio.droidplugin.hook.newsolution.AppOpsHook2;
import com.dralerio.droidplugin.hook.newsolution.AppWidgetHook;
import com.dralerio.droidplugin.hook.newsolution.AudioServiceHook;
import com.dralerio.droidplugin.hook.newsolution.BinderHook;
import com.dralerio.droidplugin.hook.newsolution.CarrierConfigHook;
import com.dralerio.droidplugin.hook.newsolution.ClipboardHook;
import com.dralerio.droidplugin.hook.newsolution.ConnectivityHook;
import com.dralerio.droidplugin.hook.newsolution.ContextHubHook;
import com.dralerio.droidplugin.hook.newsolution.NotificationHook;
import com.dralerio.droidplugin.hook.newsolution.OemLockHook;
import com.dralerio.droidplugin.hook.newsolution.PackageInstallerHook;
import com.dralerio.droidplugin.hook.newsolution.PermissionManagerHook;
import com.dralerio.droidplugin.hook.newsolution.SyncManagerHook;
import com.dralerio.droidplugin.hook.newsolution.UserManagerHook2;
import com.dralerio.helper.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import lanrovex.BinderProxyHook;
import lanrovex.MessengerHook;

/**
 * The engine's environment in a core or plug-in process.
 */
public class DockerEnvironment {
    private static final String TAG = "DockerEnvironment";
    /** The name under which the package installer's hook is listed. */
    public static final String PACKAGE_INSTALLER = "package_installer";
    private static final DockerEnvironment sInstance = new DockerEnvironment();
    private Context baseContext;
    /** The hooks installed in this process, by service name. */
    private final Map<String, BinderHook> installedHooks = new LinkedHashMap<>();

    public static DockerEnvironment getInstance() {
        return sInstance;
    }

    public void attachBaseContext(Context base) {
        baseContext = base;
    }

    public Context getBaseContext() {
        return baseContext;
    }

    /**
     * Hands the plug-in process's Application to the engine's client.
     */
    public void initProcess(Application application, String processName) {
        DockerClient.getInstance().setApplication(application);
        installHooks(application);
        PluginInstrumentation.getInstance().attach(application);
        MessengerHook.init();
        PackageInfoCache.init();
        // the receiver manager first: the service manager's foreground notifications go through it
        StaticReceiverManager.init(application, DockerClient.getPluginConfig(DockerClient.getDefaultUserId()));
        StaticReceiverManager.getInstance().replaceContentProviders(application);
        // the process's application runs the clone: its manifest receivers are registered now
        StaticReceiverManager.getInstance().initAppStaticReceivers(DockerClient.getPackageName(), DockerClient.getDefaultUserId(),
                DockerClient.getProcessName());
        PluginServiceManager.init(application);
        Log.i(TAG, "process %s initialised for user %d", processName, DockerClient.getDefaultUserId());
    }

    public Map<String, BinderHook> getInstalledHooks() {
        return installedHooks;
    }

    /**
     * Puts a hook in front of each system service that the clone reaches: its calls go to the
     * hook, and what the hook lets through goes to the original.
     */
    private void installHooks(Context context) {
        installedHooks.clear();
        install(context, Context.ACCOUNT_SERVICE, "android.accounts.IAccountManager", AccountManagerHook::new);
        install(context, Context.ALARM_SERVICE, "android.app.IAlarmManager", AlarmManagerHook::new);
        install(context, Context.APP_OPS_SERVICE, "com.android.internal.app.IAppOpsService", AppOpsHook2::new);
        install(context, Context.APPWIDGET_SERVICE, "com.android.internal.appwidget.IAppWidgetService", AppWidgetHook::new);
        install(context, Context.AUDIO_SERVICE, "android.media.IAudioService", AudioServiceHook::new);
        install(context, Context.CARRIER_CONFIG_SERVICE, "com.android.internal.telephony.ICarrierConfigLoader", CarrierConfigHook::new);
        install(context, Context.CLIPBOARD_SERVICE, "android.content.IClipboard", ClipboardHook::new);
        install(context, Context.CONNECTIVITY_SERVICE, "android.net.IConnectivityManager", ConnectivityHook::new);
        install(context, "contexthub", "android.hardware.location.IContextHubService", ContextHubHook::new);
        install(context, Context.NOTIFICATION_SERVICE, "android.app.INotificationManager", NotificationHook::new);
        install(context, Context.PERSISTENT_DATA_BLOCK_SERVICE, "android.service.persistentdata.IPersistentDataBlockService", OemLockHook::new);
        install(context, "permissionmgr", "android.permission.IPermissionManager", PermissionManagerHook::new);
        install(context, Context.USER_SERVICE, "android.os.IUserManager", UserManagerHook2::new);
        installSingleton(context, Context.ACTIVITY_SERVICE, android.app.ActivityManager.class, "IActivityManagerSingleton", ActivityManagerHook2::new);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            installSingleton(context, "activity_task", android.app.ActivityTaskManager.class, "IActivityTaskManagerSingleton", ActivityManagerHook2::new);
        }
        install(context, ContentResolver.CONTENT_SERVICE_NAME, "android.content.IContentService", SyncManagerHook::new);
        installInField(context, ContentResolver.CONTENT_SERVICE_NAME, ContentResolver.class, null, "sContentService", null);
        installInField(context, PACKAGE_INSTALLER, PackageInstaller.class, context.getPackageManager().getPackageInstaller(), "mInstaller",
                PackageInstallerHook::new);
    }

    /**
     * A service that the framework keeps in a Singleton of its manager class (the activity
     * manager's and, from API 29, the activity task manager's, where the activity starts go): the
     * hook's interface takes the original's place there.
     */
    private void installSingleton(Context context, String name, Class<?> manager, String field, BiFunction<Context, IInterface, BinderHook> factory) {
        try {
            Field singletonField = manager.getDeclaredField(field);
            singletonField.setAccessible(true);
            Singleton<?> singleton = (Singleton<?>) singletonField.get(null);
            // what the manager's getService() answers: the Singleton's instance, else (when a
            // host such as Robolectric answers getService() itself) that answer
            IInterface original = (IInterface) singleton.get();
            if (original == null) {
                original = (IInterface) manager.getMethod("getService").invoke(null);
            }
            if (original == null) {
                Log.w(TAG, "no service %s to hook", name);
                return;
            }
            BinderHook hook = factory.apply(context, original);
            Field instance = Singleton.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(singleton, hook.getProxy());
            installedHooks.put(name, hook);
            Log.i(TAG, "hook installed: %s -> %s", name, hook.getClass().getSimpleName());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "hook %s not installed: %s", name, e);
        }
    }

    /**
     * A framework object's field that holds a service's interface takes the hook instead: the
     * installed hook of that name, or, with a factory, a new one over the field's original. The
     * content service is kept in ContentResolver's static field once fetched; the package
     * installer has no name in the service cache, and the framework keeps it in the
     * PackageInstaller that the context's package manager hands out.
     */
    private void installInField(Context context, String name, Class<?> owner, Object holder, String fieldName,
                                BiFunction<Context, IInterface, BinderHook> factory) {
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            BinderHook hook = installedHooks.get(name);
            if (factory != null) {
                IInterface original = (IInterface) field.get(holder);
                if (original == null) {
                    Log.w(TAG, "no %s to hook", name);
                    return;
                }
                hook = factory.apply(context, original);
                installedHooks.put(name, hook);
                Log.i(TAG, "hook installed: %s -> %s", name, hook.getClass().getSimpleName());
            }
            if (hook != null) {
                field.set(holder, hook.getProxy());
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "hook %s not installed: %s", name, e);
        }
    }

    /**
     * The hook's interface goes where the framework looks the binder up: the service cache (a
     * ProxyBinder that answers queryLocalInterface with it), a local binder's own interface (the
     * services of a host that runs them in this process), and the fields of the manager objects
     * that already hold the original.
     */
    private void install(Context context, String name, String interfaceName, BiFunction<Context, IInterface, BinderHook> factory) {
        try {
            IBinder binder = ServiceManager.getService(name);
            if (binder == null) {
                Log.w(TAG, "no service %s to hook", name);
                return;
            }
            Class<?> type = Class.forName(interfaceName);
            IInterface original = (IInterface) Class.forName(interfaceName + "$Stub")
                    .getMethod("asInterface", IBinder.class).invoke(null, binder);
            BinderHook hook = factory.apply(context, original);
            IInterface proxy = hook.getProxy();
            Field cache = ServiceManager.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<String, IBinder>) cache.get(null)).put(name, new BinderProxyHook.ProxyBinder(binder, proxy));
            if (binder instanceof Binder) {
                ((Binder) binder).attachInterface(proxy, interfaceName);
            }
            Object manager = context.getSystemService(name);
            for (Class<?> c = manager != null ? manager.getClass() : Object.class; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getType() == type) {
                        field.setAccessible(true);
                        field.set(Modifier.isStatic(field.getModifiers()) ? null : manager, proxy);
                    }
                }
            }
            installedHooks.put(name, hook);
            Log.i(TAG, "hook installed: %s -> %s", name, hook.getClass().getSimpleName());
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "hook %s not installed: %s", name, e);
        }
    }
}
