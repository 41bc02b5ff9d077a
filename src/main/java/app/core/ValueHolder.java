/*
 * Mutable serializable box for one value; toString gives "null" when empty.
 */
package app.core;

import java.io.Serializable;

public final class ValueHolder<T> implements Serializable {
    public T value;

    @Override // java.lang.Object
    public String toString() {
        return String.valueOf(this.value);
    }
}
