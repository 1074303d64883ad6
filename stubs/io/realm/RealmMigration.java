// Stand-in for Realm's io.realm.RealmMigration (Realm's native store does not load on this host).
package io.realm;

/** Upgrades a store written at an older schema version. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
