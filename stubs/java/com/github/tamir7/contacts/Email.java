// Stand-in for the tamir7 Contacts library's Email: one email address of a contact.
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
