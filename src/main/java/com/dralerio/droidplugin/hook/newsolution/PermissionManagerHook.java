/*
 * Wraps a permission-manager binder interface and keeps the IBinder of the original object so
 * asBinder can still return it. registerHooks routes asBinder to AsBinderHook and pairs every
 * other listed method name with an ArgIndexHook built with index 0 or 1, chosen per method.
 * isEnabled always returns true.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.ArgIndexHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;

import java.lang.reflect.Method;

public class PermissionManagerHook extends BinderHook {
    public static final String TAG = PermissionManagerHook.class.getSimpleName();
    /**
     * Taken from base in the constructor; being final, it stays the original object's binder for
     * the life of this hook.
     */
    public final IBinder binder;

    public PermissionManagerHook(Context context, IInterface base) {
        super(context, base);
        binder = base.asBinder();
    }

    @Override
    public void registerHooks() {
        hooks.put("asBinder", new AsBinderHook(context));
        // The index given to each ArgIndexHook differs by method: 1 for calls such as
        // checkPermission and getPermissionFlags, and 0 for the grant, revoke, whitelist and
        // session calls.
        hooks.put("getPermissionInfo", new ArgIndexHook(context, 1));
        hooks.put("getPermissionFlags", new ArgIndexHook(context, 1));
        hooks.put("updatePermissionFlags", new ArgIndexHook(context, 1));
        hooks.put("checkPermission", new ArgIndexHook(context, 1));
        hooks.put("checkDeviceIdentifierAccess", new ArgIndexHook(context, 0));
        hooks.put("getWhitelistedRestrictedPermissions", new ArgIndexHook(context, 0));
        hooks.put("addWhitelistedRestrictedPermission", new ArgIndexHook(context, 0));
        hooks.put("removeWhitelistedRestrictedPermission", new ArgIndexHook(context, 0));
        hooks.put("grantRuntimePermission", new ArgIndexHook(context, 0));
        hooks.put("revokeRuntimePermission", new ArgIndexHook(context, 0));
        hooks.put("setDefaultBrowser", new ArgIndexHook(context, 0));
        hooks.put("grantDefaultPermissionsToActiveLuiApp", new ArgIndexHook(context, 0));
        hooks.put("shouldShowRequestPermissionRationale", new ArgIndexHook(context, 1));
        hooks.put("isPermissionRevokedByPolicy", new ArgIndexHook(context, 1));
        hooks.put("startOneTimePermissionSession", new ArgIndexHook(context, 0));
        hooks.put("stopOneTimePermissionSession", new ArgIndexHook(context, 0));
        hooks.put("setAutoRevokeWhitelisted", new ArgIndexHook(context, 0));
        hooks.put("isAutoRevokeWhitelisted", new ArgIndexHook(context, 0));
    }

    /**
     * A static accessor that AsBinderHook calls with its outer instance.
     */
    public static IBinder getBinder(PermissionManagerHook permissionManagerHook) {
        return permissionManagerHook.binder;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * It is an inner class, not a static one, because it needs PermissionManagerHook.this to reach
     * the saved binder. Every asBinder call is answered with that binder.
     */
    public class AsBinderHook extends MethodHook {

        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        public final boolean invoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(getBinder(PermissionManagerHook.this));
            return true;
        }
    }
}
