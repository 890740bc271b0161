// Stand-in for the io.realm library (Realm 10.x's native library doesn't load under Robolectric),
// written from the app's calls.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
