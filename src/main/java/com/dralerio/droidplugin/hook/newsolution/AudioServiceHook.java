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
        hooks.put("adjustVolume", new MethodHook.ArgIndexHook(context, -1));
        hooks.put("adjustLocalOrRemoteStreamVolume", new MethodHook.ArgIndexHook(context, -1));
        int sdk = Build.VERSION.SDK_INT;
        hooks.put("adjustSuggestedStreamVolume", new MethodHook.ArgIndexHook(context, -2));
        hooks.put("adjustStreamVolume", new MethodHook.ArgIndexHook(context, -1));
        hooks.put("adjustMasterVolume", new MethodHook.ArgIndexHook(context, -1));
        hooks.put("setStreamVolume", new MethodHook.ArgIndexHook(context, -1));
        hooks.put("setMasterVolume", new MethodHook.ArgIndexHook(context, -1));
        sdk = Build.VERSION.SDK_INT;
        hooks.put("setMasterMute", new MethodHook.ArgIndexHook(context, 2));
        hooks.put("setMicrophoneMute", new MethodHook.ArgIndexHook(context, 1));
        sdk = Build.VERSION.SDK_INT;
        hooks.put("setMode", new MethodHook.ArgIndexHook(context, 2));
        sdk = Build.VERSION.SDK_INT;
        hooks.put("requestAudioFocus", new MethodHook.ArgIndexHook(context, 5));
        sdk = Build.VERSION.SDK_INT;
        hooks.put("disableSafeMediaVolume", new MethodHook.ArgIndexHook(context, 0));
        sdk = Build.VERSION.SDK_INT;
    }
}
