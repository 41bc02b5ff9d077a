package lanrovex;

import android.app.ActivityManager;

/**
 * The activity manager service's binder interface, from API 26 on.
 */
public class ActivityManagerRef {
    public static final ReflectMethodWithArg<Object> getService = new ReflectMethodWithArg<>(ActivityManager.class, "getService");
}
