// Stand-in for Realm's io.realm.Realm (Realm's native store does not load on this host).
// Objects live in one store shared by all threads; every commit writes the store, with its schema
// version, to one file in the app's files folder, and the first open reads it back.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    static final Object LOCK = new Object();
    private static final String FILE_NAME = "default.realm";

    private static File filesDir;
    private static RealmConfiguration defaultConfiguration = new RealmConfiguration.Builder().build();

    // The open store: its file, its objects and how many instances hold it open.
    private static File storeFile;
    private static List<RealmModel> objects;
    private static Map<RealmModel, Boolean> stored;
    private static int openInstances;

    private boolean closed;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (filesDir == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        synchronized (LOCK) {
            File file = new File(filesDir, FILE_NAME);
            if (objects == null || !file.equals(storeFile)) {
                open(file);
            }
            openInstances++;
        }
        return new Realm();
    }

    private static void open(File file) {
        storeFile = file;
        objects = new ArrayList<>();
        stored = new IdentityHashMap<>();
        openInstances = 0;
        if (!file.exists()) {
            save();
            return;
        }
        long version;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            version = in.readLong();
            for (Object object : (List<?>) in.readObject()) {
                register(object);
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        // A file with a newer version than the configuration is read here without complaint, while
        // real Realm rejects it.
        if (version < defaultConfiguration.schemaVersion) {
            if (defaultConfiguration.migration == null) {
                // Real Realm throws RealmMigrationNeededException in this case, and this stub
                // throws IllegalStateException instead.
                throw new IllegalStateException("Migration is required from version " + version
                        + " to " + defaultConfiguration.schemaVersion);
            }
            defaultConfiguration.migration.migrate(new DynamicRealm(), version, defaultConfiguration.schemaVersion);
            save();
        }
    }

    private static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile))) {
            out.writeLong(defaultConfiguration.schemaVersion);
            out.writeObject(new ArrayList<>(objects));
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + storeFile, e);
        }
    }

    /** Adds the object and every model that its fields reach to the store. */
    private static void register(Object object) {
        if (object instanceof RealmList) {
            for (Object element : (RealmList<?>) object) {
                register(element);
            }
        }
        if (!(object instanceof RealmModel) || stored.containsKey(object)) {
            return;
        }
        stored.put((RealmModel) object, Boolean.TRUE);
        objects.add((RealmModel) object);
        for (Field field : fields(object.getClass())) {
            register(read(object, field));
        }
    }

    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Collections.addAll(fields, c.getDeclaredFields());
        }
        return fields;
    }

    static Object read(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> List<E> all(Class<E> type) {
        synchronized (LOCK) {
            List<E> matches = new ArrayList<>();
            for (RealmModel object : objects) {
                if (type.isInstance(object)) {
                    matches.add(type.cast(object));
                }
            }
            return matches;
        }
    }

    /** Drops the object from the store and from every RealmList that holds it. */
    void delete(RealmModel object) {
        checkInTransaction();
        synchronized (LOCK) {
            objects.remove(object);
            stored.remove(object);
            for (RealmModel holder : objects) {
                for (Field field : fields(holder.getClass())) {
                    Object value = read(holder, field);
                    if (value instanceof RealmList) {
                        for (Iterator<?> it = ((RealmList<?>) value).iterator(); it.hasNext(); ) {
                            if (it.next() == object) {
                                it.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(this, type);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (LOCK) {
            // Models added to stored lists since the last commit become stored too.
            for (RealmModel object : new ArrayList<>(objects)) {
                for (Field field : fields(object.getClass())) {
                    register(read(object, field));
                }
            }
            save();
        }
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            // When the transaction throws, real Realm cancels it and undoes its writes. This stub
            // only clears the flag, so objects already added by copyToRealm stay in the store, and
            // the next commit saves them.
            inTransaction = false;
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (LOCK) {
            register(object);
        }
        // Real Realm returns a new managed copy. This stub stores the caller's own object and
        // returns it, so later changes to that object reach the store without a transaction.
        return object;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Real Realm replaces the stored object that has the same primary key. Here the object is
        // only added, as copyToRealm does, and no key is checked.
        return copyToRealm(object);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        synchronized (LOCK) {
            // When the last instance closes, the next open reads the store back from its file.
            if (--openInstances == 0) {
                objects = null;
                stored = null;
            }
        }
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }
}
