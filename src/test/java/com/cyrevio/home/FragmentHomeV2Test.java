/*
 * Robolectric tests of the home tab's badges and rows. Each test adds contacts through
 * ContactsFile, starts Main through Host and reads badge texts, using "-" for a hidden badge. The
 * tests check the counts for several contact sets, that each home row starts its own screen once
 * after the first-tap ad gate, and that counts are computed again after a merging screen returns
 * RESULT_OK. They also check that the merge tab shows the same duplicate counts. HOME, badges and
 * showTab are public so that the merge tab's test can reuse them.
 */
package com.cyrevio.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.duplicate.DuplicateScreen;
import com.cyrevio.host.ContactsFile;
import com.cyrevio.host.Host;
import com.cyrevio.merge.FragmentMergeTest;
import com.lansato.ContactModal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeV2Test {
    /** all, duplicate contacts, phones, names, emails, name is number, no phone, no phone and no email */
    public static final int[] HOME = {R.id.tv_badge_all_contact, R.id.tv_badge_duplicate_contact,
            R.id.tv_badge_duplicate_phone, R.id.tv_badge_duplicate_names, R.id.tv_badge_duplicate_email,
            R.id.tv_badge_unn_name, R.id.tv_badge_unn_phone, R.id.tv_badge_unn_phone_email};
    private Application app;

    @Before
    public void setUp() {
        app = Host.boot();
    }

    /** The badges' texts; "-" where a badge is hidden. */
    public static List<String> badges(Activity screen, int... ids) {
        // Returns one text per id, in the given order. A hidden badge is reported as "-", so a
        // hidden badge can be told apart from one showing "0".
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            TextView badge = screen.findViewById(id);
            texts.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "-");
        }
        return texts;
    }

    @Test
    public void badgesShowTheCountsOfThePhonesContacts() throws Exception {
        ContactsFile.add(app.getContentResolver(), "Ann Lee;0701111111;ann@x.se", "Ann Lee;070 111 1111;ann@x.se", "Bo;0702222222", "Bo;0705555555",
                "0703333333;0703333333", "Dan;0704444444", "Eva;0704444444", "Fia;0706666666", "Fia;0707777777",
                "Cy;;cy@x.se", "Gus");
        MainActivity main = Host.startMain();
        assertEquals(asList("11", "1", "2", "3", "1", "1", "2", "1"), badges(main, HOME));
    }

    @Test
    public void eachRowOpensItsScreenOnceThroughTheAdGate() throws Exception {
        MainActivity main = Host.startMain();
        int[] rows = {R.id.rl_menu_all_contacts, R.id.rl_menu_duplicate_contact, R.id.rl_menu_duplicate_phone,
                R.id.rl_menu_duplicate_name, R.id.rl_menu_duplicate_email, R.id.rl_menu_no_name,
                R.id.rl_menu_no_phone, R.id.rl_menu_no_phone_no_email, R.id.rl_menu_recent};
        String[] screens = {"contactlist.ContactListActivity", "duplicate.contact.DuplicateContactActivity",
                "duplicate.phone.DuplicatePhoneActivity", "duplicate.name.DuplicateNameActivity",
                "duplicate.emails.DuplicateEmailActivity", "unnecessary.noname.NoNameActivity",
                "unnecessary.nophone.NoPhoneActivity", "unnecessary.nophoneemail.NoPhoneNoEmailActivity",
                "filters.recent.RecentlyAddedActivity"};
        // -1 is what Robolectric records as the request code when a screen is started without
        // asking for a result.
        int[] requestCodes = {500, 500, 500, 500, 500, 500, 500, -1, -1}; // the screens that set a result are asked for it
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            if (i == 0) assertNull(shadowOf(main).getNextStartedActivity()); // the first tap shows an ad, then opens
            ShadowLooper.idleMainLooper();
            assertEquals("com.cyrevio." + screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Exactly one screen starts per click. A second entry here would mean a duplicate
            // start.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(requestCodes[i], shadowOf(main).getNextStartedActivityForResult().requestCode);
        }
    }

    @Test
    public void countsAreComputedAgainWhenAStartedScreenReturnsOk() throws Exception {
        // Two identical Ann contacts give 2 contacts and one duplicate-contact group.
        ContactsFile.add(app.getContentResolver(), "Ann;0701111111", "Ann;0701111111");
        MainActivity main = Host.startMain();
        assertEquals(asList("2", "1"), badges(main, R.id.tv_badge_all_contact, R.id.tv_badge_duplicate_contact));
        main.findViewById(R.id.rl_menu_duplicate_contact).performClick();
        ShadowLooper.idleMainLooper();
        // The intent is peeked, not consumed, so Host.next can still take it. It is kept to hand
        // the screen's result back below.
        Intent started = shadowOf(main).peekNextStartedActivity();
        Activity screen = Host.next(main);
        Host.runUntil(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter() != null);
        DuplicateScreen.mergeDone(screen, 0, "Ann", "Lee");
        screen.onBackPressed();
        // Robolectric does not deliver the result by itself. Main receives the merge screen's code
        // and intent as if that screen had finished.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Waits until Host reports that the home counts are done before reading the badges.
        Host.runUntil(() -> Host.homeCounted(main));
        // the merged contact is read from the phone again
        assertEquals(asList("1", "-"), badges(main, R.id.tv_badge_all_contact, R.id.tv_badge_duplicate_contact));
    }

    /** Taps a tab of the bottom navigation and waits until its screen shows its counts. */
    public static void showTab(MainActivity main, int tab) {
        // The wait ends only when both gif_dc and gif_de are no longer shown. The tab's badges are
        // read after that.
        main.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        Host.runUntil(() -> !main.findViewById(R.id.gif_dc).isShown() && !main.findViewById(R.id.gif_de).isShown());
    }

    @Test
    public void duplicatesNeedTwoIdsAndNonEmptyValuesOnHomeAndMergeTab() throws Exception {
        // Ann/ann: name equal but for case, equal numbers, two ids (counted once a spelling); Bo: other numbers;
        // Cy/Di: other names; Ed: one id; 0708888888: named by the number; four share the empty email
        ContactsFile.add(app.getContentResolver(), "Ann;0701111111;shared@x.se", "ann;070-111 1111;shared@x.se", "Bo;0702222222", "Bo;0703333333",
                "Cy;0704444444;shared@x.se", "Di;0704444444;di@x.se", "Ed;0705555555,070-555 5555;ed@x.se",
                "0708888888;0708888888", "0708888888;0708888888");
        MainActivity main = Host.startMain();
        assertEquals(asList("9", "2", "3", "2", "1", "2", "-", "-"), badges(main, HOME));
        // The merge tab must show the same duplicate counts as the home's duplicate badges.
        showTab(main, R.id.action_merge);
        assertEquals(asList("2", "3", "2", "1"), badges(main, FragmentMergeTest.MERGE));

        // empty name, number and email: no duplicates, but no phone (and no email)
        MainActivity.contactList = new ArrayList<>(asList(new ContactModal(), new ContactModal()));
        // MainActivity.contactList was replaced with two empty contacts just before this. The
        // merge tab must now hide every duplicate badge, because empty values never form a group.
        showTab(main, R.id.action_merge);
        assertEquals(asList("-", "-", "-", "-"), badges(main, FragmentMergeTest.MERGE));
        // Home recounts from the replaced list. It shows all 2, and both empty contacts count
        // under no phone and under no phone and no email, while the other badges stay hidden.
        showTab(main, R.id.action_contact);
        assertEquals(asList("2", "-", "-", "-", "-", "-", "2", "2"), badges(main, HOME));
    }
}
