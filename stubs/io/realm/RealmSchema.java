// Stand-in for Realm's io.realm.RealmSchema (Realm's native store does not load on this host).
package io.realm;

import java.util.HashMap;
import java.util.Map;

/** The stored classes, by name. */
public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema get(String className) {
        // Unknown names get a new schema, where the library gives null.
        if (!classes.containsKey(className)) {
            classes.put(className, new RealmObjectSchema(className));
        }
        return classes.get(className);
    }
}
