// Stand-in for the io.realm library (Realm 10.x's native library doesn't load under Robolectric),
// written from the app's calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects are kept in memory, by class and then by @PrimaryKey value, for the files directory of
 * the Context given to init (a new directory starts empty). Every instance shares that store.
 * Queries return the stored objects; copyFromRealm returns detached copies. Writes need a write
 * transaction on the calling thread, one thread at a time; cancelTransaction undoes its changes.
 */
public class Realm {

    private static final ReentrantLock WRITE = new ReentrantLock();
    private static String directory;
    /**
     * Unlike the Realm library, which keeps its data in a file, nothing here is written to disk,
     * so objects stored in one process are never seen by the next one.
     */
    private static Map<Class<?>, Map<Object, RealmObject>> tables;
    // Taken by beginTransaction so that cancelTransaction can put everything back.
    private static Map<Class<?>, Map<Object, RealmObject>> savedTables;
    private static Map<RealmObject, RealmObject> savedFields;

    private boolean closed;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        String dir = context.getFilesDir().getAbsolutePath();
        if (!dir.equals(directory)) {
            directory = dir;
            tables = new HashMap<>();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (tables == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance().");
        }
        // Unlike the library, which hands out a reference-counted instance per thread and throws
        // when one is used from another thread, this returns a new instance on every call and
        // never checks the thread.
        return new Realm();
    }

    public void close() {
        closed = true;
    }

    public void beginTransaction() {
        checkOpen();
        if (WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        WRITE.lock();
        synchronized (Realm.class) {
            savedTables = new HashMap<>();
            savedFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, Map<Object, RealmObject>> table : tables.entrySet()) {
                savedTables.put(table.getKey(), new LinkedHashMap<>(table.getValue()));
                for (RealmObject object : table.getValue().values()) {
                    savedFields.put(object, copy(object));
                }
            }
        }
    }

    public void commitTransaction() {
        checkWrite();
        savedTables = null;
        savedFields = null;
        WRITE.unlock();
    }

    public void cancelTransaction() {
        checkWrite();
        synchronized (Realm.class) {
            for (Map.Entry<RealmObject, RealmObject> saved : savedFields.entrySet()) {
                copyFields(saved.getValue(), saved.getKey());
            }
            tables = savedTables;
        }
        savedTables = null;
        savedFields = null;
        WRITE.unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    /** Stores a copy of the object (or updates the stored one with its primary key) and returns the stored one. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        checkWrite();
        // The stored object returned is a plain instance, so setting its fields works outside a
        // write transaction, where the library's managed object would throw.
        return store(object);
    }

    public void insertOrUpdate(RealmObject object) {
        checkOpen();
        checkWrite();
        store(object);
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        checkOpen();
        synchronized (Realm.class) {
            if (!isStored(realmObject)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            // The copy is shallow, as in copyFields, while the library also copies the linked
            // objects.
            return copy(realmObject);
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    static void checkWrite() {
        if (!WRITE.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized <E extends RealmObject> E store(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        Map<Object, RealmObject> table = table(object.getClass());
        Object key = read(primaryKey(object.getClass()), object);
        E stored = (E) table.get(key);
        if (stored == object) {
            return stored;
        }
        if (stored == null) {
            stored = newInstance((Class<E>) object.getClass());
            table.put(key, stored);
        }
        // Fields are copied shallowly, so a field that holds another RealmObject or a list is
        // shared rather than stored, while the library copies the whole object graph into the
        // Realm.
        copyFields(object, stored);
        return stored;
    }

    static synchronized boolean remove(RealmObject object) {
        if (!isStored(object)) {
            return false;
        }
        table(object.getClass()).remove(read(primaryKey(object.getClass()), object));
        return true;
    }

    private static boolean isStored(RealmObject object) {
        return table(object.getClass()).get(read(primaryKey(object.getClass()), object)) == object;
    }

    @SuppressWarnings("unchecked")
    static synchronized <E extends RealmObject> List<E> all(Class<E> clazz) {
        return new ArrayList<>((Collection<E>) table(clazz).values());
    }

    private static Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    /** The named field of the class or one of its superclasses (Kotlin properties' backing fields included). */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field.");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        E copy = newInstance((Class<E>) object.getClass());
        copyFields(object, copy);
        return copy;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " needs a constructor without arguments.", e);
        }
    }
}
