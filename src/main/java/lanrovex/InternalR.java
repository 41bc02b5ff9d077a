package lanrovex;

/**
 * Resource ids of the framework's internal R that the stub selection reads a clone's window
 * theme with.
 */
public class InternalR {

    public static class styleable {
        public static Class<?> Class = ActivityThreadRef.find("com.android.internal.R$styleable");
        public static final FieldAccessor<int[]> Window = new FieldAccessor<>(Class, "Window");
        public static final FieldAccessor<Integer> Window_windowIsTranslucent = new FieldAccessor<>(Class, "Window_windowIsTranslucent");
        public static final FieldAccessor<Integer> Window_windowIsFloating = new FieldAccessor<>(Class, "Window_windowIsFloating");
        public static final FieldAccessor<Integer> Window_windowShowWallpaper = new FieldAccessor<>(Class, "Window_windowShowWallpaper");
    }
}
