// Stand-in for the io.realm library (Realm 10.x's native library doesn't load under Robolectric),
// written from the app's calls: an indexed field; the in-memory store searches without indexes.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Index {
}
