// Stand-in for the tamir7 Contacts library's PhoneNumber: a number with its ContactsContract type and custom label.
package com.github.tamir7.contacts;

public class PhoneNumber {
    private final String number;
    private final int type;
    private final String label;

    PhoneNumber(String number, int type, String label) {
        this.number = number;
        this.type = type;
        this.label = label;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }
}
