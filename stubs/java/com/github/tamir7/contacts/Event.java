// Stand-in for the tamir7 Contacts library's Event: a contact's date event (here only the birthday) as stored.
package com.github.tamir7.contacts;

public class Event {
    private final String startDate;

    Event(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }
}
