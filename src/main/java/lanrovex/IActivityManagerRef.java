package lanrovex;

import android.content.Intent;
import android.os.IBinder;

/**
 * Calls of the activity manager service's hidden interface.
 */
public class IActivityManagerRef {
    public static final ReflectMethodWithArg<Boolean> finishActivity = new ReflectMethodWithArg<>(find(), "finishActivity",
            IBinder.class, int.class, Intent.class, int.class);

    private static Class<?> find() {
        try {
            return Class.forName("android.app.IActivityManager");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
