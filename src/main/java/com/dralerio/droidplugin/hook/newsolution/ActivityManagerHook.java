package com.dralerio.droidplugin.hook.newsolution;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.handle.PluginInstrumentation;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.utils.ApkAbiChecker;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.MSDocker;

import app.core.IntentFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActivityManagerHook extends BinderHook {
    public static final String TAG = ActivityManagerHook.class.getSimpleName();

    public ActivityManagerHook(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void registerHooks() {
        hooks.put("getCallingPackage", new GetCallingPackageHandler(context));
        hooks.put("getCallingActivity", new GetCallingActivityHandler(context));
        hooks.put("setTaskDescription", new SetTaskDescriptionHandler(context));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class SetTaskDescriptionHandler extends MethodHook {

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // args[0] is the task id, args[1] the task description that gets replaced
            if (args != null && args.length >= 2 ) {
                if (args[1] != null && args[1] instanceof ActivityManager.TaskDescription) {
                    if (MSDocker.isHideAppInfoInTaskDescription) {
                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            ActivityManager.TaskDescription taskDescription = ApkAbiChecker.buildTaskDescription(context, packageInfo);
                            if (taskDescription != null) {
                                args[1] = taskDescription;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, IntentFactory.concat("", e));
                        }
                    } else {
                        PackageInfo packageInfo = PluginPackageManager.getInstance().getPackageInfo(DockerClient.getProcessName(), 0, DockerClient.getDefaultUserId());
                        if (packageInfo != null) {
                            ActivityManager.TaskDescription taskDescription = ApkAbiChecker.buildTaskDescription(context, packageInfo);
                            if (taskDescription != null) {
                                args[1] = taskDescription;
                            }
                        }
                    }

                }
            }
            return super.beforeInvoke(receiver, method, args, result);
        }

        private SetTaskDescriptionHandler(Context context) {
            super(context);
        }
    }

    public static class GetCallingActivityHandler extends MethodHook {

        public GetCallingActivityHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            Log.i(TAG, "getCallingActivity3");
            return true;
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            if (MSDocker.isShareLoginPayAcrossUserEnabled) {
                // the caller recorded in the current activity's intent takes precedence
                try {
                    Activity currentActivity = PluginInstrumentation.getInstance().getCurrentActivity();
                    if (currentActivity != null) {
                        Intent intent = currentActivity.getIntent();
                        if (intent != null && intent.hasExtra("magic_docker_calling_package") && intent.hasExtra("magic_docker_calling_activity")) {
                            String magic_docker_callingPackage = intent.getStringExtra("magic_docker_calling_package");
                            String magic_docker_callingActivity = intent.getStringExtra("magic_docker_calling_activity");

                            invokeResult = new ComponentName(magic_docker_callingPackage, magic_docker_callingActivity);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (invokeResult == null) {
                invokeResult = PluginPackageManager.getInstance().getCallingComponent((IBinder) args[0], DockerClient.getDefaultUserId());
            }
            result.setResult(invokeResult);
            super.afterInvoke(receiver, method, args, invokeResult, result);
        }
    }

    public static class GetCallingPackageHandler extends MethodHook {

        public GetCallingPackageHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            Log.i(TAG, "getCallingPackage3");
            return true;
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            if (MSDocker.isShareLoginPayAcrossUserEnabled) {
                // the caller recorded in the current activity's intent takes precedence
                try {
                    Activity currentActivity = PluginInstrumentation.getInstance().getCurrentActivity();
                    if (currentActivity != null) {
                        Intent intent = currentActivity.getIntent();
                        if (intent != null && intent.hasExtra("magic_docker_calling_package")) {
                            String magic_docker_callingPackage = intent.getStringExtra("magic_docker_calling_package");

                            invokeResult = magic_docker_callingPackage;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if( invokeResult == null ) {
                invokeResult = PluginPackageManager.getInstance().getCallingPackageName((IBinder) args[0], DockerClient.getDefaultUserId());
            }
            result.setResult(invokeResult);
            super.afterInvoke(receiver, method, args, invokeResult, result);
        }
    }
}
