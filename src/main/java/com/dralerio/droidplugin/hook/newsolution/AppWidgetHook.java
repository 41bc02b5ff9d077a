package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.helper.Log;

import app.core.StringHelper;

import java.lang.reflect.Method;

public final class AppWidgetHook extends BinderHook {
    public static final String TAG = AppWidgetHook.class.getSimpleName();
    public final IBinder binder;

    public AppWidgetHook(Context context, IInterface iInterface) {
        super(context, iInterface);
        binder = iInterface.asBinder();
    }

    public static IBinder getBinder(AppWidgetHook appWidgetHook) {
        return appWidgetHook.binder;
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void registerHooks() {
        hooks.put("asBinder", new AppWidgetAsBinderHandler(context));
        hooks.put("startListening", new MethodHook.ArgIndexHook(context, 1));
        hooks.put("allocateAppWidgetId", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("hasBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("setBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("bindAppWidgetIdIfAllowed", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("updateAppWidget", new UpdateAppWidgetHandler(context));
        hooks.put("getAppWidgetIds", new GetAppWidgetIdsHandler(context));
        int sdkInt = Build.VERSION.SDK_INT;
        hooks.put("stopListening", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("deleteAppWidgetId", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("deleteHost", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("getAppWidgetViews", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("getAppWidgetIdsForHost", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("createAppWidgetConfigIntentSender", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("updateAppWidgetIds", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("updateAppWidgetOptions", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("getAppWidgetOptions", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("partiallyUpdateAppWidgetIds", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("notifyAppWidgetViewDataChanged", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("getAppWidgetInfo", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("hasBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("setBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("bindAppWidgetId", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("bindRemoteViewsService", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("unbindRemoteViewsService", new MethodHook.ArgIndexHook(context, 0));
        hooks.put("updateAppWidgetProvider", new UpdateAppWidgetProviderHandler(context));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public class UpdateAppWidgetHandler extends MethodHook {

        public UpdateAppWidgetHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            Log.i(TAG, StringHelper.builder("this:").append(toString()).toString());
            result.setResult(null);
            return true;
        }

    }

    public static class UpdateAppWidgetProviderHandler extends MethodHook {

        public UpdateAppWidgetProviderHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            Log.i(TAG, StringHelper.builder("this:").append(toString()).toString());
            result.setResult(null);
            return true;
        }
    }

    public static class GetAppWidgetIdsHandler extends MethodHook {

        public GetAppWidgetIdsHandler(Context context) {
            super(context);
        }

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            Log.i(TAG, StringHelper.builder("this:").append(toString()).toString());
            result.setResult(new int[0]);
            return true;
        }
    }

    public final class AppWidgetAsBinderHandler extends MethodHook {
        public AppWidgetAsBinderHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(AppWidgetHook.getBinder(AppWidgetHook.this));
            return true;
        }
    }

}
