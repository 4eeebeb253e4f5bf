/*
 * Drives ContactListActivity under Robolectric after Host.boot, checking the sectioned list, the
 * select-all delete and the three merge modes. Each test seeds contacts, runs MainActivity's
 * loader so the shared contact state is filled, then opens the list screen with a home-row label
 * as its mode. The list is laid out at 480 by 800 so that rows exist to read. Results are read
 * back from the provider through the Contacts library, so they reflect what was actually written.
 */
package com.cyrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Email;
import com.github.tamir7.contacts.PhoneNumber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.boot();
        // A new process starts with an empty shared list; MainActivity's loader fills it.
        MainActivity.allContacts = new ArrayList<>();
    }

    private void add(String name, List<String> numbers, List<String> emails) throws Exception {
        // name may be null; the first test adds such a contact and expects its row to show only
        // the number.
        PhoneContacts.addContact(app.getContentResolver(), name, numbers, emails, null, null);
    }

    /** Loads MainActivity until its old loader has filled contactManager. */
    static void loadMain() {
        MainActivity main = Host.startMain();
        // The closing of the loader's progress dialog is taken as the sign that loading has
        // finished.
        Host.runUntil(() -> !main.progress.isShowing());
    }

    /** Opens the old list with a home row's label, as the host's intent does, and waits for its loader. */
    private ContactListActivity open(int label) {
        Intent intent = new Intent(app, ContactListActivity.class)
                .putExtra(ContactListActivity.KEY_ITEM_NAME, app.getString(label));
        ContactListActivity screen = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // The screen's own loader is awaited through whichever dialog is latest, which assumes its
        // progress dialog was the last one shown.
        Host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView list = screen.findViewById(R.id.contact_list);
        // An explicit measure and layout at 480 by 800 makes the RecyclerView create its visible
        // child rows, which rows() then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return screen;
    }

    /** Each row's name and number, with "#" before a row that draws a section header. */
    private static List<String> rows(ContactListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.contact_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Any positive top decoration marks a section start; a contact with no number shows
            // nothing after the space, as in "#Cara ".
            rows.add((list.getLayoutManager().getTopDecorationHeight(row) > 0 ? "#" : "")
                    + ((TextView) row.findViewById(R.id.contact_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.contact_number)).getText());
        }
        return rows;
    }

    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.runUntil(() -> true);
    }

    /** The phone's contacts as "name [numbers and emails]", sorted. */
    private List<String> phoneBook() {
        Contacts.initialize(app);
        List<String> book = new ArrayList<>();
        for (Contact c : Contacts.getQuery().find()) {
            List<String> data = new ArrayList<>();
            for (PhoneNumber p : c.getPhoneNumbers()) data.add(p.getNumber());
            for (Email e : c.getEmails()) data.add(e.getAddress());
            Collections.sort(data);
            book.add(c.getDisplayName() + " " + data);
        }
        Collections.sort(book);
        return book;
    }

    @Test
    public void allContactsShowSectionsAndSelectAllDeletes() throws Exception {
        add("Bob", Arrays.asList("222"), Collections.emptyList());
        add("alex", Arrays.asList("111"), Collections.emptyList());
        add("Ann", Arrays.asList("333"), Collections.emptyList());
        add("Cara", Collections.emptyList(), Arrays.asList("cara@mail.com"));
        add(null, Arrays.asList("5550101"), Collections.emptyList());
        loadMain();
        ContactListActivity screen = open(R.string.home_all_contacts);
        assertEquals("All contacts", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        // The nameless row comes first, and "alex" shows capitalised as Alex ahead of Ann. Ann
        // shares Alex's A section, so her row has no "#".
        assertEquals(Arrays.asList("# 5550101", "#Alex 111", "Ann 333", "#Bob 222", "#Cara "), rows(screen));

        // The toolbar selector selects every row and reveals delete; the positive answer then
        // removes all five contacts, including the nameless and the numberless one.
        screen.findViewById(R.id.img_selector).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_delete).getVisibility());
        screen.findViewById(R.id.img_delete).performClick();
        Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Collections.emptyList(), phoneBook());
        // The toast leads with the deleted count, 5, and the screen finishes with RESULT_OK.
        assertEquals("5 " + app.getString(R.string.contact_del), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void mergeByPhoneAndByNameKeepsEveryNumberAndEmail() throws Exception {
        add("Ann Lee", Arrays.asList("111"), Arrays.asList("a@mail.com"));
        add("Ann Lee", Arrays.asList("333", "1 11"), Arrays.asList("b@mail.com"));
        add("Bob Ray", Arrays.asList("222"), Collections.emptyList());
        add("Bob Ray", Arrays.asList("444"), Arrays.asList("c@mail.com"));
        loadMain();

        ContactListActivity phones = open(R.string.home_all_duplicate_phone);
        // Only Ann Lee's pair shares a number once the space in "1 11" is ignored; Bob Ray's
        // numbers differ, so he does not appear in phone mode.
        assertEquals(Arrays.asList("#Ann Lee 111", "Ann Lee 111"), rows(phones));
        ((RecyclerView) phones.findViewById(R.id.contact_list)).getChildAt(0)
                .findViewById(R.id.img_selector).performClick();
        // Tapping the row opens a merge dialog; in this mode the merge button's container is GONE,
        // and the shared name "Ann Lee" is split at the space into Ann and Lee.
        AlertDialog merge = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, ((View) merge.findViewById(R.id.btn_merge).getParent()).getVisibility());
        assertEquals("Ann", ((TextView) merge.findViewById(R.id.et_fname)).getText().toString());
        assertEquals("Lee", ((TextView) merge.findViewById(R.id.et_lname)).getText().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(phones).getResultCode());
        assertEquals(app.getString(R.string.contact_merge_sucess), ShadowToast.getTextOfLatestToast());

        ContactListActivity names = open(R.string.home_all_similar_name);
        // After the first merge only Bob Ray is left in same-name mode; his 444 contact comes
        // first, and the tap goes to the second row.
        assertEquals(Arrays.asList("#Bob Ray 444", "Bob Ray 222"), rows(names));
        ((RecyclerView) names.findViewById(R.id.contact_list)).getChildAt(1)
                .findViewById(R.id.img_selector).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Each merge leaves a single contact holding the union of the group's data, with 111 kept
        // once even though "1 11" was also present.
        assertEquals(Arrays.asList("Ann Lee [111, 333, a@mail.com, b@mail.com]", "Bob Ray [222, 444, c@mail.com]"),
                phoneBook());
    }

    @Test
    public void mergeByEmailJoinsTheContactsOfThatEmail() throws Exception {
        add("Ann Lee", Arrays.asList("111"), Arrays.asList("a@mail.com"));
        add("Bea Moe", Arrays.asList("222"), Arrays.asList("a@mail.com"));
        add("Ann Lee", Arrays.asList("333"), Collections.emptyList());
        loadMain();

        ContactListActivity emails = open(R.string.home_all_duplicate_emails);
        // Both contacts carrying the shared address are listed, each starting its own section; the
        // second Ann Lee, who has no email, is left out.
        assertEquals(Arrays.asList("#Ann Lee 111", "#Bea Moe 222"), rows(emails));
        ((RecyclerView) emails.findViewById(R.id.contact_list)).getChildAt(0)
                .findViewById(R.id.img_selector).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // The merge keeps the name Ann Lee and gathers both numbers and the one email, while the
        // same-named contact without that email stays separate.
        assertEquals(Arrays.asList("Ann Lee [111, 222, a@mail.com]", "Ann Lee [333]"), phoneBook());
    }
}
