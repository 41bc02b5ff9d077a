package lanrovex;

import java.lang.reflect.Field;

/**
 * A field of a framework class reached by reflection, typed by what it holds.
 */
public class FieldAccessor<T> {
    private final Field field;

    public FieldAccessor(Class<?> owner, String name) {
        Field found = null;
        try {
            if (owner == null) {
                throw new NoSuchFieldException(name);
            }
            found = owner.getDeclaredField(name);
            found.setAccessible(true);
        } catch (Exception ignored) {
        }
        field = found;
    }

    /**
     * The value of a static field.
     */
    public T get() {
        return get(null);
    }

    @SuppressWarnings("unchecked")
    public T get(Object target) {
        try {
            return field == null ? null : (T) field.get(target);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean set(Object target, T value) {
        try {
            if (field != null) {
                field.set(target, value);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
