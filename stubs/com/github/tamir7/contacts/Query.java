// Stand-in for the Contacts library's com.github.tamir7.contacts.Query (the library is served by no registry here).
package com.github.tamir7.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's contacts through ContactsContract: one pass over the data rows, grouped by
 * contact, in the order the provider gives them.
 */
public class Query {

    private static final String[] PROJECTION = {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1
    };

    private final Context context;

    Query(Context context) {
        this.context = context;
    }

    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                PROJECTION, null, null, null);
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact();
                    contacts.put(id, contact);
                }
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
                if (displayName != null) {
                    contact.setDisplayName(displayName);
                }
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
                String data = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1));
                if (data == null) {
                    continue;
                }
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getPhoneNumbers().add(new PhoneNumber(data));
                } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getEmails().add(new Email(data));
                } else if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.getAddresses().add(new Address(data));
                } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    contact.setNote(data);
                }
            }
        } finally {
            cursor.close();
        }
        return new ArrayList<>(contacts.values());
    }
}
