package lanrovex;

public class ParceledListSliceClass {

    public static Class parceledListSliceClass;

    public static Class getParceledListSliceClass() throws ClassNotFoundException {
        if (parceledListSliceClass == null) {
            parceledListSliceClass = Class.forName("android.content.pm.ParceledListSlice");
        }
        return parceledListSliceClass;
    }

    /**
     * A missing class or null gives false instead of an exception.
     */
    public static boolean isParceledListSlice(Object slice) {
        if (slice == null) {
            return false;
        }
        try {
            return getParceledListSliceClass().isInstance(slice);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
