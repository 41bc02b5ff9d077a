package lanrovex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The framework's ActivityThread, reached by reflection.
 */
public class ActivityThreadRef {
    public static final Class<?> Class = find("android.app.ActivityThread");
    public static final ReflectMethodWithArg<Object> currentActivityThread = new ReflectMethodWithArg<>(Class, "currentActivityThread");
    public static final FieldAccessor<Object> mBoundApplication = new FieldAccessor<>(Class, "mBoundApplication");
    public static final FieldAccessor<Application> mInitialApplication = new FieldAccessor<>(Class, "mInitialApplication");
    public static final ReflectMethodWithArg<Object> getPackageInfoNoCheck = new ReflectMethodWithArg<>(Class, "getPackageInfoNoCheck",
            ApplicationInfo.class, find("android.content.res.CompatibilityInfo"));
    public static final FieldAccessor<Map<Object, Object>> mProviderMap = new FieldAccessor<>(Class, "mProviderMap");
    public static final FieldAccessor<Map<String, WeakReference<?>>> mPackages = new FieldAccessor<>(Class, "mPackages");

    /** The data the process was bound with. */
    public static class AppBindData {
        static final java.lang.Class<?> Class = find("android.app.ActivityThread$AppBindData");
        public static final FieldAccessor<String> processName = new FieldAccessor<>(Class, "processName");
        public static final FieldAccessor<Object> compatInfo = new FieldAccessor<>(Class, "compatInfo");
    }

    /** An entry of mProviderMap: the provider's interface and the holder it came in. */
    public static class ProviderClientRecordV26 {
        static final java.lang.Class<?> Class = find("android.app.ActivityThread$ProviderClientRecord");
        public static final FieldAccessor<android.os.IInterface> mProvider = new FieldAccessor<>(Class, "mProvider");
        public static final FieldAccessor<Object> mHolder = new FieldAccessor<>(Class, "mHolder");
    }

    /** The same record before API 26, whose holder was IActivityManager.ContentProviderHolder. */
    public static class ProviderClientRecord extends ProviderClientRecordV26 {
    }

    static java.lang.Class<?> find(String name) {
        try {
            return java.lang.Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
