// Stand-in for Realm's io.realm.RealmResults (Realm's native store does not load on this host).
package io.realm;

import java.util.AbstractList;

/** The live result of a query: each read runs the query again, as Realm's results follow the store. */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;

    RealmResults(Realm realm, RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.realm = realm;
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
    }

    @Override
    public E get(int index) {
        return query.run(sortField, sortOrder).get(index);
    }

    @Override
    public int size() {
        return query.run(sortField, sortOrder).size();
    }

    public void deleteFromRealm(int location) {
        realm.delete(get(location));
    }
}
