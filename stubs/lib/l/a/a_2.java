// Stand-in for l.a.a_2, a type of an outside runtime-permission library whose names were shortened
// when the app was built (the library itself is not in the tree and cannot be identified), written
// from the app's calls: the pending permission request handed to a rationale callback.
package l.a;

public interface a_2 {
    /** Goes on with the request: the system is asked for the permissions. */
    void a();
}
