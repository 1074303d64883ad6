package ca.lannorel.mailinglist.util;

import java.util.List;

public class ContactsLoader {

    public ContactsLoader() {

    }

    public static List<com.b.a.a.b_2> loadContacts() {
        return com.b.a.a.c.a().a();
    }
}
