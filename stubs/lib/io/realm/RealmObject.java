// Stand-in for the io.realm library (Realm 10.x's native library doesn't load under Robolectric),
// written from the app's calls: base class of the stored entities.
package io.realm;

public abstract class RealmObject {

    /** Removes this stored object; it must be one returned by a query or copyToRealmOrUpdate. */
    public final void deleteFromRealm() {
        Realm.checkWrite();
        // Unlike the library, where a deleted object becomes invalid and reading it throws, the
        // removed object stays readable here.
        if (!Realm.remove(this)) {
            throw new IllegalStateException("Object is not managed by Realm or was already deleted.");
        }
    }
}
