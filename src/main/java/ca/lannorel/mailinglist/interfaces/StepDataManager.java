package ca.lannorel.mailinglist.interfaces;

/**
 * Allows saving and retrieving arbitrary key-value pairs for storing temporary data
 * between create list steps
 *
 */
public interface StepDataManager {
    /**
     * Keys are plain strings shared by every step. A second put under the same key replaces the
     * earlier value.
     */
    void put(String key, Object value);
    Object get(String key);
}
