package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.IInterface;

/**
 * Wraps a provider interface of the process's provider map in its hook.
 */
public class ProviderHookFactory {

    public static IInterface createProviderProxy(Context context, String authority, IInterface provider) {
        return new ContentProviderHook3(context, authority, provider).getProxy();
    }
}
