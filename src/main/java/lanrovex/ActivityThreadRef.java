package lanrovex;

/**
 * The framework's ActivityThread, reached by reflection.
 */
public class ActivityThreadRef {
    public static final Class<?> Class = find();
    public static final ReflectMethodWithArg<Object> currentActivityThread = new ReflectMethodWithArg<>(Class, "currentActivityThread");

    private static Class<?> find() {
        try {
            return java.lang.Class.forName("android.app.ActivityThread");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
