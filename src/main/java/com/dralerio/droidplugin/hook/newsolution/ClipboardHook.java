/*
 * Intercepts clipboard service calls by method name, choosing a hook per SDK level. From 29, most
 * methods get an ArgIndexHook with a fixed argument index. setPrimaryClip instead gets
 * PrimaryClipHook, which rewrites matching String arguments to the host package name before the
 * base MethodHook step runs. Below 29, methods get a plain MethodHook, except getPrimaryClip,
 * which gets an ArgIndexHook with index -1. getUserPrimaryClip is registered on every level, and
 * isEnabled always returns true.
 */
package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.HookResult;
import com.dralerio.droidplugin.hook.MethodHook.ArgIndexHook;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 代理剪贴板服务
 */
public final class ClipboardHook extends BinderHook {

    public ClipboardHook(Context applicationContext, IInterface content) {
        super(applicationContext, content);
    }

    @Override
    public final void registerHooks() {
        // From SDK 29 most calls go through ArgIndexHook. The number given is its
        // argsIndex, 0 or 1 by method, and the listener methods use 1. setPrimaryClip gets
        // PrimaryClipHook instead.
        if (Build.VERSION.SDK_INT>=29){
            hooks.put("setPrimaryClip", new PrimaryClipHook(context));
            hooks.put("clearPrimaryClip", new ArgIndexHook(context,0));//消除指定包名的copyed和paste的数据的
            hooks.put("getPrimaryClip", new ArgIndexHook(context,0));
            hooks.put("getPrimaryClipDescription", new ArgIndexHook(context,0));//android.content.ClipDescription.列出指定剪贴板上已经copyed的数据的标志和数据类型
            hooks.put("hasPrimaryClip", new ArgIndexHook(context,0));//是否有数据返回true 的
            hooks.put("addPrimaryClipChangedListener", new ArgIndexHook(context,1));
            hooks.put("removePrimaryClipChangedListener", new ArgIndexHook(context,1));
            hooks.put("hasClipboardText", new ArgIndexHook(context,0));

            // From 31, three more methods are added. getPrimaryClipSource takes index 0, while
            // setUserPrimaryClip and setPrimaryClipAsPackage take index 1.
            if (Build.VERSION.SDK_INT>=31){
                hooks.put("getPrimaryClipSource", new ArgIndexHook(context,0));
                hooks.put("setUserPrimaryClip", new ArgIndexHook(context,1));
                hooks.put("setPrimaryClipAsPackage", new ArgIndexHook(context,1));
            }
        }else {
            // clearPrimaryClip is only put for SDK 28 here, so on 27 and below no hook is
            // registered under that name.
            if (Build.VERSION.SDK_INT>=28){
                hooks.put("clearPrimaryClip", new MethodHook(context));
            }
            // getPrimaryClip is the only pre-29 entry built as an ArgIndexHook, and it is given
            // argsIndex -1.
            hooks.put("getPrimaryClip", new ArgIndexHook(context,-1));
            int sdkInt = Build.VERSION.SDK_INT;
            hooks.put("setPrimaryClip", new MethodHook(context));
            hooks.put("getPrimaryClipDescription", new MethodHook(context));
            hooks.put("hasPrimaryClip", new MethodHook(context));
            hooks.put("addPrimaryClipChangedListener", new MethodHook(context));
            hooks.put("removePrimaryClipChangedListener", new MethodHook(context));
            hooks.put("hasClipboardText", new MethodHook(context));
        }
        // Placed outside both branches so it is registered on every SDK level; no key above uses
        // this name, so nothing is overwritten.
        hooks.put("getUserPrimaryClip", new ArgIndexHook(context,0));
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * Hook for setPrimaryClip on SDK 29 and up that swaps the process name for the host package
     * name among the arguments.
     */
    public static class PrimaryClipHook extends MethodHook{

        public PrimaryClipHook(Context context) {
            super(context);
        }

        // 把参数中的插件包名替换为宿主包名
        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
           // A null args array is passed straight to the base step. Otherwise each slot is checked
           // in order and replaced in place, so the same array reaches the real call; for example
           // {clip, processName, 0} becomes {clip, hostPackage, 0}.
           if (args!=null){
               for (int i=0;i<args.length;i++){
                   if (args[i]!=null&&args[i] instanceof String){
                        String value=(String) args[i];
                        // Only strings exactly equal to DockerClient.getProcessName() are
                        // replaced, using context.getPackageName(); all other strings and
                        // non-String values pass through unchanged.
                        if (value.equals(com.dralerio.droidplugin.client.DockerClient.getProcessName())){
                            value=context.getPackageName();
                            args[i]=value;
                        }
                   }
               }
           }
            // Runs after the rewrite so the base step sees the replaced values; its return value
            // becomes this hook's result.
            return super.beforeInvoke(receiver, method, args, hookResult);
        }


        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // Adds nothing beyond the base after-step.
            super.afterInvoke(receiver, method, args, result, hookResult);
        }
    }
}
