/*
 * Helpers shared by the four duplicate-screen tests. add feeds "name;numbers;emails" lines to
 * ContactsFile. open waits until the screen's list has an adapter. rows forces a layout and reads
 * each attached row. merge clicks a row's merge icon, fills the name dialog and waits for a new
 * toast. refusesEmptyNames and mergeDone build on merge. phone and column read each contact's
 * name, numbers and emails back from the provider, so the tests can compare the stored result
 * after a merge.
 */
package com.cyrevio.duplicate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.R;
import com.cyrevio.host.Host;
import com.cyrevio.host.ContactsFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Test help for the duplicate screens: contacts in, the screen from the home row, its rows, a merge, the phone's contacts out. */
public final class DuplicateScreen {
    private DuplicateScreen() {
    }

    /** Adds "name;number,number;email,email" contacts to the phone. */
    public static void add(String... contacts) throws Exception {
        ContactsFile.add(resolver(), contacts);
    }

    /** Starts the home screen, taps its row and returns the screen it opens once that screen shows its rows. */
    public static Activity open(int row) {
        Activity screen = Host.openFromHome(row);
        // The screen fills its list asynchronously. rows and merge need the adapter to be set
        // before they can find any child.
        Host.runUntil(() -> list(screen).getAdapter() != null);
        return screen;
    }

    /** The rows shown: "[heading]" for a group header, else "title number". */
    public static List<String> rows(Activity screen) {
        RecyclerView list = list(screen);
        int exactly = View.MeasureSpec.EXACTLY;
        // Measures and lays out the list at a fixed 480 by 10000 px so that Robolectric attaches
        // the rows. Rows beyond 10000 px would not be attached and would be missing from the
        // result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(10000, exactly));
        list.layout(0, 0, 480, 10000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView heading = row.findViewById(R.id.tv_heading);
            // A header row is recognised by having a tv_heading view. Other rows are read as title
            // plus number, for example "Ann Lee 5551234".
            rows.add(heading != null ? "[" + heading.getText() + "]"
                    : ((TextView) row.findViewById(R.id.tv_title)).getText() + " " + ((TextView) row.findViewById(R.id.tv_number)).getText());
        }
        return rows;
    }

    /** Taps the merge icon of the given row, and on the dialog the interstitial leads to sets the names and presses Merge. */
    public static Dialog merge(Activity screen, int row, String first, String last) {
        // Lays the list out first, so that the child at the given index exists before its icon is
        // clicked.
        rows(screen);
        // Both values are recorded before the click. The waits below then accept only a dialog
        // other than this one and a toast count above this one.
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        list(screen).getChildAt(row).findViewById(R.id.img_merge).performClick();
        // The click may first show some other dialog. The wait also requires the newest dialog to
        // contain btn_merge, so it ends only on the name dialog.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.btn_merge) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_fname)).setText(first);
        ((EditText) dialog.findViewById(R.id.et_lname)).setText(last);
        dialog.findViewById(R.id.btn_merge).performClick();
        // Any new toast ends the wait, whether it reports success or an empty name. The caller
        // checks which one it was.
        Host.runUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The dialog is returned so that a caller can click its Cancel button.
        return dialog;
    }

    /** An empty first name, then an empty last name: each gives its toast, the phone's contacts stay; Cancel closes. */
    public static void refusesEmptyNames(Activity screen, int row) {
        List<String> before = phone();
        // First merge attempt with an empty first name must give the efnm toast. The second
        // attempt has an empty last name, expects the elnm toast, and then cancels. The phone
        // snapshot taken before both attempts must be unchanged.
        merge(screen, row, "", "Lee");
        assertEquals(screen.getString(R.string.merge_popup_msg_efnm), ShadowToast.getTextOfLatestToast());
        merge(screen, row, "Ann", "").findViewById(R.id.btn_cancel).performClick();
        assertEquals(screen.getString(R.string.merge_popup_msg_elnm), ShadowToast.getTextOfLatestToast());
        assertEquals(before, phone());
    }

    /** Merges with the given names and waits for the merge's toast and the rebuilt list. */
    public static void mergeDone(Activity screen, int row, String first, String last) {
        // Keeps the adapter that is shown now. Finishing the wait also requires the screen to have
        // set a different adapter after the merge.
        RecyclerView.Adapter<?> shown = list(screen).getAdapter();
        merge(screen, row, first, last);
        String done = screen.getString(R.string.merge_popup_msg_success);
        Host.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()) && list(screen).getAdapter() != shown);
    }

    /** The phone's contacts, sorted, each as "name numbers emails" (lists comma-joined in their order). */
    public static List<String> phone() {
        List<String> all = new ArrayList<>();
        // No sort order is passed here. Order comes only from the Java sort of the whole strings
        // further down.
        try (Cursor c = resolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null)) {
            while (c.moveToNext()) {
                String id = c.getString(0);
                all.add(c.getString(1) + " " + column(Phone.CONTENT_URI, Phone.NUMBER, id) + " " + column(Email.CONTENT_URI, Email.ADDRESS, id));
            }
        }
        // Sorting whole strings makes the result independent of provider order. Contacts with the
        // same name are ordered by their number text.
        Collections.sort(all);
        return all;
    }

    private static String column(android.net.Uri uri, String column, String contactId) {
        List<String> values = new ArrayList<>();
        // Phone.CONTACT_ID is the shared contact_id column of data rows, so the same filter also
        // selects email rows for the contact.
        try (Cursor c = resolver().query(uri, new String[]{column}, Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        // Values are joined in the provider's row order. A contact with no rows of this kind gives
        // "".
        return String.join(",", values);
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }


    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }
}
