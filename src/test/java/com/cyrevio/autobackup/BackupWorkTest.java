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
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.cyrevio.AppController;
import com.cyrevio.R;
import com.cyrevio.backup.BackupHost;
import com.cyrevio.host.PhoneContacts;
import com.lansato.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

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
        assertTrue(backups()[0].getName().matches("backup_\\d{4}-\\w{3}-\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.vcf"));
        assertEquals(card("Ann", "Acme", "111", "ann@x.org", "1990-05-01")
                        + card("Ann", "Acme", "222", "ann@x.org", "1990-05-01") + card("Bob", "", "333", "", ""),
                new String(Files.readAllBytes(backups()[0].toPath())));
        assertEquals(3, prefs.getBackupTotalRecords());
        assertEquals(3, prefs.getBackupProgress());
        assertEquals(Prefs.Companion.getBACKUP_TYPE_LOCAL(), prefs.getBackupType());
        assertEquals(app.getString(R.string.notification_backup_title), shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString("android.title"));
    }

    /** Sets the zone so that the wall clock shows h:00:00 now. */
    private static void clockAt(int h) {
        int offset = (int) Math.floorMod(h * 3_600_000L - LocalTime.now(ZoneOffset.UTC).toNanoOfDay() / 1_000_000
                + 43_200_000, 86_400_000) - 43_200_000;
        TimeZone.setDefault(new SimpleTimeZone(offset, ZoneOffset.ofTotalSeconds(offset / 1000).getId()));
    }

    /** The pending "auto_backup" work and its delay in seconds. */
    private Object[] pending() throws Exception {
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_backup").get())
            if (info.getState() == WorkInfo.State.ENQUEUED)
                return new Object[]{info.getId(), CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app)
                        .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString()).initialDelay / 1000).get()};
        return null;
    }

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
        clockAt(20);
        AutoBackup.Companion.runAt(app);
        Object[] first = pending();
        assertTrue("waits " + first[1] + " s", (long) first[1] > 1800 - 5 && (long) first[1] <= 1800);

        clockAt(21);
        prefs.setAutoBackupEnableDisable(false);
        runAutoBackup();
        assertEquals(0, backups().length);
        assertEquals(first[0], pending()[0]);

        prefs.setAutoBackupEnableDisable(true);
        runAutoBackup();
        runWork(() -> backups().length == 1 && !prefs.isBackupRunning());
        Object[] next = pending();
        assertNotEquals(first[0], next[0]);
        assertTrue("waits " + next[1] + " s", (long) next[1] > 84_600 - 5 && (long) next[1] <= 84_600);
    }
}
