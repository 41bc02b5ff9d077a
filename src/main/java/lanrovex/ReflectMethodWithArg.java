package lanrovex;

import java.lang.reflect.Method;

/**
 * A method of a framework class reached by reflection, by name and parameter types; the method
 * counterpart of FieldAccessor.
 */
public class ReflectMethodWithArg<T> {
    private final Method method;

    public ReflectMethodWithArg(Class<?> owner, String name, Class<?>... parameterTypes) {
        Method found = null;
        try {
            if (owner != null) {
                found = owner.getDeclaredMethod(name, parameterTypes);
                found.setAccessible(true);
            }
        } catch (Exception ignored) {
        }
        method = found;
    }

    /**
     * The result of a static method taking no arguments.
     */
    public T invoke() {
        return invoke(null);
    }

    /**
     * The method's result, or null when the method is missing or fails.
     */
    @SuppressWarnings("unchecked")
    public T invoke(Object target, Object... args) {
        try {
            return method == null ? null : (T) method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
