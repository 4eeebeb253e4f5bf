/*
 * Tests the duplicate-phone screen. It must group contacts that share a number with punctuation
 * ignored, show the number as a header, and merge a group into one contact. The merged contact
 * joins numbers and emails under the typed name.
 */
package com.cyrevio.duplicate.phone;

import static com.cyrevio.duplicate.DuplicateScreen.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyrevio.R;
import com.cyrevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DuplicatePhoneActivityTest {

    @Test
    public void groupsContactsByNumberAndMergesEachGroupIntoOneContact() throws Exception {
        Host.boot();
        // Ann's 555-1234 matches Bob's 5551234, and Cy and Di share 888. The header keeps Ann's
        // spelling while the rows show the digits-only form.
        add("Ann Lee;555-1234,777;ann@a.com", "Bob Ray;5551234;bob@b.com", "Cy Dee;888;cy@c.com", "Di Fox;888,999;",
                "Ed Gun;123;");
        Activity screen = open(R.id.rl_menu_duplicate_phone);
        assertEquals(Arrays.asList("[555-1234]", "Ann Lee 5551234", "Bob Ray 5551234", "[888]", "Cy Dee 888", "Di Fox 888"),
                rows(screen));
        refusesEmptyNames(screen, 3);

        mergeDone(screen, 3, "Cy", "Fox");
        assertEquals(Arrays.asList("Ann Lee 555-1234,777 ann@a.com", "Bob Ray 5551234 bob@b.com", "Cy Fox 888,999 cy@c.com",
                "Ed Gun 123 "), phone());
        assertEquals(Arrays.asList("[555-1234]", "Ann Lee 5551234", "Bob Ray 5551234"), rows(screen));

        // Ann Ray keeps 555-1234,777, with Bob's 5551234 folded into it, and joins both emails.
        mergeDone(screen, 0, "Ann", "Ray");
        assertEquals(Arrays.asList("Ann Ray 555-1234,777 ann@a.com,bob@b.com", "Cy Fox 888,999 cy@c.com", "Ed Gun 123 "), phone());
        assertEquals(Arrays.asList(), rows(screen));
    }
}
