/*
 * Returns all contacts from the contacts library's default query, with no filter applied.
 */
package ca.lannorel.mailinglist.util;

import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;

import java.util.List;

public class ContactsLoader {

    public ContactsLoader() {

    }

    public static List<Contact> loadContacts() {
        return Contacts.getQuery().find();
    }
}
