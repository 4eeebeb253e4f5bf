// Stand-in for the tamir7 Contacts library's Contact: one phone contact as Query read it. Company name and title are
// "" when the contact has none; the birthday is null then.
package com.github.tamir7.contacts;

import java.util.ArrayList;
import java.util.List;

public class Contact {
    private final long id;
    private final String displayName;
    final List<PhoneNumber> phoneNumbers = new ArrayList<>();
    final List<Email> emails = new ArrayList<>();
    String companyName = "";
    String companyTitle = "";
    Event birthday;

    Contact(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyTitle() {
        return companyTitle;
    }

    public Event getBirthday() {
        return birthday;
    }
}
