/*
 * A mutable pair of two same-typed values with null-aware equality and a hash built from both
 * elements.
 */
package app.core;

/**
 * 简单的 Pair 类.
 *
 * @param <T> 左右元素的类型.
 */
public class Pair2<T> {
  public T first;
  public T second;

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pair2)) {
      return false;
    }
    Pair2 p = (Pair2) o;
    return ((p.first == first || (p.first != null && p.first.equals(first))) && (p.second == second || (p.second != null && p.second.equals(second))));
  }

  @Override
  public int hashCode() {
    int hash = 0;
    // XOR ignores order, so (a, b) and (b, a) hash alike even though they are not equal.
    hash ^= (first == null) ? 0 : first.hashCode();
    hash ^= (second == null) ? 0 : second.hashCode();
    return hash;
  }

  @Override
  public String toString() {
    return StringHelper.newBuilder("Pair{").append(first).append(" ").append(second).append("}").toString();
  }
}
