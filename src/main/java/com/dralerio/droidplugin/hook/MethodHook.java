package com.dralerio.droidplugin.hook;

import android.content.AttributionSource;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The handler of one hooked method. For each call: beforeInvoke runs first, and when it returns
 * true the original method is skipped; afterInvoke runs either way. The caller gets the value that
 * a handler put into the call's HookResult, else the original's result (null when skipped). The
 * single-phase form invoke() is called by the default beforeInvoke: true means handled.
 */
public class MethodHook {
    public final Context context;

    public MethodHook(Context context) {
        this.context = context;
    }

    public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result)
            throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
        return invoke(receiver, method, args, result);
    }

    public boolean invoke(Object receiver, Method method, Object[] args, HookResult result)
            throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
        return false;
    }

    public void afterInvoke(Object receiver, Method method, Object[] args, Object invokeResult, HookResult result)
            throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
    }

    /**
     * Runs one call on target through this handler.
     */
    public Object handle(Object target, Method method, Object[] args) throws Throwable {
        HookResult result = new HookResult();
        boolean handled = beforeInvoke(target, method, args, result);
        Object invokeResult = null;
        if (!handled) {
            invokeResult = method.invoke(target, args);
        }
        afterInvoke(target, method, args, invokeResult, result);
        return result.hasResult ? result.result : invokeResult;
    }

    /**
     * The index of the first argument from start on that is an instance of type, or -1.
     */
    public static int indexOfArg(Object[] args, Class<?> type, int start) {
        if (args != null) {
            for (int i = start; i < args.length; i++) {
                if (type.isInstance(args[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * From API 31 the caller's identity comes as an AttributionSource: its package and uid become
     * the host's. Other values are left as they are.
     */
    public void fixPackageArg(Object arg) {
        if (Build.VERSION.SDK_INT < 31 || !(arg instanceof AttributionSource)) {
            return;
        }
        try {
            Field stateField = AttributionSource.class.getDeclaredField("mAttributionSourceState");
            stateField.setAccessible(true);
            Object state = stateField.get(arg);
            state.getClass().getField("packageName").set(state, context.getPackageName());
            state.getClass().getField("uid").setInt(state, android.os.Process.myUid());
        } catch (ReflectiveOperationException e) {
            com.dralerio.helper.Log.w("MethodHook", "fixPackageArg: %s", e);
        }
    }

    /**
     * The per-call answer of a handler, with extras that carry state from before to after.
     */
    public static class HookResult {
        Object result;
        boolean hasResult;
        private Object extra;

        public void setResult(Object result) {
            this.result = result;
            this.hasResult = true;
        }

        public Object getResult() {
            return result;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public Object getExtra() {
            return extra;
        }
    }

    /**
     * Puts the host's package name in place of the calling package at index (negative: counted
     * from the end) before the original runs.
     */
    public static class ArgIndexHook extends MethodHook {
        public final int index;

        public ArgIndexHook(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result)
                throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            if (args != null) {
                int position = index >= 0 ? index : index + args.length;
                if (position >= 0 && position < args.length) {
                    if (args[position] == null || args[position] instanceof String) {
                        args[position] = context.getPackageName();
                    } else {
                        fixPackageArg(args[position]);
                    }
                }
            }
            return super.beforeInvoke(receiver, method, args, result);
        }
    }
}
