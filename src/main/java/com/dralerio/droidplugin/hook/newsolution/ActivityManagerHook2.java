package com.dralerio.droidplugin.hook.newsolution;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.app.IServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.android.internal.os.ParcelBinder;
import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.core.ActivityTokenTracker;
import com.dralerio.droidplugin.core.PluginCore;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.hook.NativeHookFactory;
import com.dralerio.droidplugin.hook.handle.BaseHandle;
import com.dralerio.droidplugin.hook.handle.IndexedHandle;
import com.dralerio.droidplugin.hook.handle.PluginInstrumentation;
import com.dralerio.droidplugin.hook.handle.ProxyHandle;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.stub.ServiceStub;
import com.dralerio.helper.CompatFlags;
import com.dralerio.droidplugin.utils.ApkAbiChecker;
import com.dralerio.droidplugin.utils.AesDecryptor;
import com.dralerio.droidplugin.utils.RuntimeEnvChecker;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.view.ChooserActivity;

import app.core.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import lanrovex.ActivityRegistry;
import lanrovex.AppFilter;
import lanrovex.DockerIntent;
import lanrovex.IntentChecker;
import lanrovex.RunningTaskList;
import lanrovex.UriRedirector;

public class ActivityManagerHook2 extends BinderHook {

    /**
     * Log tag for the static helpers and for the Log.e calls made while handling APK install
     * intents.
     */
    public static final String TAG16 = ActivityManagerHook2.class.getSimpleName();
    /**
     * Binder of the wrapped service interface, taken once in the constructor; AsBinderHook answers
     * every asBinder call with it.
     */
    public final IBinder binder;

    public ActivityManagerHook2(Context hostContext, IInterface base) {
        super(hostContext, base);
        this.binder = base.asBinder();
    }

    /**
     * Same result as findIntentIndex: the position of the first Intent in the arguments, or -1.
     */
    public static int getIntentIndex(Object[] objects) {
        return findIntentIndex(objects);
    }

    public static String getTag() {
        return TAG16;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void registerHooks() {
        // Each key is an interface method name and gets its own hook instance, so per-instance
        // state such as welcomeShown is kept separately for startActivity, startActivityAsUser and
        // the other start variants.
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("startActivity", new StartActivityBaseHook(context));
        hooks.put("startActivities", new StartActivitiesHook(context));
        hooks.put("startActivityAsUser", new StartActivityAsUserHook(context));
        hooks.put("startActivityAsCaller", new StartActivityAsCallerHook(context));
        hooks.put("startActivityAndWait", new StartActivityAndWaitHook(context));
        hooks.put("startActivityWithConfig", new StartActivityWithConfigHook(context));
        hooks.put("startActivityIntentSender", new StartActivityIntentSenderHook(context));
        hooks.put("startVoiceActivity", new StartVoiceActivityHook(context));
        hooks.put("startNextMatchingActivity", new StartNextMatchingActivityHook(context));
        hooks.put("startActivityFromRecents", new StartActivityFromRecentsHook(context));
        hooks.put("finishActivity", new FinishActivityHook(context));
        hooks.put("finishActivityAffinity", new FinishActivityAffinityHook(context));

        hooks.put("moveActivityTaskToBack", new MoveActivityTaskToBackHook(context));
        hooks.put("getCallingPackage", new GetCallingPackageHook(context));
        hooks.put("getCallingActivity", new GetCallingActivityHook(context));

        hooks.put("getAppTasks", new GetAppTasksHook(context));
        hooks.put("addAppTask", new AddAppTaskHook(context));
        hooks.put("getTasks", new GetTasksHook(context));

        hooks.put("getActivityClassForToken", new GetActivityClassForTokenHook(context));
        hooks.put("getPackageForToken", new GetPackageForTokenHook(context));

        hooks.put("getPackageScreenCompatMode", new GetPackageScreenCompatModeHook(context));
        hooks.put("setPackageScreenCompatMode", new SetPackageScreenCompatModeHook(context));
        hooks.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHook(context));
        hooks.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHook(context));

        hooks.put("navigateUpTo", new NavigateUpToHook(context));
        hooks.put("shouldUpRecreateTask", new ShouldUpRecreateTaskHook(context));

        hooks.put("updateConfiguration", new UpdateConfigurationHook(context));

