package com.dralerio.droidplugin.hook.handle;

import android.content.Context;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * A handler whose method takes the calling package at getPackageNameIndex(): the host's package
 * goes there before the original runs.
 */
public abstract class IndexedHandle extends MethodHook {

    public IndexedHandle(Context context) {
        super(context);
    }

    public abstract int getPackageNameIndex();

    @Override
    public boolean beforeInvoke(Object receiver, java.lang.reflect.Method method, Object[] args, HookResult result)
            throws android.content.pm.PackageManager.NameNotFoundException, android.os.RemoteException, ClassNotFoundException {
        int position = getPackageNameIndex();
        if (args != null && position >= 0 && position < args.length && args[position] instanceof String) {
            args[position] = context.getPackageName();
        }
        return super.beforeInvoke(receiver, method, args, result);
    }
}
