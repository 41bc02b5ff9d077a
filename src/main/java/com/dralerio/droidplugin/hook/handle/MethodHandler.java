package com.dralerio.droidplugin.hook.handle;

import android.content.Context;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;

/**
 * A handler that answers the call itself: the original is skipped, and afterInvoke sets the
 * answer, taken from the engine's own managers.
 */
public class MethodHandler extends MethodHook {

    public MethodHandler(Context context) {
        super(context);
    }

    @Override
    public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result)
            throws android.content.pm.PackageManager.NameNotFoundException, android.os.RemoteException, ClassNotFoundException {
        return true;
    }
}
