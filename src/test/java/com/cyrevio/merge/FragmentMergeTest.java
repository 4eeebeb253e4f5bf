/*
 * Seeds the contacts provider through ContactsFile, opens MainActivity on the merge tab, and
 * checks the four duplicate badges and that each menu row starts its duplicate screen. MERGE is
 * public so other tests can read the same badges in the same order.
 */
package com.cyrevio.merge;

import static com.cyrevio.home.FragmentHomeV2Test.badges;
import static com.cyrevio.home.FragmentHomeV2Test.showTab;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.duplicate.contact.DuplicateContactActivity;
import com.cyrevio.duplicate.emails.DuplicateEmailActivity;
import com.cyrevio.duplicate.name.DuplicateNameActivity;
import com.cyrevio.duplicate.phone.DuplicatePhoneActivity;
import com.cyrevio.host.ContactsFile;
import com.cyrevio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FragmentMergeTest {
    /** The merge tab's badges: duplicate contacts, phones, names, emails. */
    public static final int[] MERGE = {R.id.tv_badge_duplicate_contact, R.id.tv_badge_duplicate_phone,
            R.id.tv_badge_duplicate_names, R.id.tv_badge_duplicate_email};

    @Test
    public void mergeTabShowsItsFourCountsAndRowsOpenTheirScreens() throws Exception {
        ContactsFile.add(Host.boot().getContentResolver(), "Ann;0701111111;a@x.se", "Ann;0701111111;a@x.se", "Bo;0702222222", "Bo;0703333333",
                "Cy;0702222222", "Di;0703333333", "Ed;0704444444");
        MainActivity main = Host.startMain();
        showTab(main, R.id.action_merge);
        assertEquals(asList("1", "3", "2", "1"), badges(main, MERGE));

        // rows and screens are paired by index, so the click on rows[i] must start screens[i].
        int[] rows = {R.id.rl_menu_duplicate_contact, R.id.rl_menu_duplicate_phone, R.id.rl_menu_duplicate_name,
                R.id.rl_menu_duplicate_email};
        Class<?>[] screens = {DuplicateContactActivity.class, DuplicatePhoneActivity.class,
                DuplicateNameActivity.class, DuplicateEmailActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Runs any work the click posted on the main thread before the started intent is read.
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
