package lanrovex;

/**
 * The activity manager service's binder interface before API 26.
 */
public class ActivityManagerNativeRef {
    public static final ReflectMethodWithArg<Object> getDefault = new ReflectMethodWithArg<>(find(), "getDefault");

    private static Class<?> find() {
        try {
            return Class.forName("android.app.ActivityManagerNative");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
