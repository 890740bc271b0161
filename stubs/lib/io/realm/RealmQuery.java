// Stand-in for the io.realm library (Realm 10.x's native library doesn't load under Robolectric),
// written from the app's calls.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Conditions are joined with AND; results keep the order in which objects were first stored. */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    /**
     * Any field type is compared with equals here, while the library accepts this String equalTo
     * only on String fields and throws on others.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, find());
    }

    private List<E> find() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (E object : Realm.all(clazz)) {
            boolean matches = true;
            for (int i = 0; i < fields.size() && matches; i++) {
                matches = Objects.equals(Realm.read(fields.get(i), object), values.get(i));
            }
            if (matches) {
                found.add(object);
            }
        }
        return found;
    }
}
