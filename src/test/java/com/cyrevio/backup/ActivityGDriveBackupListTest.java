/*
 * Tests the list of Drive backups, where the account's Drive folder is the local directory that
 * BackupHost.drive names. The first test seeds two files, stores the folder id, answers the
 * sign-in and checks each row action. The download icon copies a file into the external cache
 * folder, share sends a local copy of the file, and delete removes it from Drive and from the
 * list. The second test takes two Drive backups from MainActivity's Backup tab, logs out there,
 * and checks that the list opened afterwards asks to sign in again before it shows both files.
 */
package com.cyrevio.backup;

import static com.cyrevio.backup.BackupHost.drive;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.AppController;
import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;
import com.lansato.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ActivityGDriveBackupListTest {

    private static void tap(RecyclerView rows, int row, int button) {
        rows.getChildAt(row).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void signsInListsImportsSharesAndDeletes() throws Exception {
        Application app = BackupHost.boot();
        drive(app).mkdirs();
        for (String name : new String[]{"backup_1.vcf", "backup_2.vcf"})
            Files.write(new File(drive(app), name).toPath(), name.getBytes());
        // The saved folder id is set to the same folder name that BackupHost.drive uses for the
        // account's folder.
        new Prefs(app).setFolderId(AppController.folderName);

        ActivityGDriveBackupList list = Robolectric.buildActivity(ActivityGDriveBackupList.class).setup().get();
        // The rows are read only after the sign-in is answered.
        BackupHost.signIn(list);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("backup_1.vcf", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_filename)).getText().toString());

        // On this screen the icon with the upload id fetches the Drive file into the activity's
        // external cache folder, as the byte check shows.
        tap(rows, 0, R.id.img_upload_gdrive);
        assertArrayEquals("backup_1.vcf".getBytes(),
                Files.readAllBytes(new File(list.getExternalCacheDir(), "backup_1.vcf").toPath()));

        tap(rows, 1, R.id.img_share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's path is a local file that holds backup_2.vcf's bytes.
        assertArrayEquals("backup_2.vcf".getBytes(), Files.readAllBytes(new File(stream.getPath()).toPath()));

        tap(rows, 0, R.id.img_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(drive(app), "backup_1.vcf").exists());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void afterLogOutOnTheTabTheListSignsInAndShowsTheBackups() throws Exception {
        Application app = BackupHost.boot();
        PhoneContacts.addContact(app.getContentResolver(), "Ann", Collections.singletonList("111"),
                Collections.emptyList(), null, null);
        MainActivity main = BackupHost.openBackupTab();
        main.findViewById(R.id.tv_login_gd).performClick();
        BackupHost.signIn(main);
        for (int i = 1; i <= 2; i++) {
            // Backups taken within the same second would get the same name, and the folder would
            // never reach two files.
            Thread.sleep(1000); // the backups' names tell seconds apart
            main.findViewById(R.id.btn_take_gbackup).performClick();
            // A final copy of the loop counter for use inside the lambda.
            int count = i;
            BackupHost.runWork(() -> drive(app).list().length == count && !new Prefs(app).isBackupRunning());
        }
        // After logging out, the list that View opens must start a new sign-in before it shows the
        // backups.
        main.findViewById(R.id.tv_logout_gd).performClick();
        main.findViewById(R.id.btn_view_gbackup).performClick();
        ShadowLooper.idleMainLooper();

        ActivityGDriveBackupList list = (ActivityGDriveBackupList) Host.next(main);
        BackupHost.signIn(list);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
