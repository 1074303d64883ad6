// Stand-in for the Contacts library's com.github.tamir7.contacts.Contacts (the library is served by no registry here).
package com.github.tamir7.contacts;

import android.content.Context;

/**
 * Entry point: initialize once with a Context, then query the device's contacts.
 */
public final class Contacts {

    private static Context context;

    private Contacts() {
    }

    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    public static Query getQuery() {
        if (context == null) {
            throw new IllegalStateException("Contacts library not initialized");
        }
        return new Query(context);
    }
}
