/*
 * Creates and recognizes the framework's ParceledListSlice by reflection, caching the class after
 * the first lookup.
 */
package lanrovex;

import java.util.List;

public class ParceledListSliceClass {

    public static Class parceledListSliceClass;

    public static Class getParceledListSliceClass() throws ClassNotFoundException {
        if (parceledListSliceClass == null) {
            parceledListSliceClass = Class.forName("android.content.pm.ParceledListSlice");
        }
        return parceledListSliceClass;
    }

    /**
     * The framework's ParceledListSlice of the list, the form in which its binder interfaces hand
     * out a list.
     */
    public static Object createList(List<?> list) {
        // Any reflective failure, including a missing class or constructor, becomes an
        // IllegalStateException, so callers get either a slice or an unchecked error.
        try {
            return getParceledListSliceClass().getConstructor(List.class).newInstance(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no ParceledListSlice: " + e);
        }
    }

    /**
     * Both null and a missing class give false rather than an exception.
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
