// Stand-in for the Contacts library's com.github.tamir7.contacts.Contact (the library is served by no registry here).
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the device, with its name, phone numbers, emails, postal addresses and note.
 */
public class Contact {

    /** The contact data a query can read. */
    public enum Field {
        ContactId,
        DisplayName,
        PhoneNumber,
        Email,
        Address,
        Note
    }

    private String displayName;
    private String note;
    private final List<PhoneNumber> phoneNumbers = new ArrayList<>();
    private final List<Email> emails = new ArrayList<>();
    private final List<Address> addresses = new ArrayList<>();

    public String getDisplayName() {
        return displayName;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public String getNote() {
        return note;
    }

    void setNote(String note) {
        this.note = note;
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
