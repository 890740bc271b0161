/*
 * Declares getter and setter access to a string id, implemented by NoticeRecordProxy.
 */
package app.realm;

public interface IdAccessor {
    String realmGet$id();
    void realmSet$id(String value);
}
