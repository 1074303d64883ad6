// Stand-in for Realm's io.realm.RealmQuery (Realm's native store does not load on this host).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Selects stored objects of one class by the values of their fields, read by name. */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> type;
    private final Map<String, Object> equalities = new LinkedHashMap<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    /**
     * Real Realm rejects an unknown field name at this call. This stub checks names only when the
     * query runs and reaches an object, so a query on a class with no stored objects never throws.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        equalities.put(fieldName, value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, this, null, null);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, this, fieldName, sortOrder);
    }

    public E findFirst() {
        List<E> matches = run(null, null);
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return run(null, null).size();
    }

    List<E> run(final String sortField, Sort sortOrder) {
        realm.checkOpen();
        List<E> matches = new ArrayList<>();
        for (E object : Realm.all(type)) {
            boolean match = true;
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                Object value = value(object, equality.getKey());
                match &= value == null ? equality.getValue() == null : value.equals(equality.getValue());
            }
            if (match) {
                matches.add(object);
            }
        }
        if (sortField != null) {
            Collections.sort(matches, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E o1, E o2) {
                    Comparable<Object> v1 = (Comparable<Object>) value(o1, sortField);
                    Comparable<Object> v2 = (Comparable<Object>) value(o2, sortField);
                    if (v1 == null || v2 == null) {
                        return v1 == null ? (v2 == null ? 0 : -1) : 1;
                    }
                    return v1.compareTo(v2);
                }
            });
            if (sortOrder == Sort.DESCENDING) {
                Collections.reverse(matches);
            }
        }
        return matches;
    }

    private Object value(E object, String fieldName) {
        for (Field field : Realm.fields(object.getClass())) {
            if (field.getName().equals(fieldName)) {
                return Realm.read(object, field);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + type.getSimpleName());
    }
}
