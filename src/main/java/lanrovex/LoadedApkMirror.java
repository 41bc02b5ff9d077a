package lanrovex;

import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.Map;

/**
 * The framework's LoadedApk (a package loaded in the process), reached by reflection.
 */
public class LoadedApkMirror {
    static final Class<?> Class = ActivityThreadRef.find("android.app.LoadedApk");
    public static final ReflectMethodWithArg<Application> makeApplication = new ReflectMethodWithArg<>(Class, "makeApplication", boolean.class, Instrumentation.class);
    public static final FieldAccessor<Map<Context, ?>> mReceivers = new FieldAccessor<>(Class, "mReceivers");

    /** What dispatches a dynamically registered receiver's broadcasts. */
    public static class ReceiverDispatcher {
        static final java.lang.Class<?> Class = ActivityThreadRef.find("android.app.LoadedApk$ReceiverDispatcher");
        public static final ReflectMethodWithArg<Object> getIIntentReceiver = new ReflectMethodWithArg<>(Class, "getIIntentReceiver");
        public static final FieldAccessor<BroadcastReceiver> mReceiver = new FieldAccessor<>(Class, "mReceiver");
    }

    /** What dispatches a bound service's connection to the caller's ServiceConnection. */
    public static class ServiceDispatcherMirror {
        static final java.lang.Class<?> Class = ActivityThreadRef.find("android.app.LoadedApk$ServiceDispatcher");
        public static final FieldAccessor<Context> mContext = new FieldAccessor<>(Class, "mContext");
        public static final FieldAccessor<android.content.ServiceConnection> mConnection = new FieldAccessor<>(Class, "mConnection");

        /** The binder that the system calls back: it holds its dispatcher weakly. */
        public static class InnerConnectionMirror {
            static final java.lang.Class<?> Class = ActivityThreadRef.find("android.app.LoadedApk$ServiceDispatcher$InnerConnection");
            public static final FieldAccessor<java.lang.ref.WeakReference<Object>> mDispatcher = new FieldAccessor<>(Class, "mDispatcher");
        }
    }
}
