/*
 * Tests the duplicate-name screen. It must group contacts whose display names match with case
 * ignored, list every member's numbers, and merge a group through the name dialog into one
 * contact. Numbers that differ only in punctuation are stored once in the merged contact. A merged
 * group disappears from the rebuilt list while other groups stay.
 */
package com.cyrevio.duplicate.name;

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
public class DuplicateNameActivityTest {

    @Test
    public void groupsContactsByNameAndMergesEachGroupIntoOneContact() throws Exception {
        Host.boot();
        // Two groups are expected, Ann Lee and Bob Ray. Cy Dee has a unique name, so it never
        // shows on this screen.
        add("Ann Lee;555-1234;a@a.com", "Ann Lee;5551234,222;b@b.com", "Bob Ray;333;", "Bob Ray;444;", "Cy Dee;555;");
        Activity screen = open(R.id.rl_menu_duplicate_name);
        assertEquals(Arrays.asList("[Ann Lee]", "Ann Lee 555-1234", "Ann Lee 5551234, 222", "[Bob Ray]", "Bob Ray 333", "Bob Ray 444"),
                rows(screen));
        refusesEmptyNames(screen, 3);

        // Merging Bob Ray joins 333 and 444 into one contact. Neither Bob Ray contact had an
        // email, so the phone string ends in a space.
        mergeDone(screen, 3, "Bob", "Ray");
        assertEquals(Arrays.asList("Ann Lee 555-1234 a@a.com", "Ann Lee 5551234,222 b@b.com", "Bob Ray 333,444 ", "Cy Dee 555 "),
                phone());
        assertEquals(Arrays.asList("[Ann Lee]", "Ann Lee 555-1234", "Ann Lee 5551234, 222"), rows(screen));

        // 555-1234 and 5551234 are kept once, as 555-1234. 222 and both emails are added to the
        // merged Ann Lee.
        mergeDone(screen, 0, "Ann", "Lee");
        assertEquals(Arrays.asList("Ann Lee 555-1234,222 a@a.com,b@b.com", "Bob Ray 333,444 ", "Cy Dee 555 "), phone());
        assertEquals(Arrays.asList(), rows(screen));
    }

    @Test
    public void namesThatDifferOnlyInCaseFormOneGroup() throws Exception {
        Host.boot();
        // "ann lee" joins the Ann Lee group. Here the header keeps the first-added spelling and
        // the members are listed in the order they were added.
        add("Ann Lee;111;", "Bob Ray;222;", "ann lee;333;");
        Activity screen = open(R.id.rl_menu_duplicate_name);
        assertEquals(Arrays.asList("[Ann Lee]", "Ann Lee 111", "ann lee 333"), rows(screen));
        mergeDone(screen, 0, "Ann", "Lee");
        assertEquals(Arrays.asList("Ann Lee 111,333 ", "Bob Ray 222 "), phone());
    }
}
