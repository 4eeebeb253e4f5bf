/*
 * Opens the older activities that remain in the app and checks what each one shows or does. Each
 * test starts from setUp, which boots the host, adds one phone contact and loads MainActivity
 * first. The backup helper writes vCard files into MyBackups.PATH with fixed modified times, so
 * the rows of MyBackups show known text. Its RecyclerView is measured and laid out by hand,
 * because without that it creates no child rows to inspect. Clicks are checked through the intents
 * the application records as started.
 */
package com.cyrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** The older screens kept in the build, opened by their intents once MainActivity has loaded. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * Set in setUp and used to read strings and the activities started from the application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.boot();
        // One contact, Ann, with one number and no emails, no organization and no title.
        PhoneContacts.addContact(app.getContentResolver(), "Ann", Arrays.asList("111"), Collections.emptyList(), null, null);
        ContactListActivityTest.loadMain();
    }

    /**
     * Creates the file, making its parent folders first because the backup folder may not exist
     * yet. It writes an empty vCard and stamps the modified time in January 2020 in the default
     * time zone. For example, day 6, hour 15, minute 5 gives a row that reads "3:05 PM on Mon, Jan
     * 6, 2020".
     */
    private static File backup(String name, int day, int hour, int minute) throws Exception {
        File file = new File(MyBackups.PATH, name);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("BEGIN:VCARD\r\nEND:VCARD\r\n");
        }
        Calendar time = Calendar.getInstance();
        // Calendar.set leaves the millisecond field as it was, so the stamp may carry a fraction
        // of a second, which the minute-level row text never shows.
        time.set(2020, Calendar.JANUARY, day, hour, minute, 0);
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    @Test
    public void myBackupsListsTheFolderWithTimesAndSendsAFile() throws Exception {
        // Set before the activity is built, so the screen sees mounted storage when it reads the
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        File first = backup("ContactBackup_VCF_1.vcf", 6, 15, 5);
        backup("ContactBackup_VCF_2.vcf", 7, 9, 30);
        MyBackups screen = Robolectric.buildActivity(MyBackups.class).setup().get();
        assertEquals("My backups", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Exact specs of 480 by 800 give enough room that both rows are bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        View row = null;
        for (int i = 0; i < 2; i++) {
            // Some locale data puts a narrow no-break space before AM/PM, so it is turned into a
            // plain space before the comparison.
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString().replace('\u202f', ' ');
            // The order of the rows is not asserted, so each row may hold either time; the loop
            // keeps the Jan 6 row, which shows the file returned as first.
            assertTrue(text, text.equals("Backup taken at 3:05 PM on Mon, Jan 6, 2020")
                    || text.equals("Backup taken at 9:30 AM on Tue, Jan 7, 2020"));
            if (text.contains("Jan 6")) row = list.getChildAt(i);
        }

        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(row.findViewById(R.id.img_upload_gdrive).getVisibility(), row.findViewById(R.id.img_delete).getVisibility()));
        // Email and share each start a chooser that wraps a send intent. The send intent's stream
        // is the file's URI, and for email its subject is the app name followed by " - Contact
        // Backup".
        row.findViewById(R.id.img_email).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.app_name) + " - Contact Backup", send.getStringExtra(Intent.EXTRA_SUBJECT));
        row.findViewById(R.id.img_share).performClick();
        send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(first), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void signupClosesAndSplashAndTestShowTheirLayouts() {
        // Both the close icon and the back text finish Signup. A second instance is built for the
        // back text because the first is already finishing.
        Signup signup = Robolectric.buildActivity(Signup.class).setup().get();
        assertFalse(signup.isFinishing());
        signup.findViewById(R.id.img_close).performClick();
        assertTrue(signup.isFinishing());
        signup = Robolectric.buildActivity(Signup.class).setup().get();
        signup.findViewById(R.id.tv_back).performClick();
        assertTrue(signup.isFinishing());

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(splash.findViewById(R.id.tv_rights));
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The content frame's first child is the inflated layout, and that layout's first child is
        // a TextView that shows the app name.
        ViewGroup layout = (ViewGroup) ((ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
