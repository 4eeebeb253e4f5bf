// Stand-in for the tamir7 Contacts library's Query: find() reads every data row of ContactsContract.Data through the
// ContentResolver and gathers them into one Contact per contact id, in contact id order.
package com.github.tamir7.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final String[] PROJECTION = {
            ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.Data.DATA1,
            ContactsContract.Data.DATA2,
            ContactsContract.Data.DATA3,
            ContactsContract.Data.DATA4
    };

    private final Context context;

    Query(Context context) {
        this.context = context;
    }

    public List<Contact> find() {
        Map<Long, Contact> contacts = new LinkedHashMap<>();
        try (Cursor c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, PROJECTION, null, null,
                ContactsContract.Data.CONTACT_ID + ", " + ContactsContract.Data._ID)) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                Contact contact = contacts.get(id);
                if (contact == null) {
                    contact = new Contact(id, c.getString(1));
                    contacts.put(id, contact);
                }
                String mimetype = c.getString(2);
                String data1 = c.getString(3);
                if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contact.phoneNumbers.add(new PhoneNumber(data1, c.getInt(4), c.getString(5)));
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contact.emails.add(new Email(data1));
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if (data1 != null) contact.companyName = data1;
                    if (c.getString(6) != null) contact.companyTitle = c.getString(6);
                } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimetype)
                        && c.getInt(4) == CommonDataKinds.Event.TYPE_BIRTHDAY) {
                    contact.birthday = new Event(data1);
                }
            }
        }
        return new ArrayList<>(contacts.values());
    }
}
