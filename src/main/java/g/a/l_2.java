/*
 * Single-method interface that takes an element of type T and a k_2.
 */
package g.a;

public interface l_2<T> {
    void a(T element, k_2 changeset);
}
