/*
 * Tests the duplicate-email screen. It must group contacts that share an email address with case
 * ignored, show a header per address, and merge a group into one contact. The merged contact joins
 * all numbers and keeps the shared address once. Groups that were merged drop out of the rebuilt
 * list.
 */
package com.cyrevio.duplicate.emails;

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
public class DuplicateEmailActivityTest {

    @Test
    public void groupsContactsByEmailAndMergesEachGroupIntoOneContact() throws Exception {
        Host.boot();
        add("Ann Lee;111;x@a.com", "Bob Ray;222;x@a.com", "Cy Dee;333,111;y@b.com", "Di Fox;444;y@b.com", "Ed Gun;555;z@c.com");
        Activity screen = open(R.id.rl_menu_duplicate_email);
        // A row lists all of a member's numbers joined by ", ", as in "Cy Dee 333, 111".
        assertEquals(Arrays.asList("[x@a.com]", "Ann Lee 111", "Bob Ray 222", "[y@b.com]", "Cy Dee 333, 111", "Di Fox 444"),
                rows(screen));
        refusesEmptyNames(screen, 3);

        mergeDone(screen, 3, "Cy", "Dee");
        assertEquals(Arrays.asList("Ann Lee 111 x@a.com", "Bob Ray 222 x@a.com", "Cy Dee 333,111,444 y@b.com", "Ed Gun 555 z@c.com"),
                phone());
        assertEquals(Arrays.asList("[x@a.com]", "Ann Lee 111", "Bob Ray 222"), rows(screen));

        mergeDone(screen, 0, "Ann", "Ray");
        assertEquals(Arrays.asList("Ann Ray 111,222 x@a.com", "Cy Dee 333,111,444 y@b.com", "Ed Gun 555 z@c.com"), phone());
        assertEquals(Arrays.asList(), rows(screen));
    }

    @Test
    public void emailsThatDifferOnlyInCaseFormOneGroup() throws Exception {
        Host.boot();
        add("Ann Lee;111;x@a.com", "Bob Ray;222;X@A.com");
        Activity screen = open(R.id.rl_menu_duplicate_email);
        assertEquals(Arrays.asList("[x@a.com]", "Ann Lee 111", "Bob Ray 222"), rows(screen));
        mergeDone(screen, 0, "Ann", "Ray");
        assertEquals(Arrays.asList("Ann Ray 111,222 x@a.com"), phone());
    }
}
