// Stand-in for the Contacts library's com.github.tamir7.contacts.Email (the library is served by no registry here).
package com.github.tamir7.contacts;

public class Email {

    private final String address;

    Email(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
