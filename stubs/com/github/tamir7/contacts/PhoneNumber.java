// Stand-in for the Contacts library's com.github.tamir7.contacts.PhoneNumber (the library is served by no registry here).
package com.github.tamir7.contacts;

public class PhoneNumber {

    private final String number;

    PhoneNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
