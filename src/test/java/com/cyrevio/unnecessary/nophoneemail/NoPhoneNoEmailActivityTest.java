/*
 * Seeds three contacts (number only, email only, neither) and checks that the screen opened from
 * rl_menu_no_phone_no_email lists only the one with neither, under the home_all_no_phone_email
 * title.
 */
package com.cyrevio.unnecessary.nophoneemail;

import static com.cyrevio.contactlist.ContactScreens.add;
import static com.cyrevio.contactlist.ContactScreens.shown;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cyrevio.R;
import com.cyrevio.contactlist.ContactScreens;
import com.cyrevio.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoPhoneNoEmailActivityTest {

    @Before
    public void setUp() {
        Host.boot();
    }

    @Test
    public void listsOnlyContactsWithNeitherNumberNorEmail() throws Exception {
        add("Ann", "111", "");
        add("Eve", "", "eve@mail.test");
        add("Gus", "", "");
        NoPhoneNoEmailActivity screen = ContactScreens.open(R.id.rl_menu_no_phone_no_email);
        // Eve is left out here because of her email, though the no-phone screen lists her.
        assertEquals(Arrays.asList("Gus"), shown(screen, R.id.tv_number));
        assertEquals(screen.getString(R.string.home_all_no_phone_email), ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }
}
