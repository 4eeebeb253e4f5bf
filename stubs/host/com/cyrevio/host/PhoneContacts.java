// The host's part: adds a contact to the phone's contacts (the ContactsProvider stand-in) through the ContentResolver,
// the way a phone holds it: one raw contact with a name row, one row per number (mobile) and per email (home), and
// an organization row (company, title) when either is given.
package com.cyrevio.host;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

public final class PhoneContacts {
    private PhoneContacts() {
    }

    /** Adds the contact and returns its contact id. name, company and title may be null or empty; the lists may be empty. */
    public static long addContact(ContentResolver resolver, String name, List<String> numbers, List<String> emails,
                                  String company, String title) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());
        if (name != null && !name.isEmpty()) {
            ops.add(data(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        }
        for (String number : numbers) {
            ops.add(data(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Phone.NUMBER, number)
                    .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE).build());
        }
        for (String email : emails) {
            ops.add(data(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Email.ADDRESS, email)
                    .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME).build());
        }
        if ((company != null && !company.isEmpty()) || (title != null && !title.isEmpty())) {
            ops.add(data(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Organization.COMPANY, company)
                    .withValue(CommonDataKinds.Organization.TITLE, title).build());
        }
        ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        long rawId = ContentUris.parseId(results[0].uri);
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
                RawContacts._ID + " = ?", new String[]{String.valueOf(rawId)}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static ContentProviderOperation.Builder data(String mimetype) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimetype);
    }
}
