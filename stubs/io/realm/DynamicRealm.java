// Stand-in for Realm's io.realm.DynamicRealm (Realm's native store does not load on this host).
package io.realm;

/** The store as a migration sees it: by class names. */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }
}
