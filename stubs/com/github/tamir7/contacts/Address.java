// Stand-in for the Contacts library's com.github.tamir7.contacts.Address (the library is served by no registry here).
package com.github.tamir7.contacts;

public class Address {

    private final String formattedAddress;

    Address(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }
}
