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
}
