/*
 * Checks the no-name screen: contacts without a name are listed by their numbers, select-all
 * brings up the delete action, confirming deletes them from the phone, and back returns RESULT_OK.
 * ContactScreens adds the contacts, opens the screen from its home row and reads the texts shown.
 */
package com.cyrevio.unnecessary.noname;

import static com.cyrevio.contactlist.ContactScreens.add;
import static com.cyrevio.contactlist.ContactScreens.deleteYes;
import static com.cyrevio.contactlist.ContactScreens.phoneNames;
import static com.cyrevio.contactlist.ContactScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cyrevio.R;
import com.cyrevio.contactlist.ContactScreens;
import com.cyrevio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoNameActivityTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void selectAllDeletesTheContactsNamedByTheirNumber() throws Exception {
        add(null, "5550001", "");
        add("Ann", "111", "");
        // This contact has two numbers, and the screen shows them joined as "5550002, 777".
        add(null, "5550002,777", "");
        NoNameActivity screen = ContactScreens.open(R.id.rl_menu_no_name);
        assertEquals(Arrays.asList("5550001", "5550002, 777"), shown(screen, R.id.tv_number));

        // Checking the box directly must be enough to show the delete item in the menu.
        screen.chk_select_all.setChecked(true);
        assertTrue(screen.menu.findItem(R.id.nav_delete).isVisible());
        deleteYes(screen);

        assertEquals(Arrays.asList("Ann"), phoneNames());
        // The list is empty right after the delete, without reopening the screen.
        assertEquals(Arrays.asList(), shown(screen, R.id.tv_number));
        screen.onBackPressed();
        // Back after deleting reports RESULT_OK to the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
