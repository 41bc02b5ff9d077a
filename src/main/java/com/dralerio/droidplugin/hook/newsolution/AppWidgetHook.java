package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.helper.Log;

import app.core.IntentFactory;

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
        hookHandlers.put("asBinder", new AppWidgetAsBinderHandler(context));
        hookHandlers.put("startListening", new MethodHook.ArgIndexHook(context, 1));
        hookHandlers.put("allocateAppWidgetId", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("hasBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("setBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("bindAppWidgetIdIfAllowed", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("updateAppWidget", new UpdateAppWidgetHandler(context));
        hookHandlers.put("getAppWidgetIds", new GetAppWidgetIdsHandler(context));
        int sdkInt = Build.VERSION.SDK_INT;
        hookHandlers.put("stopListening", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("deleteAppWidgetId", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("deleteHost", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("getAppWidgetViews", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("getAppWidgetIdsForHost", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("createAppWidgetConfigIntentSender", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("updateAppWidgetIds", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("updateAppWidgetOptions", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("getAppWidgetOptions", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("partiallyUpdateAppWidgetIds", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("notifyAppWidgetViewDataChanged", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("getAppWidgetInfo", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("hasBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("setBindAppWidgetPermission", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("bindAppWidgetId", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("bindRemoteViewsService", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("unbindRemoteViewsService", new MethodHook.ArgIndexHook(context, 0));
        hookHandlers.put("updateAppWidgetProvider", new UpdateAppWidgetProviderHandler(context));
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
            Log.i(TAG, IntentFactory.builder("this:").append(toString()).toString());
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
            Log.i(TAG, IntentFactory.builder("this:").append(toString()).toString());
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
            Log.i(TAG, IntentFactory.builder("this:").append(toString()).toString());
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
