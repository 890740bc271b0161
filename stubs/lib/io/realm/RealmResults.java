// Stand-in for the io.realm library (Realm 10.x's native library doesn't load under Robolectric),
// written from the app's calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The stored objects a query found; read-only as a List, deleting also removes them from here. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> objects;

    RealmResults(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        // The list is a snapshot taken when the query ran, so unlike the library's live results,
        // it does not grow or shrink when objects are stored or deleted elsewhere.
        this.objects = objects;
    }

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Sorts by a String, number or Boolean field; nulls come first in ascending order. */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<E> ascending = (a, b) -> {
            Comparable<Object> x = (Comparable<Object>) Realm.read(field, a);
            Object y = Realm.read(field, b);
            return x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
        };
        List<E> sorted = new ArrayList<>(objects);
        Collections.sort(sorted, sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending);
        return new RealmResults<>(clazz, sorted);
    }

    public boolean deleteAllFromRealm() {
        Realm.checkWrite();
        boolean deleted = false;
        for (E object : objects) {
            deleted |= Realm.remove(object);
        }
        objects.clear();
        return deleted;
    }

    public boolean deleteFirstFromRealm() {
        Realm.checkWrite();
        return !objects.isEmpty() && Realm.remove(objects.remove(0));
    }
}
