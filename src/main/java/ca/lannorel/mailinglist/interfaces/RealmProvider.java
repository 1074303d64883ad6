package ca.lannorel.mailinglist.interfaces;

import io.realm.Realm;

/**
 * Provides access to a Realm DB
 *
 */
public interface RealmProvider {

    /**
     * Gets a new Realm instance for the current thread.  Make sure you call realm.close() in the
     * calling thread when done using it.
     *
     * @return the new Realm instance
     */
    Realm getRealm();

    /**
     * Gets the current realm if available
     *
     * @return realm the shared instance between UI and provider
     */
    Realm getCurrentRealm();
}
