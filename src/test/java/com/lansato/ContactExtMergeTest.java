/*
 * Checks that ContactExt.mergeContact returns false and leaves the phone's contacts as they were
 * when it gets fewer than two contact ids. The phone() snapshot taken before the calls is compared
 * with one taken after them.
 */
package com.lansato;

import static com.cyrevio.duplicate.DuplicateScreen.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactExtMergeTest {

    @Test
    public void mergeNeedsTwoContactsElseChangesNothing() throws Exception {
        Context ctx = Host.boot();
        long id = PhoneContacts.addContact(ctx.getContentResolver(), "Ann Lee", Arrays.asList("111"), Arrays.asList("a@a.com"), null, null);
        // Snapshot of the phone's contacts before either call.
        List<String> before = phone();
        ContactMergeModal merged = new ContactMergeModal("", "Ann", "Ray", new ArrayList<>(Arrays.asList("111")), "",
                new ArrayList<>(Arrays.asList("a@a.com")));
        // One id, that of the contact just added, is not enough to merge.
        assertFalse(new ContactExt().mergeContact(ctx, merged, Collections.singletonList(String.valueOf(id))));
        assertFalse(new ContactExt().mergeContact(ctx, merged, Collections.emptyList()));
        // Neither call changed the phone's contacts.
        assertEquals(before, phone());
    }
}
