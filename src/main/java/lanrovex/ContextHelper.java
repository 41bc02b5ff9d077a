package lanrovex;

import android.content.Context;

/**
 * The package names that a context made for a clone's component answers with.
 */
public class ContextHelper {
    static final FieldAccessor<String> mBasePackageName = new FieldAccessor<>(ContextImplHolder.Class, "mBasePackageName");
    /** The host's package, under which the process's calls to the system are made. */
    public static volatile String hostPackage;

    /** The context answers as the clone's package. */
    public static void attachPackage(Context contextImpl, String packageName) {
        mBasePackageName.set(contextImpl, packageName);
    }

    public static void setHostPackage(String packageName) {
        hostPackage = packageName;
    }
}
