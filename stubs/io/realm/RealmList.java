// Stand-in for Realm's io.realm.RealmList (Realm's native store does not load on this host).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/** A list of stored objects held by a model's field. */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
