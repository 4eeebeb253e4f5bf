/*
 * Replaces the contacts provider with PhoneRows, which answers every query with the same four
 * fixed rows, and checks how getAllContacts groups them: one ContactModal per contact id, repeated
 * numbers collapsed, and the full millisecond last-updated time kept. The result arrives through a
 * callback, so the test waits on Host.runUntil before reading it.
 */
package com.lansato;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.cyrevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactExtTest {

    /** Phone rows as the phone gives them: contact id, name, last-updated time (ms), number. */
    public static class PhoneRows extends ContentProvider {
        /**
         * Values are added by position under whatever columns the query asks for, so
         * getAllContacts must request four columns in this order; MatrixCursor.addRow throws if
         * the counts differ. Ann's rows are split around Bob's, and "111 1" and "1111" differ only
         * by a space.
         */
        static final Object[][] ROWS = {
                {1L, "Ann", 1702869200000L, "111 1"},
                {2L, "Bob", 1702955600000L, "333"},
                {1L, "Ann", 1702869200000L, "1111"},
                {1L, "Ann", 1702869200000L, "222"},
        };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Uri, selection, arguments and sort order are all ignored, so every query gets the
            // same rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) cursor.addRow(row);
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void getAllContactsKeepsEachContactsDistinctNumbersAndFullTime() {
        // Registering under ContactsContract.AUTHORITY sends queries for contacts URIs to
        // PhoneRows.
        Robolectric.buildContentProvider(PhoneRows.class).create(ContactsContract.AUTHORITY);
        // One-element array so the callback can hand the list out.
        List<?>[] result = new List<?>[1];
        new ContactExt().getAllContacts(RuntimeEnvironment.getApplication(), list -> {
            result[0] = list;
            return null;
        });
        // The callback may come later or on another thread, so the test waits until it has set the
        // list.
        Host.runUntil(() -> result[0] != null);

        ContactModal ann = (ContactModal) result[0].get(0);
        ContactModal bob = (ContactModal) result[0].get(1);
        assertEquals(2, result[0].size());
        // "111 1" and "1111" count as one number and come back as "1111", and "222" follows it;
        // Ann's three rows give one contact.
        assertEquals(Arrays.asList("1111", "222"), ann.getContactNumberList());
        // The single number is the first entry of the list.
        assertEquals("1111", ann.getContactNumber());
        assertEquals(Arrays.asList("333"), bob.getContactNumberList());
        // A day apart across the int range: only the whole millisecond time keeps Bob newer.
        assertEquals(1702955600000L, bob.getLastUpdated());
        // All of Ann's rows carry the same time, and it comes back unchanged.
        assertEquals(1702869200000L, ann.getLastUpdated());
    }
}
