/*
 * Tests deleting from the all-contacts list. Four contacts are added, rows 0 and 2 are selected
 * and Delete is confirmed. The test then checks the phone's contacts, the shown rows and the
 * shared MainActivity.contactList. Next the contacts provider is replaced by Refusing, and a
 * failed delete must leave the list and the shared list unchanged. Finally, Back must return
 * RESULT_OK to the caller.
 */
package com.cyrevio.contactlist;

import static com.cyrevio.contactlist.ContactScreens.add;
import static com.cyrevio.contactlist.ContactScreens.deleteYes;
import static com.cyrevio.contactlist.ContactScreens.phoneNames;
import static com.cyrevio.contactlist.ContactScreens.shown;
import static com.cyrevio.contactlist.ContactScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.provider.ContactsContract;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.host.ContactsProvider;
import com.cyrevio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    /** A phone that refuses every change. */
    public static class Refusing extends ContactsProvider {
        /**
         * Throws for every batch, so each batched write through this provider fails with
         * OperationApplicationException.
         */
        @Override
        public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
                throws OperationApplicationException {
            throw new OperationApplicationException("refused");
        }
    }

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void deletesTheSelectedRowsFromPhoneAndList() throws Exception {
        add("Ann", "111", "");
        add("Bob", "222", "");
        add("Cid", "333", "");
        add("Dan", "444", "");
        // The contacts were added in name order. Rows 0 and 2 are therefore Ann and Cid, which
        // leaves Bob and Dan.
        ContactListActivity screen = ContactScreens.open(R.id.rl_menu_all_contacts);
        tapRow(screen, 0);
        tapRow(screen, 2);
        assertTrue(screen.menu.findItem(R.id.nav_delete).isVisible());

        deleteYes(screen);

        assertEquals(Arrays.asList("Bob", "Dan"), phoneNames());
        assertEquals(Arrays.asList("Bob", "Dan"), shown(screen, R.id.tv_name));
        List<String> left = new ArrayList<>();
        MainActivity.contactList.forEach(m -> left.add(m.getContactName()));
        assertEquals(Arrays.asList("Bob", "Dan"), left);
        assertEquals("Contacts deleted", ShadowToast.getTextOfLatestToast());

        // Registers Refusing under the contacts authority. Resolver calls made from here on reach
        // it instead of the provider that Host.boot set up.
        Robolectric.buildContentProvider(Refusing.class).create(ContactsContract.AUTHORITY);
        // Selects Bob again. The refused delete must keep both rows shown and both entries in
        // MainActivity.contactList.
        tapRow(screen, 0);
        deleteYes(screen);
        assertEquals("Could not delete the contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Bob", "Dan"), shown(screen, R.id.tv_name));
        assertEquals(2, MainActivity.contactList.size());
        // Back is pressed after a failed delete. The screen must still set RESULT_OK.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
