/*
 * Intercepts connectivity service calls by method name. isTetheringSupported and
 * checkMobileProvisioning always get fixed answers, false and -1, without reaching the real
 * service and without consulting HookConfig. From SDK 30, several network request, listen and
 * capability methods get an ArgIndexHook with a per-method argument index. Some of those indices
 * differ between SDK 30 and 31+. isEnabled always returns true.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.hook.MethodHook.ArgIndexHook;

import java.lang.reflect.Method;

/**
 * hook 网络连接相关
 */
public class ConnectivityHook extends BinderHook {
    public final IBinder binder;
    public static final String TAG23 = ConnectivityHook.class.getSimpleName();

    public ConnectivityHook(Context applicationContext, IInterface content) {
        super(applicationContext, content);
        this.binder = content.asBinder();
    }

    @Override
    public void registerHooks() {
        // Both fixed-answer hooks set their result and return true for every call, whatever the
        // arguments.
        hooks.put("isTetheringSupported", new ReturnFalseHook(context));//返回false
        hooks.put("checkMobileProvisioning", new ReturnMinusOneHook(context));
        if (Build.VERSION.SDK_INT>=30){
            hooks.put("getDefaultNetworkCapabilitiesForUser", new ArgIndexHook(context,1));
            hooks.put("getNetworkCapabilities", new ArgIndexHook(context,1));
            hooks.put("pendingRequestForNetwork", new ArgIndexHook(context,2));
            hooks.put("pendingListenForNetwork", new ArgIndexHook(context,2));
            hooks.put("registerConnectivityDiagnosticsCallback", new ArgIndexHook(context,2));
        }
        // requestNetwork and listenForNetwork move to indices 8 and 4 on 31+, from 5 and 3 on 30.
        // Below 30, none of the ArgIndexHook entries are registered.
        if (Build.VERSION.SDK_INT>=31){
            hooks.put("requestRouteToHostAddress", new ArgIndexHook(context,2));
            hooks.put("requestNetwork", new ArgIndexHook(context,8));
            hooks.put("listenForNetwork", new ArgIndexHook(context,4));
        }else if(Build.VERSION.SDK_INT==30){
            hooks.put("requestNetwork", new ArgIndexHook(context,5));
            hooks.put("listenForNetwork", new ArgIndexHook(context,3));
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Non-static inner class with a private constructor, so it is only built inside
     * ConnectivityHook; the result is a boxed Boolean false.
     */
    public class ReturnFalseHook extends MethodHook{

        private ReturnFalseHook(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(false);
            return true;
        }
    }

    /**
     * Same pattern as ReturnFalseHook, but the result is a boxed Integer -1.
     */
    public class ReturnMinusOneHook extends MethodHook{

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(-1);
            return true;
        }

        private ReturnMinusOneHook(Context context) {
            super(context);
        }


    }
}
