package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * A hook over a provider interface that the process got from the system: the calling package
 * that the clone's calls carry (its AttributionSource or package name, the first argument) is the
 * host's, so that the provider answers the call.
 */
public class ContentProviderHook extends BinderHook {
    public final String authority;

    public ContentProviderHook(Context context, String authority, IInterface provider) {
        super(context, provider);
        this.authority = authority;
    }

    @Override
    public void registerHooks() {
        for (String name : new String[]{"query", "getType", "insert", "bulkInsert", "applyBatch", "delete", "update", "openFile",
                "openAssetFile", "openTypedAssetFile", "call", "checkUriPermission", "canonicalize", "uncanonicalize", "refresh"}) {
            hooks.put(name, new PackageNameHook(context));
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class PackageNameHook extends MethodHook.ArgIndexHook {
        public PackageNameHook(Context context) {
            super(context, 0);
        }
    }
}
