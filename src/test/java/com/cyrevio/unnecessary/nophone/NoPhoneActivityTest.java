/*
 * Checks the no-phone screen: it lists every contact without a number, including one that has only
 * an email, and deletes a tapped contact after confirmation with a "Contacts deleted" toast.
 */
package com.cyrevio.unnecessary.nophone;

import static com.cyrevio.contactlist.ContactScreens.add;
import static com.cyrevio.contactlist.ContactScreens.deleteYes;
import static com.cyrevio.contactlist.ContactScreens.phoneNames;
import static com.cyrevio.contactlist.ContactScreens.shown;
import static com.cyrevio.contactlist.ContactScreens.tapRow;
import static org.junit.Assert.assertEquals;

import com.cyrevio.R;
import com.cyrevio.contactlist.ContactScreens;
import com.cyrevio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoPhoneActivityTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void deletesTheSelectedContactWithoutNumber() throws Exception {
        add("Ann", "111", "");
        add("Eve", "", "eve@mail.test");
        add("Gus", "", "");
        NoPhoneActivity screen = ContactScreens.open(R.id.rl_menu_no_phone);
        // Ann has a number and is left out; Eve's email does not keep her off this list.
        assertEquals(Arrays.asList("Eve", "Gus"), shown(screen, R.id.tv_number));

        // Row 1, counted from zero, is Gus.
        tapRow(screen, 1);
        deleteYes(screen);

        // Only Gus is gone from the phone; Ann and Eve remain.
        assertEquals(Arrays.asList("Ann", "Eve"), phoneNames());
        assertEquals(Arrays.asList("Eve"), shown(screen, R.id.tv_number));
        assertEquals("Contacts deleted", ShadowToast.getTextOfLatestToast());
    }
}
