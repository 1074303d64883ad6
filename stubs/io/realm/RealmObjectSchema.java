// Stand-in for Realm's io.realm.RealmObjectSchema (Realm's native store does not load on this host).
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of one stored class. The store keeps whole Java objects, so a field added here reads
 * as its Java default (null) in the objects stored before it.
 */
public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> addedFields = new HashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType) {
        // Only earlier addField calls count here, unlike the library.
        if (addedFields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        addedFields.put(fieldName, fieldType);
        return this;
    }
}
