package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import lanrovex.HookInvocationHandler;

/**
 * A hook over one binder interface: the original service interface, the handlers that
 * registerHooks puts under the method names, and whether they run. Its proxy implements the
 * original's interfaces; a call goes to the method's handler when the hook is enabled and one is
 * registered, else to the original.
 */
public abstract class BinderHook extends HookInvocationHandler {
    protected final Map<String, MethodHook> hooks = new HashMap<>();
    private IInterface proxy;

    public BinderHook(Context context, IInterface original) {
        super(context);
        setTarget(original);
    }

    public abstract void registerHooks();

    public abstract boolean isEnabled();

    @Override
    public MethodHook getHook(Method method) {
        return hooks.get(method.getName());
    }

    public IInterface getOriginal() {
        return (IInterface) target;
    }

    /**
     * The interface that stands for the original: built, and the handlers registered, on the first
     * call.
     */
    public synchronized IInterface getProxy() {
        if (proxy == null) {
            registerHooks();
            Class<?> type = target.getClass();
            proxy = (IInterface) Proxy.newProxyInstance(type.getClassLoader(), lanrovex.ArrayUtils.getAllInterfaces(type).toArray(new Class[0]), this);
        }
        return proxy;
    }
}
