/*
 * Tests the backup workers, which write vCard files into AppController's app folder. A manual
 * backup writes one card per phone number and records its totals, progress, type and a
 * notification. AutoBackup is kept as pending unique work named "auto_backup" that waits until the
 * next 20:30. When it runs while enabled it backs up and books the following day; when disabled it
 * leaves the pending booking as it was. runWork and the Host clock helpers advance time until the
 * awaited state appears. tearDown restores the default time zone captured when the class loaded,
 * in case a test changed it.
 */
package com.cyrevio.autobackup;

import static com.cyrevio.backup.BackupHost.runWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

import com.cyrevio.AppController;
import com.cyrevio.R;
import com.cyrevio.backup.BackupHost;
import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;
import com.lansato.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BackupWorkTest {
    private static final TimeZone ZONE = TimeZone.getDefault();
    private Application app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = BackupHost.boot();
        prefs = new Prefs(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    /**
     * Builds one expected card. The lines are joined with CRLF and the list ends with an empty
     * element, so every card ends in CRLF, and the TEL value keeps a space after its colon. For
     * Bob, the ORG, EMAIL and BDAY lines have nothing after the colon.
     */
    private static String card(String name, String org, String number, String email, String birthday) {
        return String.join("\r\n", "BEGIN:VCARD", "VERSION:3.0", "N:;" + name + ";;;", "FN:" + name, "ORG:" + org,
                "TEL;TYPE=WORK,VOICE: " + number, "EMAIL;TYPE=PREF,INTERNET:" + email, "BDAY;value=date:" + birthday,
                "END:VCARD", "");
    }

    private File[] backups() {
        return AppController.getAppDir(app).listFiles();
    }

    @Test
    public void manualBackupWritesOneCardPerPhoneRowWithProgressAndNotification() throws Exception {
        // Ann has two numbers and two emails. The expected file has one card per number, each
        // carrying only the first email, the organization and the birthday added below through her
        // raw contact id.
        long ann = PhoneContacts.addContact(app.getContentResolver(), "Ann", Arrays.asList("111", "222"),
                Arrays.asList("ann@x.org", "ann@y.org"), "Acme", "Boss");
        PhoneContacts.addContact(app.getContentResolver(), "Bob", Collections.singletonList("333"),
                Collections.emptyList(), null, null);
        ContentValues birthday = new ContentValues();
        birthday.put(ContactsContract.Data.RAW_CONTACT_ID, ann);
        birthday.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        birthday.put(Event.START_DATE, "1990-05-01");
        birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, birthday);

        ManualBackup.Companion.runAt(app);
        runWork(() -> backups().length == 1 && !prefs.isBackupRunning());
        // The name is backup_ followed by a four-digit year, a three-letter month and a two-digit
        // day, then three two-digit fields split by underscores, ending in .vcf.
        assertTrue(backups()[0].getName().matches("backup_\\d{4}-\\w{3}-\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.vcf"));
        assertEquals(card("Ann", "Acme", "111", "ann@x.org", "1990-05-01")
                        + card("Ann", "Acme", "222", "ann@x.org", "1990-05-01") + card("Bob", "", "333", "", ""),
                new String(Files.readAllBytes(backups()[0].toPath())));
        // Three records are counted: two rows for Ann's numbers and one for Bob.
        assertEquals(3, prefs.getBackupTotalRecords());
        assertEquals(3, prefs.getBackupProgress());
        assertEquals(Prefs.Companion.getBACKUP_TYPE_LOCAL(), prefs.getBackupType());
        assertEquals(app.getString(R.string.notification_backup_title), shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString("android.title"));
    }

    /**
     * Enqueues a single AutoBackup run directly and waits until WorkManager has accepted it. It
     * then advances the looper until that request's state is finished. Checked exceptions from the
     * future are wrapped as AssertionError, because the supplier passed to runWork cannot throw
     * them.
     */
    private void runAutoBackup() throws Exception {
        WorkRequest request = OneTimeWorkRequest.from(AutoBackup.class);
        WorkManager.getInstance(app).enqueue(request).getResult().get();
        runWork(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfoById(request.getId()).get().getState().isFinished();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void autoBackupWaitsForTheNext2030AndOnlyWhileEnabledBacksUpAndReschedules() throws Exception {
        PhoneContacts.addContact(app.getContentResolver(), "Ann", Collections.singletonList("111"),
                Collections.emptyList(), null, null);
        Host.clockAt(20, 0, 0);
        AutoBackup.Companion.runAt(app);
        WorkSpec first = Host.pendingWork("auto_backup");
        // From 20:00:00 to 20:30 is 1,800,000 ms. The lower bound leaves 5 s for time spent
        // between setting the clock and booking the work.
        assertTrue("waits " + first.initialDelay + " ms", first.initialDelay > 1_795_000 && first.initialDelay <= 1_800_000);

        Host.clockAt(21, 0, 0);
        prefs.setAutoBackupEnableDisable(false);
        runAutoBackup();
        assertEquals(0, backups().length);
        // A disabled run writes nothing and leaves the same pending booking in place.
        assertEquals(first.id, Host.pendingWork("auto_backup").id);

        prefs.setAutoBackupEnableDisable(true);
        runAutoBackup();
        runWork(() -> backups().length == 1 && !prefs.isBackupRunning());
        WorkSpec next = Host.pendingWork("auto_backup");
        assertNotEquals(first.id, next.id);
        // From 21:00 to the next day's 20:30 is 23.5 h, which is 84,600,000 ms.
        assertTrue("waits " + next.initialDelay + " ms", next.initialDelay > 84_595_000 && next.initialDelay <= 84_600_000);
    }

    @Test
    public void autoBackupStartedJustBeforeItsTimeRunsOnceAndBooksTheNextDay() throws Exception {
        PhoneContacts.addContact(app.getContentResolver(), "Ann", Collections.singletonList("111"),
                Collections.emptyList(), null, null);
        // This leaves 3 s before 20:30. Running in real time for 3.5 s lets the booked work start,
        // and the next booking is then about a full day away, 86,400,000 ms.
        Host.clockAt(20, 29, 57);
        AutoBackup.Companion.runAt(app);
        Host.runInRealTime(3500);
        Host.runUntil(() -> !prefs.isBackupRunning());
        assertEquals(1, backups().length);
        long delay = Host.pendingWork("auto_backup").initialDelay;
        assertTrue("waits " + delay + " ms", delay > 86_395_000 && delay <= 86_400_000);
    }
}
