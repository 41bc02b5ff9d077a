package com.dralerio.droidplugin.hook.newsolution;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.WorkSource;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;

public final class AlarmManagerHook extends BinderHook {
    public final IBinder binder;

    public AlarmManagerHook(Context context, IInterface iInterface) {
        super(context, iInterface);
        binder = iInterface.asBinder();
    }

    public static IBinder getBinder(AlarmManagerHook alarmManagerHook) {
        return alarmManagerHook.binder;
    }

    @Override
    public final void registerHooks() {
        hooks.put("asBinder", new AlarmAsBinderHandler(context));
        hooks.put("set", new SetAlarmHandler(context));
        hooks.put("setTime", new SetTimeHandler(context));
        hooks.put("setTimeZone", new SetTimeZoneHandler(context));
        if( Build.VERSION.SDK_INT >= 31) {
            hooks.put("canScheduleExactAlarms", new MethodHook.ArgIndexHook(context, 0));
            hooks.put("hasScheduleExactAlarm", new MethodHook.ArgIndexHook(context, 0));
        }
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    public final class SetAlarmHandler extends MethodHook {

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            // the alarm is set under the host package name
            if( args != null && args.length > 0 && (args[0] == null || args[0] instanceof String) ) {
                args[0] = context.getPackageName();
            }

            // the work source is not passed on
            int workSourceIndex = MethodHook.indexOfArg(args, WorkSource.class, 0);
            if(workSourceIndex >= 0 ) {
                args[workSourceIndex] = null;
            }

            return false;
        }

        private SetAlarmHandler(Context context) {
            super(context);
        }
    }

    // setting the time zone is swallowed
    public final class SetTimeZoneHandler extends MethodHook {

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(null);
            return true;
        }

        private SetTimeZoneHandler(Context context) {
            super(context);
        }
    }

    // setting the time is swallowed and reported as failed
    public final class SetTimeHandler extends MethodHook {

        @Override
        public boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            int sdkInt = Build.VERSION.SDK_INT;
            result.setResult(Boolean.FALSE);
            return true;
        }

        private SetTimeHandler(Context context) {
            super(context);
        }
    }

    public final class AlarmAsBinderHandler extends MethodHook {
        public AlarmAsBinderHandler(Context context) {
            super(context);
        }

        @Override
        public final boolean beforeInvoke(Object receiver, Method method, Object[] args, HookResult result) {
            result.setResult(AlarmManagerHook.getBinder(AlarmManagerHook.this));
            return true;
        }
    }

}
