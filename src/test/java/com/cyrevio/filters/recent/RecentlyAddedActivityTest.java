/*
 * Tests the recently-added screen. Contacts must be listed newest first. Clicking a row toggles
 * its selection, and Delete shows only while something is selected. Select-all must mark every
 * entry of the shared MainActivity.contactList.
 */
package com.cyrevio.filters.recent;

import static com.cyrevio.contactlist.ContactScreens.add;
import static com.cyrevio.contactlist.ContactScreens.shown;
import static com.cyrevio.contactlist.ContactScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.contactlist.ContactScreens;
import com.cyrevio.host.Host;
import com.lansato.ContactModal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecentlyAddedActivityTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void showsNewestFirstAndSelects() throws Exception {
        // The add order is Bob, Cid, Ann, so newest first gives Ann, Cid, Bob, which is not
        // alphabetical.
        add("Bob", "222", "");
        add("Cid", "333", "");
        add("Ann", "111", "");
        RecentlyAddedActivity screen = ContactScreens.open(R.id.rl_menu_recent);
        assertEquals(Arrays.asList("Ann", "Cid", "Bob"), shown(screen, R.id.tv_name));

        // A second click on the same row clears its selection. Delete hides again because nothing
        // else is selected.
        tapRow(screen, 1);
        assertTrue(screen.menu.findItem(R.id.nav_delete).isVisible());
        tapRow(screen, 1);
        assertFalse(screen.menu.findItem(R.id.nav_delete).isVisible());
        // Checking select-all changes the shared MainActivity.contactList entries directly, not
        // only the rows shown.
        screen.chk_select_all.setChecked(true);
        for (ContactModal contact : MainActivity.contactList) assertTrue(contact.getSelected());
        assertTrue(screen.menu.findItem(R.id.nav_delete).isVisible());
    }
}
