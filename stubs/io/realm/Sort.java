// Stand-in for Realm's io.realm.Sort (Realm's native store does not load on this host).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
