/*
 * Builds a TimeZoneOption from a realm, passing null as the second argument.
 */
package app.realm;

public class LocalRealmConfig extends TimeZoneOption {

    public LocalRealmConfig(BaseRealm realm) {
        super(realm, null);
    }
}
