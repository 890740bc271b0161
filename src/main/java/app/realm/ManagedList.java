/*
 * Abstract positional list over elements of type T. Only get is left to subclasses, and every
 * other operation is final here. get and set may return null, and add, insert and set accept null
 * elements.
 */
package app.realm;

import javax.annotation.Nullable;

public abstract class ManagedList<T> {
    public final boolean isEmpty() {
        throw null;
    }

    public final int size() {
        throw null;
    }

    @Nullable
    public abstract T get(int position);

    public final void add(@Nullable Object element) {
        throw null;
    }

    public final void insert(int index, @Nullable Object element) {
        throw null;
    }

    public final void clear() {
        throw null;
    }

    public final void removeAt(int position) {
        throw null;
    }

    @Nullable
    public final T set(int position, @Nullable Object element) {
        throw null;
    }
}
