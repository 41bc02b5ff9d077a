package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.BaseMethodHook;
import com.dralerio.droidplugin.hook.BaseMethodHook.HookResult;
import com.dralerio.droidplugin.hook.BaseMethodHook.MethodInterruptHooker;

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
        // From SDK 29 most calls go through MethodInterruptHooker. The number given is its
        // argsIndex, 0 or 1 by method, and the listener methods use 1. setPrimaryClip gets
        // PrimaryClipHook instead.
        if (Build.VERSION.SDK_INT>=29){
            methodHooks.put("setPrimaryClip", new PrimaryClipHook(context));
            methodHooks.put("clearPrimaryClip", new MethodInterruptHooker(context,0));//消除指定包名的copyed和paste的数据的
            methodHooks.put("getPrimaryClip", new MethodInterruptHooker(context,0));
            methodHooks.put("getPrimaryClipDescription", new MethodInterruptHooker(context,0));//android.content.ClipDescription.列出指定剪贴板上已经copyed的数据的标志和数据类型
            methodHooks.put("hasPrimaryClip", new MethodInterruptHooker(context,0));//是否有数据返回true 的
            methodHooks.put("addPrimaryClipChangedListener", new MethodInterruptHooker(context,1));
            methodHooks.put("removePrimaryClipChangedListener", new MethodInterruptHooker(context,1));
            methodHooks.put("hasClipboardText", new MethodInterruptHooker(context,0));

            // These three methods are registered only from SDK 31.
            if (Build.VERSION.SDK_INT>=31){
                methodHooks.put("getPrimaryClipSource", new MethodInterruptHooker(context,0));
                methodHooks.put("setUserPrimaryClip", new MethodInterruptHooker(context,1));
                methodHooks.put("setPrimaryClipAsPackage", new MethodInterruptHooker(context,1));
            }
        }else {
            // This sits in the pre-29 branch, so clearPrimaryClip is hooked here only on SDK 28.
            if (Build.VERSION.SDK_INT>=28){
                methodHooks.put("clearPrimaryClip", BaseMethodHook.createDefaultHooker(context));
            }
            // getPrimaryClip is the one pre-29 method given an interrupt hooker, with argsIndex
            // -1; the rest use the default hooker.
            methodHooks.put("getPrimaryClip", new MethodInterruptHooker(context,-1));
            int sdkInt = Build.VERSION.SDK_INT;
            methodHooks.put("setPrimaryClip", BaseMethodHook.createDefaultHooker(context));
            methodHooks.put("getPrimaryClipDescription", BaseMethodHook.createDefaultHooker(context));
            methodHooks.put("hasPrimaryClip", BaseMethodHook.createDefaultHooker(context));
            methodHooks.put("addPrimaryClipChangedListener", BaseMethodHook.createDefaultHooker(context));
            methodHooks.put("removePrimaryClipChangedListener", BaseMethodHook.createDefaultHooker(context));
            methodHooks.put("hasClipboardText", BaseMethodHook.createDefaultHooker(context));
        }
        // This is registered on every SDK level, after either branch has run.
        methodHooks.put("getUserPrimaryClip", new MethodInterruptHooker(context,0));
    }

    @Override
    public final boolean isEnadle() {
        return true;
    }

    public static class PrimaryClipHook extends BaseMethodHook{

        public PrimaryClipHook(Context context) {
            super(context);
        }

        // 把参数中的插件包名替换为宿主包名
        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException {
           // A null array or null elements are skipped. Only a String equal to the plugin process
           // name is replaced; other strings pass unchanged, and so does a name that only contains
           // it.
           if (args!=null){
               for (int i=0;i<args.length;i++){
                   if (args[i]!=null&&args[i] instanceof String){
                        String value=(String) args[i];
                        if (value.equals(com.dralerio.droidplugin.client.DockerClient.getProcessName())){
                            value=context.getPackageName();
                            // This writes back into the caller's args array, so super.beforeInvoke
                            // and the real call both see the host package name instead.
                            args[i]=value;
                        }
                   }
               }
           }
            return super.beforeInvoke(receiver, method, args, hookResult);
        }


        @Override
        public void afterInvoke(Object receiver, Method method, Object[] args, Object result, HookResult hookResult) throws PackageManager.NameNotFoundException, RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result, hookResult);
        }
    }
}
