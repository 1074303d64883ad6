// Stand-in for Realm's io.realm.RealmModel (Realm's native store does not load on this host).
package io.realm;

/** Marks a class whose objects the Realm stores. */
public interface RealmModel {
}
