/*
 * Robolectric tests of the backup tab on the main screen: a local backup, a Drive sign-in with
 * backup and sign-out, stopping the progress polling when the user leaves the tab, and how the
 * progress bars and buttons behave around a running backup. setUp boots the app through BackupHost
 * and puts one phone contact, Ann with number 111, into the phone. Every test's backup output must
 * contain that contact. The private helpers need openTab to have set main first. They click a
 * view, idle the main looper so work posted by the click runs, and then read the newest toast or
 * the newly started screen. Background backup work only advances inside BackupHost.runWork, which
 * runs until the given condition holds.
 */
package com.cyrevio.backup;

import static com.cyrevio.backup.BackupHost.drive;
import static com.cyrevio.backup.BackupHost.runWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.cyrevio.AppController;
import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lansato.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FragmentBackupTest {
    /**
     * Set once per test by setUp. It serves as the context for strings, prefs and the backup
     * folders.
     */
    private Application app;
    /**
     * Null until openTab runs, so tap and next fail with a NullPointerException if a test calls
     * them before openTab.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = BackupHost.boot();
        // This is the only contact in the phone. The backups below are checked for its vCard
        // lines: FN:Ann, and TEL with number 111.
        PhoneContacts.addContact(app.getContentResolver(), "Ann", Collections.singletonList("111"),
                Collections.emptyList(), null, null);
    }

    private void openTab() {
        main = BackupHost.openBackupTab();
    }

    /**
     * Returns the newest toast overall, not one made by this click. If the click shows no toast,
     * the caller sees an older toast or null.
     */
    private String tap(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Used as the stop condition for runWork. It turns true once the newest toast equals the given
     * string resource.
     */
    private boolean toasted(int text) {
        return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Idling first lets an activity start that the click posted take place before Host.next reads
     * the started intent.
     */
    private Class<?> next() {
        ShadowLooper.idleMainLooper();
        return Host.next(main).getClass();
    }

    @Test
    public void localBackupRunsAndViewOpensTheList() throws Exception {
        openTab();
        assertEquals(app.getString(R.string.msg_bkp_started), tap(R.id.btn_take_local_backup));
        // The worker runs until the local done toast shows. Only then are the bar and the written
        // file checked.
        runWork(() -> toasted(R.string.msg_bkp_done_local));
        assertEquals(View.GONE, main.findViewById(R.id.progress_local_backup).getVisibility());
        // A local backup must leave exactly one file in the app directory. It is read as text and
        // must hold the CRLF-terminated FN line.
        File[] files = AppController.getAppDir(app).listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("FN:Ann\r\n"));

        tap(R.id.btn_view_local_backup);
        assertEquals(ActivityBackupList.class, next());
    }

    @Test
    public void driveSignsInBacksUpAndSignsOut() throws Exception {
        openTab();
        // Before sign-in the logout link is hidden. It becomes visible once BackupHost.signIn has
        // finished.
        assertEquals(View.GONE, main.findViewById(R.id.tv_logout_gd).getVisibility());
        tap(R.id.btn_take_gbackup);
        // Completes the sign-in flow that the first Drive tap started. After it, the login name
        // shows BackupHost.EMAIL and the display name contains Ann.
        BackupHost.signIn(main);
        assertEquals(BackupHost.EMAIL, main.<TextView>findViewById(R.id.tv_login_name).getText().toString());
        assertTrue(main.<TextView>findViewById(R.id.tv_login_dname).getText().toString().contains("Ann"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_logout_gd).getVisibility());
        assertEquals(AppController.folderName, new Prefs(app).getFolderId());
        assertTrue(drive(app).isDirectory());

        assertEquals(app.getString(R.string.msg_bkp_started_gd), tap(R.id.btn_take_gbackup));
        runWork(() -> toasted(R.string.msg_bkp_done_gd));
        File[] files = drive(app).listFiles();
        assertEquals(1, files.length);
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("TEL;TYPE=WORK,VOICE: 111\r\n"));
        // After a Drive backup, the app directory must hold no file. Only the Drive folder keeps
        // the single backup.
        assertEquals(0, AppController.getAppDir(app).listFiles().length);

        tap(R.id.btn_view_gbackup);
        assertEquals(ActivityGDriveBackupList.class, next());
        // Signing out shows the login link again and hides the signed-in block. The next login tap
        // must start the Google sign-in intent for a result.
        tap(R.id.tv_logout_gd);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_gd).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_signin_content).getVisibility());
        tap(R.id.tv_login_gd);
        assertEquals(com.google.android.gms.auth.api.signin.GoogleSignInClient.ACTION_SIGN_IN, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void leavingTheTabWhileABackupRunsStopsItsPolling() {
        Prefs prefs = new Prefs(app);
        prefs.setBackupStarted(true);
        prefs.setBackupTotalRecords(3);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        openTab();
        main.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.action_contact);
        Host.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("timer") && !before.contains(t)));
    }

    @Test
    public void aNewBackupStartsItsBarAtZeroAndARunningOneRefusesBoth() throws Exception {
        // the last backup, on Drive, finished: neither its 3 of 3 records nor its bar count for the next one
        Prefs prefs = new Prefs(app);
        // Prefs describe a finished Drive backup with 3 of 3 records done. A fresh local backup
        // must not reuse that count or show the Drive bar.
        prefs.setBackupType(Prefs.Companion.getBACKUP_TYPE_GDRIVE());
        prefs.setBackupTotalRecords(3);
        for (int i = 0; i < 3; i++) prefs.setBackupProgress();
        openTab();
        View bar = main.findViewById(R.id.progress_local_backup), driveBar = main.findViewById(R.id.progress_gdrive_backup);
        tap(R.id.btn_take_local_backup);
        // The wait also stops on the wrong outcomes, the Drive bar showing or a Drive done toast,
        // so that the asserts below fail instead of the wait hanging.
        Host.runUntil(() -> bar.getVisibility() == View.VISIBLE || driveBar.getVisibility() == View.VISIBLE
                || toasted(R.string.msg_bkp_done_gd));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, driveBar.getVisibility());

        // While backupStarted is true, both buttons must only toast "running". No unique work
        // named GDriveBackup_backup may be enqueued.
        prefs.setBackupStarted(true);
        assertEquals(app.getString(R.string.msg_bkp_running), tap(R.id.btn_take_local_backup));
        assertEquals(app.getString(R.string.msg_bkp_running), tap(R.id.btn_take_gbackup));
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("GDriveBackup_backup").get().isEmpty());
    }
}
