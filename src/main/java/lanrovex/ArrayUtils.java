/*
 * Static helpers for argument handling: turning null or empty Object and Class arrays into shared
 * empty constants, mapping arguments to their runtime classes, comparing arrays by length only,
 * and gathering every interface a class implements through its superclasses and super-interfaces.
 */
package lanrovex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

public class ArrayUtils {
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final Class<?>[] EMPTY_CLASSES = new Class<?>[0];

    public static int callCount;

    public static Object[] orEmptyObjects(Object[] args) {
        return args == null || args.length == 0 ? EMPTY_OBJECTS : args;
    }

    public static Class<?>[] orEmptyClasses(Class<?>[] types) {
        return types == null || types.length == 0 ? EMPTY_CLASSES : types;
    }

    /**
     * Null input gives null, not an empty array, and a null element maps to a null entry, e.g.
     * ("a", null) gives [String.class, null].
     */
    public static Class<?>[] typesOf(Object... objects) {
        if (objects == null) return null;
        else if (objects.length == 0) return EMPTY_CLASSES;
        Class<?>[] types = new Class<?>[objects.length];
        for (int i=0; i<objects.length; ++i) {
            types[i] = objects[i] == null ? null : objects[i].getClass();
        }
        return types;
    }

    /**
     * Recursion happens only for a newly added interface, so an interface reached twice is
     * expanded once.
     */
    public static void collectInterfaces(Class<?> type, HashSet<Class<?>> results) {
        for (Class<?> cls = type; cls != null; cls = cls.getSuperclass()) {
            for (Class<?> intrfc : cls.getInterfaces()) {
                if (results.add(intrfc)) {
                    collectInterfaces(intrfc, results);
                }
            }
        }
    }

    /**
     * Only lengths are compared, with null counting as empty: null vs [] is true, null vs [x] is
     * false, [a] vs [b] is true.
     */
    public static boolean arraysMatch(Object[] lhs, Object[] rhs) {
        return !(((lhs == null && rhs != null && rhs.length > 0) || (rhs == null && lhs != null && lhs.length > 0))
                || (lhs != null && rhs != null && lhs.length != rhs.length));
    }

    public static List<Class<?>> getAllInterfaces(Class<?> type) {
        if (type == null) {
            return null;
        }
        // A LinkedHashSet is passed where a HashSet is expected, so the returned list keeps
        // discovery order.
        LinkedHashSet<Class<?>> set = new LinkedHashSet<>();
        collectInterfaces(type, set);
        return new ArrayList<>(set);
    }
}
