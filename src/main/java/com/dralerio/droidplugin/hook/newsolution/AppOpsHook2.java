package com.dralerio.droidplugin.hook.newsolution;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.handle.BaseHandle;
import com.dralerio.helper.Log;

import app.core.StringHelper;

import lanrovex.MultiDeviceSupport;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AppOpsHook2 extends BinderHook {
    public static final String TAG = AppOpsHook2.class.getSimpleName();
    public final IBinder binder;

    public AppOpsHook2(Context hostContext, IInterface origInterface) {
        super(hostContext, origInterface);
        binder = origInterface.asBinder();
    }

    public static IBinder getBinder(AppOpsHook2 appOpsHook2) {
        return appOpsHook2.binder;
    }

    @Override
    public void registerHooks() {
        this.hooks.put("asBinder", new AppOpsAsBinderHandler(this.context));
        this.hooks.put("checkOperation", new OpModeHandler(this.context, 1, 0));
        this.hooks.put("noteOperation", new OpModeHandler(this.context, 1, 0));

        this.hooks.put("getOpsForPackage", new OpModeHandler(this.context, 0, -1));

        this.hooks.put("setMode", new OpModeHandler(this.context, 1, -1));
        this.hooks.put("startWatchingMode", new StartWatchingModeHandler(this.context));
        int version = Build.VERSION.SDK_INT;
        this.hooks.put("startOperation", new OpModeHandler(this.context, 2, 1));
        this.hooks.put("finishOperation", new OpModeHandler(this.context, 2, 1));

        this.hooks.put("checkPackage", new OpModeHandler(this.context, 0, -1));

        this.hooks.put("checkAudioOperation", new OpModeHandler(this.context, 2, 0));
        this.hooks.put("noteProxyOperation", new NoteProxyOperationHandler(this.context));

        if (Build.VERSION.SDK_INT >= 27) { this.hooks.put("isOperationActive", new OperationActiveHandler(this.context)); }
        if (Build.VERSION.SDK_INT >= 28) {
            this.hooks.put("startWatchingModeWithFlags", new IndexedPackageArgHandler(this.context, 1));
            if (Build.VERSION.SDK_INT >= 29) {
                this.hooks.put("getHistoricalOps", new IndexedPackageArgHandler(this.context, 1));
                this.hooks.put("getHistoricalOpsFromDiskRaw", new IndexedPackageArgHandler(this.context, 1));
                this.hooks.put("checkOperationRaw", new OpModeHandler(this.context, 1, -1));
                if (Build.VERSION.SDK_INT >= 30) {
                    this.hooks.put("reportRuntimeAppOpAccessMessageAndGetConfig", new BaseHandle(this.context));
                    if (Build.VERSION.SDK_INT >= 31) {
                        this.hooks.put("resetPackageOpsNoHistory", new MethodHook.ArgIndexHook(this.context, 0));
                        this.hooks.put("finishProxyOperation", new PackageArgHandler(this.context, 1));
                        this.hooks.put("startProxyOperation", new PackageArgHandler(this.context, 1));
                    }
                }
            }
        }
    }

    // reads a static int field by reflection, falling back to the default value
    public static int getIntConstant(Class clazz, String fieldName, int defaultValue) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.getInt((Object)null);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class PackageArgHandler extends MethodHook {

        public final int index;

        public PackageArgHandler(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null) {
                // a negative index counts from the end of the arguments
                int position = this.index >= 0 ? this.index : this.index + args.length;
                if (Build.VERSION.SDK_INT >= 31) {
                    if (position >= 0 && position < args.length) {
                        fixPackageArg(args[position]);
                    }
                } else {
                    if (position >= 0 && position < args.length && (args[position] == null || args[position] instanceof String)) {
                        args[position] = this.context.getPackageName();
                    }
                }
            }

            return super.beforeInvoke(receiver, method, args, result);
        }
    }

    public class IndexedPackageArgHandler extends MethodHook {
        public final int index;

        public IndexedPackageArgHandler(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(TAG, StringHelper.concatTo(StringHelper.builder("method.name:"), method));
            if (context.getApplicationInfo().targetSdkVersion < 23) {
                return true;
            } else {
                if (args != null && args.length > this.index && args[this.index] != null && args[this.index] instanceof String) {
                    args[this.index] = context.getPackageName();
                }
                return super.beforeInvoke(receiver, method, args, result);
            }
        }

    }

    public class OperationActiveHandler extends MethodHook {

        public OperationActiveHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(TAG, StringHelper.concatTo(StringHelper.builder("method.name:"), method));
            if (context.getApplicationInfo().targetSdkVersion < 23) {
                result.setResult(Boolean.TRUE);
                return true;
            }

            if (args != null && args.length > 2 && args[2] != null && args[2] instanceof String) {
                args[2] = context.getPackageName();
            }
            return super.beforeInvoke(receiver, method, args, result);
        }

    }

    public class NoteProxyOperationHandler extends BaseHandle {

        public NoteProxyOperationHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(TAG, StringHelper.concatTo(StringHelper.builder("method.name:"), method));
            if ( context.getApplicationInfo().targetSdkVersion < 23 ) {
                result.setResult(Integer.valueOf(0));
                return true;
            }

            if (Build.VERSION.SDK_INT >= 31) {
                if (1 < args.length && args[1] != null) {
                    fixPackageArg(args[1]);
                }
            } else {
                if (args != null && args.length > 4 && args[4] != null && args[4] instanceof String) {
                    args[4] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, result);
        }
    }

    public class StartWatchingModeHandler extends BaseHandle {

        public StartWatchingModeHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if ( context.getApplicationInfo().targetSdkVersion < 23 ) {
                result.setResult(Integer.valueOf(1));
                return true;
            }

            if (args != null && args.length > 1 && args[1] != null && args[1] instanceof String) {
                args[1] = context.getPackageName();
            }
            return super.beforeInvoke(receiver, method, args, result);
        }
    }

    public class OpModeHandler extends BaseHandle {

        public final int index;
        public final int opIndex;

        public OpModeHandler(Context context, int packageArgIndex, int opArgIndex) {
            super(context);
            this.index = packageArgIndex;   // index of the uid argument, the package name follows it
            this.opIndex = opArgIndex;      // index of the op argument, negative if there is none
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            Log.i(TAG, StringHelper.concatTo(StringHelper.builder("opsHookHandler-method.name:"), method));
            if (args != null && args.length > this.index + 1 && args[this.index] instanceof Integer && args[this.index + 1] instanceof String) {
                String packageName = (String) args[this.index + 1];
                if ( context.getApplicationInfo().targetSdkVersion < 23 ) {
                    args[this.index] = DockerClient.hostUid;
                    args[this.index + 1] = context.getPackageName();

                    boolean uninstall = !MultiDeviceSupport.restrictedPackages.contains(DockerClient.getProcessName());
                    boolean installed = MultiDeviceSupport.restrictedPackages.contains(packageName);

                    if( uninstall && installed ) {
                        result.setResult(2);
                        return true;
                    }

                    int sdkInt = Build.VERSION.SDK_INT;
                    // the system alert window op goes on to the real service, every other op is allowed
                    if (this.opIndex >= 0 && args[this.opIndex] instanceof Integer
                            && getIntConstant(AppOpsManager.class, "OP_SYSTEM_ALERT_WINDOW", -1) == ((Integer) args[this.opIndex]).intValue()) {
                        return super.beforeInvoke(receiver, method, args, result);
                    }
                    result.setResult(0);
                    return true;
                } else {
                    args[this.index + 1] = context.getPackageName();
                }
            }
            return super.beforeInvoke(receiver, method, args, result);
        }

        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult, HookResult result) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, invokeResult, result);
        }
    }

    public final class AppOpsAsBinderHandler extends MethodHook {
        public AppOpsAsBinderHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(AppOpsHook2.getBinder(AppOpsHook2.this));
            return true;
        }
    }

}
