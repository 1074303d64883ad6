// Stand-in for Realm's io.realm.RealmObject (Realm's native store does not load on this host).
package io.realm;

/** Base class of the stored models. */
public abstract class RealmObject implements RealmModel {
}
