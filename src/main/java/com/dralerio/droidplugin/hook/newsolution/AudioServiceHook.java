package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.Build;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

public final class AudioServiceHook extends BinderHook {

    public AudioServiceHook(Context context, IInterface iInterface) {
        super(context, iInterface);
    }

    @Override
    public boolean isEnabled() {
        int sdk = Build.VERSION.SDK_INT;
        return true;
    }

    @Override
    public void registerHooks() {
        hookHandlers.put("adjustVolume", new MethodHook.ArgIndexHook(context, -1));
        hookHandlers.put("adjustLocalOrRemoteStreamVolume", new MethodHook.ArgIndexHook(context, -1));
        int sdk = Build.VERSION.SDK_INT;
        hookHandlers.put("adjustSuggestedStreamVolume", new MethodHook.ArgIndexHook(context, -2));
        hookHandlers.put("adjustStreamVolume", new MethodHook.ArgIndexHook(context, -1));
        hookHandlers.put("adjustMasterVolume", new MethodHook.ArgIndexHook(context, -1));
        hookHandlers.put("setStreamVolume", new MethodHook.ArgIndexHook(context, -1));
        hookHandlers.put("setMasterVolume", new MethodHook.ArgIndexHook(context, -1));
        sdk = Build.VERSION.SDK_INT;
        hookHandlers.put("setMasterMute", new MethodHook.ArgIndexHook(context, 2));
        hookHandlers.put("setMicrophoneMute", new MethodHook.ArgIndexHook(context, 1));
        sdk = Build.VERSION.SDK_INT;
        hookHandlers.put("setMode", new MethodHook.ArgIndexHook(context, 2));
        sdk = Build.VERSION.SDK_INT;
        hookHandlers.put("requestAudioFocus", new MethodHook.ArgIndexHook(context, 5));
        sdk = Build.VERSION.SDK_INT;
        hookHandlers.put("disableSafeMediaVolume", new MethodHook.ArgIndexHook(context, 0));
        sdk = Build.VERSION.SDK_INT;
    }
}