        // ArgIndexHook is given argument position 1 here; requestAssistDataForTask gets position 2
        // and is only registered from Android 12 (S) on.
        hooks.put("moveTaskToFront", new MethodHook.ArgIndexHook(context, 1));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hooks.put("requestAssistDataForTask", new MethodHook.ArgIndexHook(context, 2));
        }
        hooks.put("setTaskDescription", new SetTaskDescriptionHook(context));

        // bindService, bindIsolatedService and bindServiceInstance share one hook class but get
        // three separate instances.
        hooks.put("startService", new StartServiceHook(context));
        hooks.put("bindService", new BindServiceHook(context));
        hooks.put("bindIsolatedService", new BindServiceHook(context));
        hooks.put("bindServiceInstance", new BindServiceHook(context));
        hooks.put("stopService", new StopServiceHook(context));
        hooks.put("unbindService", new UnbindServiceHook(context));
        hooks.put("stopServiceToken", new StopServiceTokenHook(context));
    }

    /**
     * The user's clone service that the intent names, or null for any other service.
     */
    public static ServiceInfo findServiceInfo(Intent intent) {
        try {
            // Resolution uses the current user id, flags 0 and the default user id; a
            // RemoteException from the package manager is read as "no clone service", so the call
            // goes on unchanged.
            return intent == null ? null : PluginPackageManager.getInstance().resolveServiceInfo(PluginCore.getCurrentUserId(), intent, 0, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * The clone's service intent at index becomes the start of this process's stub service, which
     * runs the clone's service here (PluginServiceManager); answers the clone's service, or null
     * when the intent names none.
     */
    public static ServiceInfo replaceServiceIntent(Context context, Object[] args, int index) {
        // A negative index means no Intent argument was found; a null Intent at the index also
        // yields null from findServiceInfo, leaving args untouched.
        ServiceInfo info = index < 0 ? null : findServiceInfo((Intent) args[index]);
        if (info != null) {
            // The stub is a nested class of ServiceStub, chosen by CompatFlags.getStubKey for this
            // process's stub process name, inside the host package.
            ComponentName stub = new ComponentName(context.getPackageName(),
                    ServiceStub.class.getName() + "$" + CompatFlags.getStubKey(DockerClient.getStubProcessName()));
            // The caller's argument array is changed in place, so the real call sees the stub
            // intent built by DockerIntent from the original intent, the resolved ServiceInfo and
            // the current vuid.
            args[index] = DockerIntent.buildServiceIntent(stub, (Intent) args[index], info, DockerClient.getVuid());
        }
        return info;
    }

    /**
     * Null when no activity resolves or when the package manager throws a RemoteException.
     */
    public static ActivityInfo findActivityInfo(int userId, Intent intent) {
        return queryActivityInfo(userId, intent);
    }

    /**
     * The last argument is handed on to queryProxyActivityInfo in its userId slot; the callers
     * here put a request code or -1 there.
     */
    public static ActivityInfo findProxyActivityInfo(ActivityInfo targetInfo, Intent targetIntent, IBinder service, int userId) {
        return queryProxyActivityInfo(targetInfo, targetIntent, service, userId);
    }

    public static IBinder getBinder(ActivityManagerHook2 activityManagerHook2) {
        return activityManagerHook2.binder;
    }

    public static void putTargetExtras(Context context, Intent intent) {
        buildTargetExtras(context, intent);
    }

    public static boolean tryHandleApkInstall(Context context, Intent intent, int userId) {
        return handleApkInstallIntent(context, intent, userId);
    }

    public static boolean isPluginPackage(String packageName) {
        return isPluginInstalled(packageName);
    }

    /**
     * Adds extras naming the target index (1), the process name as package name, and a label made
     * of the application label joined with the app_title string. The process name is looked up as
     * a package through the host's PackageManager; any failure, such as NameNotFoundException, is
     * swallowed, so the index extra stays set even when the package and label extras are never
     * added.
     */
    public static void buildTargetExtras(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            intent.putExtra("com.qihoo.msdocker.target.index", 1);
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(DockerClient.getProcessName(), 0);
            intent.putExtra("com.qihoo.msdocker.target.pkgname", DockerClient.getProcessName());
            CharSequence applicationLabel = packageManager.getApplicationLabel(applicationInfo);
            packageManager.getApplicationIcon(DockerClient.getProcessName());
            String title = context.getResources().getString(R.string.app_title);
            // The label extra is only written when the label lookup returned a value.
            if (applicationLabel != null) {
                intent.putExtra("com.qihoo.msdocker.target.label",
                        applicationLabel.toString() + "" + title + "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Scans from position 0 and stops at the first Intent; for example [caller, "pkg", intent,
     * type] gives 2. A null or empty array, or one with no Intent, gives -1.
     */
    public static int findIntentIndex(Object[] objects) {
        if (objects != null && objects.length > 0) {
            int index = 0;
            for (Object object : objects) {
                if (object != null && object instanceof Intent) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Null when the package manager throws a RemoteException; the userId passed in and the default
     * user id both go to resolveActivityInfo.
     */
    public static ActivityInfo queryActivityInfo(int userId, Intent intent) {
        try {
            return PluginPackageManager.getInstance().resolveActivityInfo(userId, intent, 0, DockerClient.getDefaultUserId());
        } catch (RemoteException e) {
            return null;
        }
    }

    /**
     * This check against the default user id decides whether a resolved target is rewritten to a
     * proxy or only has its URIs redirected.
     */
    public static boolean isPluginInstalled(String packageName) {
        return PluginPackageManager.getInstance().isPackageInstalled(packageName, DockerClient.getDefaultUserId());
    }

    /**
     * Recognises only VIEW or INSTALL_PACKAGE intents with the APK MIME type (compared ignoring
     * case) and a file: URI; content: and other schemes leave path null and yield false. The
     * package checked is DockerClient's process name, not one read from the APK.
     */
    public static boolean handleApkInstallIntent(Context context, Intent intent, int userId) {
        if (intent == null) {
            return false;
        }
        try {
            String action = intent.getAction();
            String type = intent.getType();
            if (("android.intent.action.VIEW".equals(action) || "android.intent.action.INSTALL_PACKAGE".equals(action))
                    && "application/vnd.android.package-archive".equalsIgnoreCase(type)) {
                Uri data = intent.getData();
                if (data != null) {
                    String scheme = data.getScheme();
                    String path = null;
                    if ("file".equals(scheme)) {
                        path = data.getPath();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        String packageName = DockerClient.getProcessName();
                        // The path is mapped through the native path replacement before it is put
                        // into the upgrade intent, so the receiver gets the mapped location.
                        String replacedPath = NativeHookFactory.nativeReplacePath(path);
                        if (!TextUtils.isEmpty(packageName)) {
                            int installState = PluginPackageManager.getInstance().getPackageInstallState(packageName, userId);
                            // Only an installed package whose install state equals 2 for this
                            // userId starts the internal upgrade activity; every other state
                            // leaves the intent to the normal start path.
                            if (PluginPackageManager.getInstance().isPackageInstalled(packageName, userId) && installState == 2) {
                                try {
                                    Intent upgradeIntent = new Intent();
                                    upgradeIntent.setAction("com.dralerio.droidplugin.action.internal_apk_upgrade");
                                    upgradeIntent.putExtra("pkg_name", packageName);
                                    upgradeIntent.putExtra("file_path", replacedPath);
                                    upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // FLAG_ACTIVITY_NEW_TASK is required because the context may
                                    // not be an Activity; a failure here is only logged, and true
                                    // is still returned, so the caller treats the intent as
                                    // consumed either way.
                                    context.startActivity(upgradeIntent);
                                } catch (Exception e) {
                                    Log.e(TAG16, "" + e);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the checks is logged and the intent is reported as not handled.
            Log.e(TAG16, StringHelper.concat("", e));
        }
        return false;
    }

    /**
     * shouldUpRecreateTask is answered with false: the result is set before returning true.
     */
    public static class ShouldUpRecreateTaskHook extends BaseHandle {
        public ShouldUpRecreateTaskHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(false);
            return true;
        }
    }

    /**
     * Returns null when targetIntent is null, when no proxy is found, or when any exception is
     * raised; targetInfo must be non-null whenever targetIntent is.
     */
    public static ActivityInfo queryProxyActivityInfo(ActivityInfo targetInfo, Intent targetIntent, IBinder token, int userId) {
        try {
            if (targetIntent != null) {
                // For a multiprocess activity, the caller's ActivityInfo is changed in place: its
                // processName becomes DockerClient's package name when that is not empty, and the
                // changed value later shows up in the target_info extra and in the type built from
                // info.processName.
                if ((targetInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) != 0) {
                    String processName = DockerClient.getPackageName();
                    if (!TextUtils.isEmpty(processName)) {
                        targetInfo.processName = processName;
                    }
                }
                ActivityInfo info = PluginPackageManager.getInstance().resolveProxyActivity(targetInfo, targetIntent, token, userId, DockerClient.getDefaultUserId());
                if (info != null) {
                    return info;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overrides nothing, so navigateUpTo gets MethodHook's default handling.
     */
    public static class NavigateUpToHook extends MethodHook {

        public NavigateUpToHook(Context hostContext) {
            super(hostContext);
        }

    }

    /**
     * Non-static inner class; every updateConfiguration call is answered with null by setting the
     * result and returning true.
     */
    public class UpdateConfigurationHook extends MethodHook {

        private UpdateConfigurationHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(null);
            return true;
        }

    }

    public static class SetPackageAskScreenCompatHook extends BaseHandle {

        public SetPackageAskScreenCompatHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // When the first argument is a String naming an installed clone package, it is
            // replaced by the host package name, so the screen-compat setting is made against the
            // host's package; any other value is left as is.
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                if (ActivityManagerHook2.isPluginPackage((String) args[0])) {
                    args[0] = context.getPackageName();
                }
            }

            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class GetPackageAskScreenCompatHook extends BaseHandle {

        public GetPackageAskScreenCompatHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                if (ActivityManagerHook2.isPluginPackage((String) args[0])) {
                    args[0] = context.getPackageName();
                }
            }

            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    /**
     * Same first-argument swap as SetPackageAskScreenCompatHook, with package name index 0 also
     * reported to IndexedHandle.
     */
    public static class SetPackageScreenCompatModeHook extends IndexedHandle {

        public SetPackageScreenCompatModeHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public int getPackageNameIndex() {
            return 0;
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                if (isPluginPackage((String) args[0])) {
                    args[0] = context.getPackageName();
                }
            }

            return super.beforeInvoke(proxy, method, args, hookResult);
        }


    }

    /**
     * Same first-argument swap as SetPackageScreenCompatModeHook, for the read side of the
     * screen-compat mode.
     */
    public static class GetPackageScreenCompatModeHook extends IndexedHandle {

        public GetPackageScreenCompatModeHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public int getPackageNameIndex() {
            return 0;
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                if (isPluginPackage((String) args[0])) {
                    args[0] = context.getPackageName();
                }
            }

            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    /**
     * Only logs, then falls to the default MethodHook handling.
     */
    public static class GetPackageForTokenHook extends MethodHook {

        public GetPackageForTokenHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "getPackageForToken");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    /**
     * Only logs, then falls to the default MethodHook handling.
     */
    public static class GetActivityClassForTokenHook extends MethodHook {

        public GetActivityClassForTokenHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {

            Log.i(getTag(), "getActivityClassForToken");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class GetTasksHook extends MethodHook {

        public GetTasksHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * A non-null task list is wrapped in RunningTaskList, passed through queryRunningTasks for
         * the default user, and the list that comes back replaces the returned value; a null
         * result is left as is.
         */
        @Override
        public void afterInvoke(Object proxy, Method method, Object[] args, Object result, HookResult hookResult) {
            Log.i(getTag(), "getTasks");
            if (result != null) {
                List tasks = (List) result;
                RunningTaskList taskList = new RunningTaskList(tasks);
                hookResult.setResult(PluginPackageManager.getInstance().queryRunningTasks(taskList, DockerClient.getDefaultUserId()).getRunningTasks());
            }
        }

    }

    /**
     * Only logs, then falls to BaseHandle's default handling.
     */
    public static class AddAppTaskHook extends BaseHandle {

        public AddAppTaskHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "addAppTask");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }


    /**
     * Logs and reports package name index 0 to IndexedHandle, which does the rest.
     */
    public static class GetAppTasksHook extends IndexedHandle {

        public GetAppTasksHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public int getPackageNameIndex() {
            return 0;
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "getAppTasks");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class GetCallingActivityHook extends MethodHook {

        public GetCallingActivityHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Only logs and returns true; the answer is formed in afterInvoke.
         */
        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            Log.i(getTag(), "getCallingActivity");
            return true;
        }

        @Override
        public void afterInvoke(Object proxy, Method method, Object[] args, Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // Under shared login, an answer can come from the extras on the current activity's
            // intent: both the calling package and calling activity extras must be present to
            // build the ComponentName; an exception here is printed and ignored.
            if (MSDocker.isShareLoginPayAcrossUserEnabled) {
                try {
                    Activity activity = PluginInstrumentation.getInstance().getCurrentActivity();
                    if (activity != null) {
                        Intent intent = activity.getIntent();
                        if (intent != null && intent.hasExtra("magic_docker_calling_package") && intent.hasExtra("magic_docker_calling_activity")) {
                            String packageName = intent.getStringExtra("magic_docker_calling_package");
                            String componentName = intent.getStringExtra("magic_docker_calling_activity");
                            result = new ComponentName(packageName, componentName);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no extras-based answer and a null result, PluginPackageManager resolves the
            // caller from the token in args[0]; a non-null result is kept.
            if (result == null) {
                result = PluginPackageManager.getInstance().getCallingComponent((IBinder) args[0], DockerClient.getDefaultUserId());
            }
            hookResult.setResult(result);
            super.afterInvoke(proxy, method, args, result, hookResult);
        }
    }

    public static class GetCallingPackageHook extends MethodHook {

        public GetCallingPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            Log.i(getTag(), "getCallingPackage");
            return true;
        }

        @Override
        public void afterInvoke(Object proxy, Method method, Object[] args, Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // Under shared login, the calling package extra on the current activity's intent, when
            // present, becomes the answer; an exception here is printed and ignored.
            if (MSDocker.isShareLoginPayAcrossUserEnabled) {
                try {
                    Activity activity = PluginInstrumentation.getInstance().getCurrentActivity();
                    if (activity != null) {
                        Intent intent = activity.getIntent();
                        if (intent != null && intent.hasExtra("magic_docker_calling_package")) {
                            String packageName = intent.getStringExtra("magic_docker_calling_package");
                            result = packageName;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            // A null result is filled from PluginPackageManager using the token in args[0] and the
            // default user id.
            if (result == null) {
                result = PluginPackageManager.getInstance().getCallingPackageName((IBinder) args[0], DockerClient.getDefaultUserId());
            }
            hookResult.setResult(result);
            super.afterInvoke(proxy, method, args, result, hookResult);
        }
    }

    public static class MoveActivityTaskToBackHook extends MethodHook {

        public MoveActivityTaskToBackHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // The token in args[0] is handed to ActivityTokenTracker before the call goes on; when
            // no tracker instance exists the step is skipped.
            ActivityTokenTracker tokenTracker = ActivityTokenTracker.getInstance();
            if (tokenTracker != null) {
                tokenTracker.handleToken(args[0]);
            }
            Log.i(getTag(), "moveActivityTaskToBack");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class FinishActivityHook extends MethodHook {

        public FinishActivityHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "finishActivity");
            // As in MoveActivityTaskToBackHook, the token in args[0] is handed to the tracker
            // first, when one exists.
            ActivityTokenTracker tokenTracker = ActivityTokenTracker.getInstance();
            if (tokenTracker != null) {
                tokenTracker.handleToken(args[0]);
            }
            return super.beforeInvoke(proxy, method, args, hookResult);
        }
    }

    public static class FinishActivityAffinityHook extends MethodHook {

        public FinishActivityAffinityHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "finishActivityAffinity");
            // PluginPackageManager first tries to finish the affinity for the token in args[0]; on
            // success the call is answered with true, otherwise it falls to the default handling.
            boolean success = PluginPackageManager.getInstance().finishAffinity((IBinder) args[0], DockerClient.getDefaultUserId());
            if (success) {
                hookResult.setResult(true);
                return true;
            }
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    /**
     * Only logs, then falls to the default MethodHook handling.
     */
    public static class StartActivityFromRecentsHook extends MethodHook {

        public StartActivityFromRecentsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivityFromRecents");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class StartNextMatchingActivityHook extends StartActivityBaseHook {

        public StartNextMatchingActivityHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Uses the lighter replaceIntentAt path instead of the base class's IntentChecker and
         * handleIntent steps; the boolean from replaceIntentAt is dropped and false is returned in
         * every case.
         */
        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            Log.i(getTag(), "startNextMatchingActivity");
            replaceIntentAt(args, getIntentIndex(args));
            return false;
        }

        @Override
        public int getPackageNameIndex() {
            return -1;
        }

    }

    public static class StartVoiceActivityHook extends StartActivityBaseHook {

        public StartVoiceActivityHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            Log.i(getTag(), "startVoiceActivity");
            // A String first argument naming a clone package is replaced by the host package name
            // before the intent is rewritten.
            if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String) {
                if (isPluginPackage((String) args[0])) {
                    args[0] = context.getPackageName();
                }
            }
            replaceIntentAt(args, getIntentIndex(args));
            return false;
        }

        @Override
        public int getPackageNameIndex() {
            return 0;
        }

    }

    public static class StartActivityIntentSenderHook extends MethodHook {

        public StartActivityIntentSenderHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        @TargetApi(18)
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // From Android 8 (O) on, every argument from the fill-in intent onward sits one
            // position later; for example on Android 11 the request code is read from args[7] and
            // the flags values from args[9], but on Android 7 from args[6] and args[8].
            int i = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                i = 1;
            }
            Log.i(getTag(), "startActivityIntentSender intentSender:" + args[1].toString() + " fillInIntent:" + args[2 + i] + " resultTo:" + (args[4 + i] != null ? args[4 + i].toString() : "null") + " requestCode:" + args[6 + i] + " flashsMask:" + args[7 + i] + " flagsValue:" + args[8 + i]);
            int requestCode = (Integer) args[6 + i];
            Intent fillInIntent = (Intent) args[2 + i];
            // A null fill-in intent is replaced by an empty one and put back into args, so the
            // info extra below reaches the system.
            if (fillInIntent == null) {
                fillInIntent = new Intent();
                args[2 + i] = fillInIntent;
            }
            // The bundle records the caller's request code, resultTo token (wrapped in
            // ParcelBinder so it can be parcelled), flags mask, flags values, this process's pid
            // and a copy of the fill-in intent.
            Bundle info = new Bundle();
            info.putInt("com.allerix.bridge.pending.calling.requestcode", requestCode);
            info.putParcelable("com.allerix.bridge.pending.calling.activity.token", new ParcelBinder((IBinder) args[4 + i]));
            info.putInt("com.allerix.bridge.pending.calling.flagsmask", (Integer) args[7 + i]);
            info.putInt("com.allerix.bridge.pending.calling.flagsvalues", (Integer) args[8 + i]);
            info.putInt("com.allerix.bridge.pending.calling.pid", android.os.Process.myPid());
            // The copy is taken before the info extra is added, so the stored fill-in intent does
            // not contain the bundle itself.
            info.putParcelable("com.allerix.bridge.pending.calling.fillinintent", (Intent) fillInIntent.clone());

            if (args.length > 9) {
                info.putBundle("com.allerix.bridge.pending.calling.options", (Bundle) args[9 + i]);
            }

            fillInIntent.putExtra("com.allerix.bridge.pending.calling.info", info);

            // A non-negative request code is replaced by -1 in the call itself; the original value
            // survives only inside the info bundle.
            if (requestCode >= 0) {
                args[6 + i] = -1;
            }
            // When bit 0x2000000 is set in the flags values, PluginPackageManager is told about
            // the started pending intent with the resultTo token and the default user id.
            if ((((Integer) args[8 + i]) & 0x2000000) != 0) {
                PluginPackageManager.getInstance().onPendingIntentStarted((IBinder) args[4 + i], DockerClient.getDefaultUserId());
            }
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object proxy, Method method, Object[] args, Object result, HookResult hookResult) {
            // A result of -6 is turned into 0; any other result, including null, is left as the
            // system returned it.
            if (result != null && ((Integer) result).intValue() == -6) {
                hookResult.setResult(0);
            }
        }
    }

    public static class StartActivityWithConfigHook extends StartActivityBaseHook {

        public StartActivityWithConfigHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Only logs, then takes the full StartActivityBaseHook path.
         */
        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivityWithConfig");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class StartActivityAndWaitHook extends StartActivityBaseHook {

        public StartActivityAndWaitHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Only logs, then takes the full StartActivityBaseHook path.
         */
        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivityAndWait");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class StartActivityAsCallerHook extends StartActivityBaseHook {

        public StartActivityAsCallerHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Only logs, then takes the full StartActivityBaseHook path.
         */
        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivityAsCaller");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class StartActivityAsUserHook extends StartActivityBaseHook {

        public StartActivityAsUserHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Only logs, then takes the full StartActivityBaseHook path.
         */
        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivityAsUser");
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

    }

    public static class StartActivitiesHook extends IndexedHandle {
        public StartActivitiesHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivities");
            // When args[1] is a String other than the host package name, it becomes the host
            // package name; when it is not a String at all, only a warning is logged.
            if (args != null && args.length > 1 && args[1] instanceof String) {
                if (args[1] == null) {
                    args[1] = context.getPackageName();
                } else {
                    if (TextUtils.equals((String) args[1], context.getPackageName())) {

                    } else {
                        args[1] = context.getPackageName();
                    }
                }
            } else {
                Log.w(getTag(), "hook startActivities,replace callingPackage fail");
            }

            // The Intent array is at position 2, or 3 from Android 11 (R) on, and the resultTo
            // token is two positions after it; for example on Android 11 the intents are args[3]
            // and the token args[5].
            int intentArrayIndex = 2;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                intentArrayIndex = 3;
            }
            if (args != null && args.length > intentArrayIndex && args[intentArrayIndex] != null && args[intentArrayIndex] instanceof Intent[]) {
                Intent[] intents = (Intent[]) args[intentArrayIndex];
                IBinder resultTo = (IBinder) args[intentArrayIndex + 2];
                // The array is edited in place: each intent whose target resolves into an
                // installed clone package is replaced by a proxy intent, and each other non-null
                // intent only has its URIs redirected for the default user.
                for (int i = 0; i < intents.length; i++) {
                    Intent rawIntent = intents[i];
                    Intent oldIntent = rawIntent;
                    ActivityInfo info = findActivityInfo(PluginCore.getCurrentUserId(), oldIntent);
                    if (info != null && isPluginPackage(info.packageName)) {
                        // Proxy selection gets the current user id, the original intent, the
                        // resultTo token and -1 in the request code position.
                        ActivityInfo dstInfo = PluginPackageManager.getInstance().selectProxyActivity(PluginCore.getCurrentUserId(), oldIntent, resultTo, -1, DockerClient.getDefaultUserId());
                        if (dstInfo != null) {
                            ComponentName component = new ComponentName(dstInfo.packageName, dstInfo.name);
                            Intent newIntent = new Intent();
                            newIntent.setComponent(component);
                            Intent intent2 = new Intent(oldIntent);
                            newIntent.putExtra("com.dralerio.droidplugin.OldIntent", intent2);
                            newIntent.putExtra("target_info", info);
                            newIntent.putExtra("target_vuid", PluginPackageManager.getInstance().getPackageVuid(info.packageName, -1, DockerClient.getDefaultUserId()));
                            putTargetExtras(context, newIntent);
                            newIntent.addFlags(dstInfo.launchMode);
                            // Setting a type built from the original's filter hash and the target
                            // process name, for example "12345/com.example:remote", means two
                            // proxy intents for different originals no longer compare equal under
                            // Intent.filterEquals, since type is part of that comparison.
                            newIntent.setType(intent2.filterHashCode() + "/" + info.processName);
                            rawIntent = newIntent;
                            intents[i] = rawIntent;
                        }
                    } else if (oldIntent != null) {
                        UriRedirector.redirectIntentUris(DockerClient.getDefaultUserId(), context, oldIntent);
                    }
                }

            } else {
                Log.w(getTag(), "hook startActivities,replace intents fail");
            }
            // The rewritten array and calling package are then handled by IndexedHandle with
            // package name index 1.
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

        @Override
        public int getPackageNameIndex() {
            return 1;
        }

    }

    public static class StartActivityBaseHook extends ProxyHandle {

        /**
         * Toggle used by checkLoginWelcome; it lives on this hook instance, so each registered
         * start method keeps its own value.
         */
        public boolean welcomeShown = false;

        public StartActivityBaseHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public int getPackageNameIndex() {
            return 1;
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(getTag(), "startActivity");
            int index = getIntentIndex(args);
            // From Android 11 (R) on, when args[8] is an Integer its lowest bit is cleared; for
            // example 5 becomes 4, while 4 is left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Object optPara = args[8];
                if (optPara instanceof Integer) {
                    int opt = (int) optPara;
                    if ((opt & 1) == 1) {
                        opt = (opt & ~1);
                        args[8] = opt;
                    }
                }
            }
            // The start is refused with result -1 only when shared login is off, args has at least
            // two entries, an Intent was found and IntentChecker rejects it; every other case goes
            // on.
            if (MSDocker.isShareLoginPayAcrossUserEnabled || args == null || args.length <= 1 || index < 0 || IntentChecker.isAllowed((Intent) args[index])) {
            } else {
                hookResult.setResult(-1);
                return true;
            }

            // Under shared login, an intent accepted by handleSharedIntent skips handleIntent and
            // goes straight to the default ProxyHandle handling.
            if (MSDocker.isShareLoginPayAcrossUserEnabled && handleSharedIntent(args, index)) {
                return super.beforeInvoke(proxy, method, args, hookResult);
            }

            // When handleIntent reports the intent as consumed (settings action, blocked welcome
            // screen, unsupported target, home intent, APK install), the call is answered with 0
            // instead of going on.
            boolean handled = handleIntent(args, index);
            if (handled) {
                hookResult.setResult(0);
                return true;
            }

            return super.beforeInvoke(proxy, method, args, hookResult);
        }

        /**
         * Reduced form of handleIntent for calls without a request code: it lacks the
         * overlay-permission fix, the settings rewrite helpers, putTargetExtras, the calling
         * package swap and the reflective extras step, and it takes the token from args[0] when
         * that is an IBinder. Returns true when the intent was consumed and false when the
         * (possibly replaced) intent should be sent.
         */
        public boolean replaceIntentAt(Object[] args, int index) {
            if (args != null && args.length > 1 && index >= 0) {
                Intent rawIntent = (Intent) args[index];
                Intent oldIntent = rawIntent;

                if (AppFilter.isSettingsAction(oldIntent)) {
                    return true;
                }

                // 微信欢迎界面拦截，只执行一次
                if(checkLoginWelcome(oldIntent)) {
                    return true;
                }

                if(isUnsupportedIntent(oldIntent)) {
                    return true;
                }

                // The token counts as resultTo only when found past position 0 and followed by a
                // String and then an Integer, the resultWho and requestCode layout; otherwise
                // resultTo stays null.
                int resultToPos = indexOfArg(args, IBinder.class, 1);
                IBinder resultTo = null;

                if (resultToPos > 0 && args[resultToPos + 1] != null && args[resultToPos + 1] instanceof String && args[resultToPos + 2] instanceof Integer) {
                    resultTo = (IBinder) args[resultToPos];
                }
                // The target package comes from the explicit component, falling back to the
                // intent's package; either may leave it empty.
                String pluginPackageName = null;
                ComponentName component = oldIntent.getComponent();

                if (component != null) {
                    pluginPackageName = component.getPackageName();
                }

                if (TextUtils.isEmpty(pluginPackageName)) {
                    pluginPackageName = oldIntent.getPackage();
                }
                // A MAIN intent with the HOME category that names no package, or names a clone
                // package, closes every registered activity and is consumed instead of reaching
                // the launcher.
                if ("android.intent.action.MAIN".equals(oldIntent.getAction())) {
                    if (oldIntent.getCategories() != null && oldIntent.getCategories().contains("android.intent.category.HOME")) {
                        if (TextUtils.isEmpty(pluginPackageName) || isPluginPackage(pluginPackageName)) {
                            ActivityRegistry.finishAll();
                            return true;
                        }
                    }
                }

                // Chooser intents have their URIs redirected and are replaced by the intent from
                // DockerIntent.attachCaller, which names ChooserActivity and the resultTo token;
                // the replacement is then sent.
                if (ChooserActivity.isChooserIntent(oldIntent)) {
                    UriRedirector.redirectIntentUris(
                            DockerClient.getDefaultUserId(), context, oldIntent);
                    Intent chooserIntent = DockerIntent.attachCaller(
                            oldIntent, ChooserActivity.class.getName(), resultTo);
                    args[index] = chooserIntent;
                    return false;
                }

                // External APK install/upgrade
                if (tryHandleApkInstall(context, oldIntent, 0)) {
                    return true;
                }

                // A view-media intent aimed explicitly at a package that is not a clone only has
                // its URIs redirected and is sent.
                if (ChooserActivity.isViewMediaIntent(oldIntent)
                        && !TextUtils.isEmpty(pluginPackageName)
                        && !isPluginPackage(pluginPackageName)) {
                    UriRedirector.redirectIntentUris(DockerClient.getDefaultUserId(), context, oldIntent);
                    return false;
                }

                // Image capture intents have their output URIs fixed and then continue through the
                // remaining checks.
                if (ChooserActivity.isImageCaptureIntent(oldIntent)) {
                    ChooserActivity.fixOutputUris(oldIntent);
                }

                // When routeSendIntent claims the intent it is written back to the same slot and
                // sent.
                if (ChooserActivity.routeSendIntent(
                        DockerClient.getDefaultUserId(), context, oldIntent)) {
                    args[index] = oldIntent;
                    return false;
                }

                // Pick-image intents are sent unchanged, without resolution against clone
                // packages.
                if (ChooserActivity.isPickImageUri(oldIntent)) {
                    return false;
                }

                ActivityInfo info = findActivityInfo(PluginCore.getCurrentUserId(), oldIntent);
                if (info != null && isPluginPackage(info.packageName)) {
                    // startNextMatchingActivity(callingActivity, intent, options) and startVoiceActivity
                    // carry no request code; only the former's first argument is the caller's token
                    ActivityInfo dstInfo = findProxyActivityInfo(info, oldIntent, args[0] instanceof IBinder ? (IBinder) args[0] : null, -1);
                    if (dstInfo != null) {
                        ComponentName component1 = new ComponentName(dstInfo.packageName, dstInfo.name);
                        Intent newIntent = new Intent();
                        newIntent.setComponent(component1);
                        newIntent.putExtra("com.dralerio.droidplugin.OldIntent", oldIntent);
                        newIntent.putExtra("target_info", info);
                        newIntent.putExtra("target_vuid", PluginPackageManager.getInstance().getPackageVuid(info.packageName, -1, DockerClient.getDefaultUserId()));
                        newIntent.addFlags(dstInfo.launchMode);
                        // The action is set to the target activity's class name, and the type to
                        // the original's filter hash plus the process name, as in
                        // StartActivitiesHook.
                        newIntent.setAction(info.name);
                        newIntent.setType(oldIntent.filterHashCode() + "/" + info.processName);
                        rawIntent = newIntent;

                        args[index] = rawIntent;
                    } else {
                        // No proxy was found, so the original intent stays in args and is sent
                        // unchanged.
                        Log.w(getTag(), "startActivity,replace selectProxyActivity fail");
                    }
                } else {
                    // Targets outside clone packages, including unresolved intents, only have
                    // their URIs redirected for the default user.
                    UriRedirector.redirectIntentUris(
                            DockerClient.getDefaultUserId(), context, oldIntent);
                }
            }

            return false;
        }

        public boolean handleIntent(Object[] args, int index) {

            // At least seven arguments are required because the request code is read from args[6]
            // or args[7] further down.
            if (index >= 0 && args != null && args.length > 6 && args.length > index) {
                Intent rawIntent = (Intent) args[index];
                Intent oldIntent = rawIntent;

                if (AppFilter.isSettingsAction(oldIntent)) {
                    return true;
                }

                // 微信欢迎界面拦截，只执行一次
                if(checkLoginWelcome(oldIntent)) {
                    return true;
                }

                if(isUnsupportedIntent(oldIntent)) {
                    return true;
                }

                int resultToPos = indexOfArg(args, IBinder.class, 1);
                IBinder resultTo = null;

                if (resultToPos > 0 && args[resultToPos + 1] != null && args[resultToPos + 1] instanceof String && args[resultToPos + 2] instanceof Integer) {
                    resultTo = (IBinder) args[resultToPos];
                }
                String pluginPackageName = null;
                ComponentName component = oldIntent.getComponent();

                if (component != null) {
                    pluginPackageName = component.getPackageName();
                }

                if (TextUtils.isEmpty(pluginPackageName)) {
                    pluginPackageName = oldIntent.getPackage();
                }

                if ("android.intent.action.MAIN".equals(oldIntent.getAction())) {
                    if (oldIntent.getCategories() != null && oldIntent.getCategories().contains("android.intent.category.HOME")) {
                        if (TextUtils.isEmpty(pluginPackageName) || isPluginPackage(pluginPackageName)) {
                            ActivityRegistry.finishAll();
                            return true;
                        }
                    }
                }
                // The overlay-permission settings screen for "package:" plus the clone's process
                // name is pointed at the host package instead, so settings open for the host.
                if (oldIntent.getAction() != null && oldIntent.getAction().equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                    if (oldIntent.getData() != null && oldIntent.getData().toString().equals("package:" + DockerClient.getProcessName())) {
                        oldIntent.setData(Uri.parse("package:" + context.getPackageName()));
                    }
                }

                if (ChooserActivity.isChooserIntent(oldIntent)) {
                    UriRedirector.redirectIntentUris(
                            DockerClient.getDefaultUserId(), context, oldIntent);
                    Intent chooserIntent = DockerIntent.attachCaller(
                            oldIntent, ChooserActivity.class.getName(), resultTo);
                    args[index] = chooserIntent;
                    return false;
                }

                // External APK install/upgrade
                if (tryHandleApkInstall(context, oldIntent, 0)) {
                    return true;
                }

                if (ChooserActivity.isViewMediaIntent(oldIntent)
                        && !TextUtils.isEmpty(pluginPackageName)
                        && !isPluginPackage(pluginPackageName)) {
                    UriRedirector.redirectIntentUris(DockerClient.getDefaultUserId(), context, oldIntent);
                    return false;
                }

                if (ChooserActivity.isImageCaptureIntent(oldIntent)) {
                    ChooserActivity.fixOutputUris(oldIntent);
                }

                if (ChooserActivity.routeSendIntent(
                        DockerClient.getDefaultUserId(), context, oldIntent)) {
                    args[index] = oldIntent;
                    return false;
                }

                if (ChooserActivity.isPickImageUri(oldIntent)) {
                    return false;
                }
                // Each settings rewrite helper gets the host and clone package names; the first
                // one that rewrites the intent ends the checks and the rewritten intent is sent,
                // so their order decides which one applies.
                if (ChooserActivity.rewriteAppDetailsIntent(
                        oldIntent, context.getPackageName(),
                        DockerClient.getProcessName())) {
                    return false;
                }
                if (ChooserActivity.rewriteChannelNotificationIntent(
                        oldIntent, context.getPackageName(),
                        DockerClient.getProcessName())) {
                    return false;
                }
                if (ChooserActivity.rewriteAllFilesAccessIntent(
                        oldIntent, context.getPackageName(),
                        DockerClient.getProcessName())) {
                    return false;
                }
                if (ChooserActivity.rewriteWriteSettingsIntent(
                        oldIntent, context.getPackageName(),
                        DockerClient.getProcessName())) {
                    return false;
                }
                if (ChooserActivity.rewriteUnknownSourcesIntent(
                        oldIntent, context.getPackageName(),
                        DockerClient.getProcessName())) {
                    return false;
                }
                if (ChooserActivity.rewriteBatteryOptimizationIntent(
                        oldIntent, context.getPackageName(),
                        DockerClient.getProcessName())) {
                    return false;
                }

                ActivityInfo info = findActivityInfo(PluginCore.getCurrentUserId(), oldIntent);
                if (info != null && isPluginPackage(info.packageName)) {
                    int requestCode;
                    int resultToIndex;
                    // From Android 11 (R) on, the request code is args[7] and the resultTo token
                    // args[5]; before, args[6] and args[4]. A null request code becomes -1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        requestCode = args[7] != null ? (Integer) args[7] : -1;
                        resultToIndex = 5;
                    } else {
                        requestCode = args[6] != null ? (Integer) args[6] : -1;
                        resultToIndex = 4;
                    }
                    // The request code goes in the last position of the proxy lookup, which
                    // queryProxyActivityInfo hands on to resolveProxyActivity.
                    ActivityInfo dstInfo = findProxyActivityInfo(info, oldIntent, (IBinder) args[resultToIndex], requestCode);
                    if (dstInfo != null) {
                        ComponentName component1 = new ComponentName(dstInfo.packageName, dstInfo.name);
                        Intent newIntent = new Intent();
                        Log.i(getTag(), "ZYActivity Replace %s/%s by %s/%s", info.packageName, info.name, component1.getPackageName(), component1.getShortClassName());
                        newIntent.setComponent(component1);

                        // A copy of the original goes into the extra, so later changes to the
                        // caller's intent do not reach the stored one.
                        Intent intent2 = new Intent(oldIntent);
                        newIntent.putExtra("com.dralerio.droidplugin.OldIntent", intent2);

                        // The target extras are added before the flags, action, target info, vuid
                        // and type, on the same proxy intent.
                        putTargetExtras(context, newIntent);

                        newIntent.addFlags(dstInfo.launchMode);
                        newIntent.setAction(info.name);
                        newIntent.putExtra("target_info", info);
                        newIntent.putExtra("target_vuid", PluginPackageManager.getInstance().getPackageVuid(info.packageName, -1, DockerClient.getDefaultUserId()));
                        newIntent.setType(intent2.filterHashCode() + "/" + info.processName);
                        if (newIntent.getExtras() != null) {
                            try {
                                Field mExtras = newIntent.getClass().getDeclaredField("mExtras");
                                mExtras.setAccessible(true);
                                Bundle bundle = (Bundle) mExtras.get(newIntent);
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                    Field flagField = bundle.getClass().getDeclaredField("");
                                    flagField.setAccessible(true);
                                    flagField.setBoolean(bundle, false);
                                }
                            } catch (Exception e) {
                            }

                        }

                        rawIntent = newIntent;
                        args[index] = rawIntent;

                        // Only when the proxy intent replaces the original is the calling package
                        // argument set to the host package name.
                        args[1] = context.getPackageName();
                    } else {
                        // No proxy was found: the original intent and calling package are sent
                        // unchanged.
                        Log.w(getTag(), "startActivity,replace selectProxyActivity fail");
                    }
                } else {
                    UriRedirector.redirectIntentUris(
                            DockerClient.getDefaultUserId(), context, oldIntent);
                }
            }
            return false;
        }

        /**
         * 连续两次启动微信欢迎界面时拦截第二次
         * @param intent 要启动的intent
         * @return true，拦截
         */
        private boolean checkLoginWelcome(Intent intent) {
            // The package comes from the intent, falling back to the component's package; the
            // class name comes only from an explicit component.
            String pkgName = intent.getPackage();
            ComponentName component = intent.getComponent();
            if (TextUtils.isEmpty(pkgName) && component != null) {
                pkgName = component.getPackageName();
            }

            if (!TextUtils.isEmpty(pkgName)) {
                String act = intent.getAction();
                String clazzName = null;
                if (component != null) {
                    clazzName = component.getClassName();
                }
                // Two starts in a row of the one activity this method compares against block the
                // second: the first sets the flag, the second clears it and returns true. For
                // example welcome, welcome, welcome lets the first and third through, while
                // welcome, other, welcome lets all three through.
                if (pkgName.equals("com.tencent.mm") && "com.tencent.mm.plugin.account.ui.WelcomeActivity".equals(clazzName)) {
                    if(welcomeShown) {
                        // already shown ,then block it
                        welcomeShown = false;
                        return true;
                    } else {
                        welcomeShown = true;
                    }
                } else {
                    // The host's app-lock action leaves the flag untouched, so an unlock attempt
                    // between two welcome starts does not reset it; any other named package clears
                    // it.
                    if (pkgName.equals(MSDocker.sHostPackageNamOfExternalInstallPlugin)
                            && (MSDocker.sHostPackageNamOfExternalInstallPlugin+".action.app_lock").equals(act)){
                        // 应用加锁流程可重复try解锁
                    } else {
                        welcomeShown = false;
                    }
                }
            } else {
                // An intent naming no package at all also clears the flag.
                welcomeShown = false;
            }

            return false;
        }

        /**
         * 目标组件类名与解码得到的类名相同时拦截
         * @param intent 当前的intent
         * @return true 拦截
         */
        public static boolean isUnsupportedIntent(Intent intent) {
            if(intent == null) {
                return false;
            }
            // Null intents and environments that RuntimeEnvChecker does not support are never
            // blocked; otherwise only an explicit component whose class name equals the
            // AesDecryptor result is blocked.
            if(! RuntimeEnvChecker.isSupported()) {
                return false;
            }
            ComponentName componentName  = intent.getComponent();
            if (componentName != null) {
                String className = componentName.getClassName();
                if (AesDecryptor.decrypt("").equals(className)) {
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * Non-static inner class, so it can reach the enclosing hook's binder through
     * ActivityManagerHook2.this.
     */
    public class AsBinderHook extends MethodHook {

        public AsBinderHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) {
            // asBinder is answered with the stored binder of the wrapped service by setting the
            // result and returning true.
            hookResult.setResult(getBinder(ActivityManagerHook2.this));
            return true;
        }
    }

    public static class SetTaskDescriptionHook extends MethodHook {
        private SetTaskDescriptionHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // Only a TaskDescription in args[1] is replaced; any other shape of arguments goes
            // straight to the default handling.
            if(args != null && args.length >= 2 && args[1] != null && args[1] instanceof ActivityManager.TaskDescription) {
                // With the hide flag set, the description is built from the host's own package
                // info, and a failure is logged while the original description is kept.
                if(MSDocker.isHideAppInfoInTaskDescription) {
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
                        ActivityManager.TaskDescription defaultTaskDescription = ApkAbiChecker.buildTaskDescription(context, packageInfo);
                        if(defaultTaskDescription != null) {
                            args[1] = defaultTaskDescription;
                        }
                    } catch (Exception e) {
                        Log.e(getTag(), StringHelper.concat("",e));
                    }

                } else {
                    // Otherwise it is built from the clone's package info for the default user; a
                    // null package info or a null description keeps the original.
                    PackageInfo packageInfo = PluginPackageManager.getInstance().getPackageInfo(DockerClient.getProcessName(), 0, DockerClient.getDefaultUserId());
                    if (packageInfo != null) {
                        ActivityManager.TaskDescription defaultTaskDescription = ApkAbiChecker.buildTaskDescription(context, packageInfo);
                        if(defaultTaskDescription != null) {
                            args[1] = defaultTaskDescription;
                        }
                    }
                }
            }

            return super.beforeInvoke(proxy, method, args, hookResult);
        }
    }

    /**
     * startService(caller, intent, resolvedType, requireForeground, callingPackage, ...): a clone's
     * own service is started through this process's stub service, and the clone is answered with
     * its service's name.
     */
    public static class StartServiceHook extends MethodHook.ArgIndexHook {
        public StartServiceHook(Context context) {
            // ArgIndexHook is given position 4, the callingPackage argument in the layout above.
            super(context, 4);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            ServiceInfo info = replaceServiceIntent(context, args, getIntentIndex(args));
            if (info != null) {
                // The clone's service component is kept in the hook result extra for afterInvoke.
                hookResult.setExtra(new ComponentName(info.packageName, info.name));
            }
            return super.beforeInvoke(proxy, method, args, hookResult);
        }

        @Override
        public void afterInvoke(Object proxy, Method method, Object[] args, Object result, HookResult hookResult) {
            // a refusal names no package of the host ("?", "!" or "!!") and is handed on as it is
            if (result instanceof ComponentName && context.getPackageName().equals(((ComponentName) result).getPackageName())
                    && hookResult.getExtra() != null) {
                hookResult.setResult(hookResult.getExtra());
            }
        }
    }

    /**
     * bindService, bindIsolatedService (API 29 to 33) and bindServiceInstance (..., intent,
     * resolvedType, connection, flags, [instance,] callingPackage, userId): a clone's own service
     * is bound through this process's stub service,
     * and the connection is wrapped so that it gets the clone's service and binder.
     */
    public static class BindServiceHook extends MethodHook.ArgIndexHook {
        public BindServiceHook(Context context) {
            // ArgIndexHook is given -2 here, unlike the fixed position StartServiceHook uses.
            super(context, -2);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            ServiceInfo info = replaceServiceIntent(context, args, getIntentIndex(args));
            // The connection is searched from position 0; it is wrapped only when the intent named
            // a clone service and a connection was found.
            int connection = indexOfArg(args, IServiceConnection.class, 0);
            if (info != null && connection >= 0) {
                args[connection] = PluginServiceManager.getInstance().wrapConnection((IServiceConnection) args[connection], info);
            }
            return super.beforeInvoke(proxy, method, args, hookResult);
        }
    }

    /**
     * unbindService(connection): a connection to a clone's service leaves the service (its
     * onUnbind, and its end when nothing else holds it), and the stub's binding is let go.
     */
    public static class UnbindServiceHook extends MethodHook {
        public UnbindServiceHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // removeConnection gives back the service and the connection to hand on; when it
            // returns null, the connection was not a clone binding and the call goes on unchanged.
            Pair<ServiceInfo, IServiceConnection> pair = PluginServiceManager.getInstance().removeConnection((IServiceConnection) args[0]);
            if (pair != null) {
                args[0] = pair.second;
                ComponentName component = new ComponentName(pair.first.packageName, pair.first.name);
                // The clone's service is unbound in this process with a bare intent naming its
                // component, before the system is asked to unbind the stub connection.
                PluginServiceManager.getInstance().unbindService(component, new Intent().setComponent(component));
            }
            return super.beforeInvoke(proxy, method, args, hookResult);
        }
    }

    /**
     * stopService(caller, intent, resolvedType, userId): a clone's own service is stopped in this
     * process (1 when it ran started).
     */
    public static class StopServiceHook extends MethodHook {
        public StopServiceHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            int index = getIntentIndex(args);
            // A missing Intent or one that names no clone service goes to the default handling.
            ServiceInfo info = index < 0 ? null : findServiceInfo((Intent) args[index]);
            if (info == null) {
                return super.beforeInvoke(proxy, method, args, hookResult);
            }
            // The clone's service is stopped with start id -1, and the call is answered with 1
            // when that stop succeeded, otherwise 0.
            hookResult.setResult(PluginServiceManager.getInstance().stopServiceWithId(new ComponentName(info.packageName, info.name), -1) ? 1 : 0);
            return true;
        }
    }

    /**
     * stopServiceToken(className, token, startId), a clone's service's stopSelf: its token is the
     * record that PluginServiceManager attached it with.
     */
    public static class StopServiceTokenHook extends MethodHook {
        public StopServiceTokenHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object proxy, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // Only a token that is a PluginServiceManager.ServiceRecord belongs to a clone's
            // service; any other token goes to the default handling.
            if (!(args[1] instanceof PluginServiceManager.ServiceRecord)) {
                return super.beforeInvoke(proxy, method, args, hookResult);
            }
            // The class name in args[0] and start id in args[2] decide the stop, and its boolean
            // is the answer.
            hookResult.setResult(PluginServiceManager.getInstance().stopServiceWithId((ComponentName) args[0], (Integer) args[2]));
            return true;
        }
    }
}
