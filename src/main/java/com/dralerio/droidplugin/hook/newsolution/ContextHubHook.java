/*
 * Stubs two context hub calls so they never reach the wrapped service. registerHooks maps
 * registerCallback and getContextHubHandles to handlers that set a fixed result in HookResult and
 * return true.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

import com.dralerio.droidplugin.hook.MethodHook;

public class ContextHubHook extends BinderHook {
    public final String TAG = ContextHubHook.class.getSimpleName();
    public final IBinder binder;

    public ContextHubHook(Context hostContext, IInterface base) {
        super(hostContext, base);
        binder = base.asBinder();
    }

    @Override
    public void registerHooks() {
        hooks.put("registerCallback", new RegisterCallback(context));
        hooks.put("getContextHubHandles", new GetContextHubHandles(context));
    }


    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns an empty int array, so callers see zero handles rather than null.
     */
    public final class GetContextHubHandles extends MethodHook {

        public GetContextHubHandles(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(new int[0]);
            return true;
        }
    }

    /**
     * Returns 0 for every registration without storing the callback. No callback is ever invoked
     * from this class.
     */
    public final class RegisterCallback extends MethodHook {

        public RegisterCallback(Context hostContext) {
            super(hostContext);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args, HookResult hookResult) {
            hookResult.setResult(0);
            return true;
        }
    }
}
