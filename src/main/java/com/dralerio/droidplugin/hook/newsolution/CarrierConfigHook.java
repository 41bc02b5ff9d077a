/*
 * Registers interceptors on a wrapped carrier config service interface, keyed by method name in
 * the hooks map inherited from BinderHook. asBinder is answered with the binder taken from the
 * wrapped interface at construction. The config lookup method is chosen by SDK level:
 * getConfigForSubIdWithFeature from 30, getConfigForSubId below. That lookup is given
 * PersistableBundle.EMPTY as its result whenever the HookConfig singleton reports enabled.
 * Otherwise the hook returns false and sets no result. isEnabled returns true unconditionally.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.PersistableBundle;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.hook.MethodHook.ArgIndexHook;

import java.lang.reflect.Method;

/**
 * 代理运营商配置服务的 getConfigForSubId / getConfigForSubIdWithFeature
 */
public final class CarrierConfigHook extends BinderHook {
    public static final String TAG22 = CarrierConfigHook.class.getSimpleName();
    /**
     * Captured once in the constructor from the wrapped interface, and returned by AsBinderHook
     * for every asBinder call.
     */
    public final IBinder binder;

    public CarrierConfigHook(Context applicationContext, IInterface content) {
        super(applicationContext, content);
        this.binder = content.asBinder();
    }

    /**
     * Static accessor that the non-static AsBinderHook reaches through CarrierConfigHook.this.
     */
    public static IBinder getBinder(CarrierConfigHook hook){
       return hook.binder;
    }

    @Override
    public void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        // SDK 30 and up hook the feature variant, while SDK 29 hooks getConfigForSubId with the
        // ArgIndexHook-based hook at index 1. Levels 28 and below use SubIdConfigHook, which has
        // no argument-index step; on SDK 28, for example, the last branch is taken.
        if (Build.VERSION.SDK_INT >= 30) {
            hooks.put("getConfigForSubIdWithFeature", new SubIdFeatureConfigHook(context,1));
        }else if (Build.VERSION.SDK_INT == 29){
            hooks.put("getConfigForSubId", new SubIdFeatureConfigHook(context,1));
        }else{
            hooks.put("getConfigForSubId", new SubIdConfigHook(context));
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Inner class so it can read the enclosing hook's binder; it sets the result and returns true
     * without looking at the arguments.
     */
    public class AsBinderHook extends MethodHook{

        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(getBinder(CarrierConfigHook.this));
            return true;
        }
    }

    public static class SubIdConfigHook extends MethodHook{

        public SubIdConfigHook(Context context) {
            super(context);
        }

        @TargetApi(21)
        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // The base step's return value is discarded, so the outcome depends only on
            // HookConfig.
            super.beforeInvoke(receiver, method, args, hookResult);
            if (com.dralerio.droidplugin.pm.HookConfig.getInstance().isEnabled()) {
               // The shared empty bundle means callers find no carrier config keys at all.
               PersistableBundle persistableBundle = PersistableBundle.EMPTY;
               hookResult.setResult(persistableBundle);
               return true;
            }
            return false;
        }
    }

    /**
     * Used for both the SDK 29 and the SDK 30+ registrations, always with argsIndex 1 in this
     * file.
     */
    public static class SubIdFeatureConfigHook extends ArgIndexHook{
        public SubIdFeatureConfigHook(Context context, int argsIndex) {
            super(context, argsIndex);
        }

        @TargetApi(21)
        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
            // This follows the same rule as SubIdConfigHook, after the ArgIndexHook base
            // step runs with the index given at construction.
            super.beforeInvoke(receiver, method, args, hookResult);
            if (com.dralerio.droidplugin.pm.HookConfig.getInstance().isEnabled()) {
                PersistableBundle persistableBundle = PersistableBundle.EMPTY;
                hookResult.setResult(persistableBundle);
                return true;
            }
            return false;
        }
    }
}
