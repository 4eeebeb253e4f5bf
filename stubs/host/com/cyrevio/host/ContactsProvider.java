// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks: a
// ContentProvider over an in-memory SQLite database. Tables contacts, raw_contacts and data (data1..data15); every
// raw contact gets a contact of its own. Queries go to views whose column names are the ContactsContract constants:
// contacts (and contacts/<id>), data, data/phones, data/emails, raw_contacts. Inserts into raw_contacts and data,
// deletes from raw_contacts (with their data and emptied contacts); applyBatch runs in one transaction. A contact's
// display name (name, else company, else phone, else email), has_phone_number and last-updated time follow its data.
package com.cyrevio.host;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, CONTACT_ID = 2, DATA = 3, PHONES = 4, EMAILS = 5, RAW_CONTACTS = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
    }

    /** The first non-empty data1 of the given mimetype among the contact's raw contacts. */
    private static final String FIRST_DATA1 = "(SELECT d.data1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " WHERE r.contact_id = contacts._id AND d.mimetype = ? AND d.data1 IS NOT NULL AND TRIM(d.data1) != ''"
            + " ORDER BY d._id LIMIT 1)";

    private SQLiteOpenHelper helper;
    private long lastStamp;

    /** Registers a new provider for com.android.contacts under Robolectric and returns it. */
    public static ContactsProvider install() {
        return Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder dataColumns = new StringBuilder();
                for (int i = 1; i <= 15; i++) dataColumns.append(", data").append(i).append(" TEXT");
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                        + " has_phone_number INTEGER NOT NULL DEFAULT 0, contact_last_updated_timestamp INTEGER)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER NOT NULL,"
                        + " account_type TEXT, account_name TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT" + dataColumns + ")");
                db.execSQL("CREATE INDEX raw_contacts_contact_id ON raw_contacts (contact_id)");
                db.execSQL("CREATE INDEX data_raw_contact_id ON data (raw_contact_id)");
                db.execSQL("CREATE VIEW view_contacts AS SELECT _id, '0r' || _id AS lookup, display_name, has_phone_number,"
                        + " contact_last_updated_timestamp FROM contacts");
                db.execSQL("CREATE VIEW view_data AS SELECT data.*, raw_contacts.contact_id AS contact_id, c.lookup AS lookup,"
                        + " c.display_name AS display_name, c.has_phone_number AS has_phone_number,"
                        + " c.contact_last_updated_timestamp AS contact_last_updated_timestamp"
                        + " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id"
                        + " JOIN view_contacts c ON raw_contacts.contact_id = c._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String first = null;
        String firstArg = null;
        switch (MATCHER.match(uri)) {
            case CONTACTS: table = "view_contacts"; break;
            case CONTACT_ID: table = "view_contacts"; first = "_id = ?"; firstArg = uri.getLastPathSegment(); break;
            case DATA: table = "view_data"; break;
            case PHONES: table = "view_data"; first = "mimetype = ?"; firstArg = CommonDataKinds.Phone.CONTENT_ITEM_TYPE; break;
            case EMAILS: table = "view_data"; first = "mimetype = ?"; firstArg = CommonDataKinds.Email.CONTENT_ITEM_TYPE; break;
            case RAW_CONTACTS: table = "raw_contacts"; break;
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (first != null) {
            selection = selection == null ? first : first + " AND (" + selection + ")";
            List<String> args = new ArrayList<>();
            args.add(firstArg);
            if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
            selectionArgs = args.toArray(new String[0]);
        }
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                ContentValues contact = new ContentValues();
                contact.putNull("display_name");
                long contactId = db.insertOrThrow("contacts", null, contact);
                ContentValues raw = new ContentValues(values);
                raw.put(ContactsContract.RawContacts.CONTACT_ID, contactId);
                long rawId = db.insertOrThrow("raw_contacts", null, raw);
                refresh(db, contactId);
                return ContentUris.withAppendedId(uri, rawId);
            }
            case DATA: {
                long dataId = db.insertOrThrow("data", null, values);
                try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?",
                        new String[]{values.getAsString(ContactsContract.Data.RAW_CONTACT_ID)})) {
                    if (c.moveToFirst()) refresh(db, c.getLong(0));
                }
                return ContentUris.withAppendedId(uri, dataId);
            }
            default:
                throw new IllegalArgumentException("Insert not supported for " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only raw_contacts URIs can be deleted here, and their rows are removed outright. The
        // platform provider also deletes through contacts and data URIs, and for callers that are
        // not sync adapters it marks raw contacts as deleted rather than removing them.
        if (MATCHER.match(uri) != RAW_CONTACTS) throw new IllegalArgumentException("Delete not supported for " + uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> rawIds = new ArrayList<>();
        try (Cursor c = db.query("raw_contacts", new String[]{"_id"}, selection, selectionArgs, null, null, null)) {
            while (c.moveToNext()) rawIds.add(c.getString(0));
        }
        for (String rawId : rawIds) {
            db.delete("data", "raw_contact_id = ?", new String[]{rawId});
            db.delete("raw_contacts", "_id = ?", new String[]{rawId});
        }
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        return rawIds.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, whereas the platform contacts provider accepts updates
        // to contacts, raw contacts and data rows.
        throw new UnsupportedOperationException("The project never updates contacts in place: " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform contacts provider returns the MIME type of each
        // of its content URIs.
        return null;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /** Recomputes the contact's display name and has_phone_number from its data and stamps it as updated now. */
    private synchronized void refresh(SQLiteDatabase db, long contactId) {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        db.execSQL("UPDATE contacts SET display_name = COALESCE(" + FIRST_DATA1 + ", " + FIRST_DATA1 + ", "
                        + FIRST_DATA1 + ", " + FIRST_DATA1 + "), has_phone_number = (" + FIRST_DATA1 + " IS NOT NULL),"
                        + " contact_last_updated_timestamp = ? WHERE _id = ?",
                new Object[]{CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                        CommonDataKinds.Phone.CONTENT_ITEM_TYPE, lastStamp, contactId});
    }
}
