/*
 * Tests the duplicate-contact screen. It must group contacts whose name, with case ignored, and a
 * number, with punctuation ignored, are both equal. The test shows a header row and then one row
 * per member, and merges a group into one phone contact through the name dialog. After each merge
 * the group leaves the rebuilt list while the other contacts stay as they were.
 */
package com.cyrevio.duplicate.contact;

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
public class DuplicateContactActivityTest {

    @Test
    public void groupsSameNameAndNumberAndMergesEachGroupIntoOneContact() throws Exception {
        Host.boot();
        // Ann's "555-1234" and "5551234" count as the same number. Bob Ray with 998 shares only
        // the name, and Cy Dee matches no one, so only two groups show.
        add("Ann Lee;555-1234;ann@a.com", "Ann Lee;5551234,777;ann2@b.com", "Bob Ray;999;bob@b.com", "Bob Ray;999;",
                "Bob Ray;998;", "Cy Dee;123;");
        Activity screen = open(R.id.rl_menu_duplicate_contact);
        assertEquals(Arrays.asList("[Ann Lee]", "Ann Lee 5551234", "Ann Lee 5551234", "[Bob Ray]", "Bob Ray 999", "Bob Ray 999"),
                rows(screen));
        // Row 3 is the [Bob Ray] header, so the merge icon that is clicked is the header row's
        // icon.
        refusesEmptyNames(screen, 3);

        mergeDone(screen, 3, "Bob", "Ray");
        assertEquals(Arrays.asList("Ann Lee 555-1234 ann@a.com", "Ann Lee 5551234,777 ann2@b.com", "Bob Ray 998 ",
                "Bob Ray 999 bob@b.com", "Cy Dee 123 "), phone());
        assertEquals(Arrays.asList("[Ann Lee]", "Ann Lee 5551234", "Ann Lee 5551234"), rows(screen));

        // Merging the Ann group keeps "5551234,777", with 555-1234 folded into 5551234, and joins
        // both emails under the new name Ann Smith. No groups remain afterwards.
        mergeDone(screen, 0, "Ann", "Smith");
        assertEquals(Arrays.asList("Ann Smith 5551234,777 ann2@b.com,ann@a.com", "Bob Ray 998 ", "Bob Ray 999 bob@b.com",
                "Cy Dee 123 "), phone());
        assertEquals(Arrays.asList(), rows(screen));
    }

    @Test
    public void namesThatDifferOnlyInCaseFormOneGroup() throws Exception {
        Host.boot();
        // "ann lee" was added last but heads the group and is listed first. The merged contact
        // takes the typed name "Ann Lee" and keeps 111 once.
        add("Ann Lee;111;", "Bob Ray;222;", "ann lee;111;");
        Activity screen = open(R.id.rl_menu_duplicate_contact);
        assertEquals(Arrays.asList("[ann lee]", "ann lee 111", "Ann Lee 111"), rows(screen));
        mergeDone(screen, 0, "Ann", "Lee");
        assertEquals(Arrays.asList("Ann Lee 111 ", "Bob Ray 222 "), phone());
    }
}
