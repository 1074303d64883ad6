package ca.lannorel.mailinglist.util;

import java.util.List;

public class ContactsLoader {

    public ContactsLoader() {

    }

    public static List<com.github.tamir7.contacts.Contact> loadContacts() {
        return com.github.tamir7.contacts.Contacts.getQuery().find();
    }
}
