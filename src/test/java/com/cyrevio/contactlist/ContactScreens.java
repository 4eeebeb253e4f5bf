/*
 * Static helpers shared by the contact-list tests. All of them work through the Robolectric
 * application's content resolver. After each UI action they call Host.runUntil with a condition
 * that already holds before they return or read the screen. Callers add contacts, open a screen
 * from its home row, click rows or Delete, and then read the texts shown or the phone's contact
 * names.
 */
package com.cyrevio.contactlist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.R;
import com.cyrevio.host.Host;
import com.cyrevio.host.ContactsFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test help for the contact screens: fill the phone, open a home row, tap rows and Delete, read the phone. */
public final class ContactScreens {
    /**
     * Private constructor, so the class is never instantiated and holds only static helpers.
     */
    private ContactScreens() {
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a contact with the given name (null for none), comma-separated numbers and emails ("" for none). */
    public static void add(String name, String numbers, String emails) throws Exception {
        // Builds one "name;numbers;emails" line for ContactsFile.add. A null name becomes "", so
        // add(null, "111", "") passes ";111;" with all three fields present.
        ContactsFile.add(resolver(), (name == null ? "" : name) + ";" + numbers + ";" + emails);
    }

    /** Starts Main, taps the home row and returns the screen it opens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(int row) {
        // Unchecked cast. The caller's T must be the activity that the row opens, or a
        // ClassCastException is thrown where the result is assigned.
        T screen = (T) Host.openFromHome(row);
        Host.runUntil(() -> true);
        return screen;
    }

    /** Taps the row at the position in the screen's list. */
    public static void tapRow(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out. The
        // position must therefore be a row currently attached to the list.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.runUntil(() -> true);
    }

    /** Taps Delete in the menu and answers Yes once the dialog shows. */
    public static void deleteYes(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.nav_delete);
        // Waits until the confirmation dialog is showing. Only then can its positive button be
        // fetched.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        yes.performClick();
        Host.runUntil(() -> true);
    }

    /** The texts the shown rows hold in the given view. */
    public static List<String> shown(Activity screen, int textId) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        Host.runUntil(() -> true);
        List<String> texts = new ArrayList<>();
        // Reads only the child views that are currently attached, so rows that are not laid out
        // are left out of the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The display names of the phone's contacts, sorted. */
    public static List<String> phoneNames() {
        List<String> names = new ArrayList<>();
        // Sorting is done by the provider through the DISPLAY_NAME sort order. The list keeps the
        // cursor's order.
        try (Cursor c = resolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, ContactsContract.Contacts.DISPLAY_NAME)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }
}
