/*
 * Tests the list of local backups, which shows backup files from AppController's app folder newest
 * first, skips the text file and shows a not-found label when the list is empty. Each row's icons
 * share through a chooser, upload to the Drive folder after BackupHost answers the sign-in, and
 * delete after a confirming dialog. The rows helper builds a fresh activity, stores it in the list
 * field and lays the RecyclerView out so its children exist. tap and confirm idle the main looper
 * after each click so posted work finishes before the asserts.
 */
package com.cyrevio.backup;

import static com.cyrevio.backup.BackupHost.drive;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevio.AppController;
import com.cyrevio.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ActivityBackupListTest {
    private Application app;
    /**
     * Replaced on every call to rows, so it always refers to the activity built last.
     */
    private ActivityBackupList list;

    @Before
    public void setUp() {
        app = BackupHost.boot();
    }

    private File backup(String name, long modified) throws Exception {
        File file = new File(AppController.getAppDir(app), name);
        // The content includes the file name, so a copy elsewhere can be matched byte for byte.
        Files.write(file.toPath(), ("BEGIN:VCARD " + name).getBytes());
        file.setLastModified(modified);
        return file;
    }

    private RecyclerView rows() {
        list = Robolectric.buildActivity(ActivityBackupList.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // A zero spec is UNSPECIFIED, so the list measures freely, and the 1000 by 2000 layout
        // then creates a child for every row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    private static String name(RecyclerView rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_filename)).getText().toString();
    }

    private void tap(RecyclerView rows, int row, int button) {
        rows.getChildAt(row).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsNewestFirstAndSharesUploadsAndDeletes() throws Exception {
        long now = System.currentTimeMillis();
        // One hour older than backup_new.vcf, so it sorts second. notes.txt gets the newest time
        // but is not listed, as the count of 2 shows.
        File old = backup("backup_old.vcf", now - 3_600_000);
        backup("backup_new.vcf", now);
        backup("notes.txt", now);
        RecyclerView rows = rows();
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("backup_new.vcf", name(rows, 0));
        assertEquals("backup_old.vcf", name(rows, 1));
        assertEquals(View.GONE, list.findViewById(R.id.tv_not_found).getVisibility());

        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.img_email).getVisibility());
        tap(rows, 0, R.id.img_share);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(new File(AppController.getAppDir(app), "backup_new.vcf").getPath(), stream.getPath());

        // The upload first starts a sign-in, and once signIn answers it, the file is written into
        // the account's Drive folder with the same bytes.
        tap(rows, 0, R.id.img_upload_gdrive);
        BackupHost.signIn(list);
        assertEquals(app.getString(R.string.msg_file_uploaded_to_gd), ShadowToast.getTextOfLatestToast());
        assertArrayEquals("BEGIN:VCARD backup_new.vcf".getBytes(),
                Files.readAllBytes(new File(drive(app), "backup_new.vcf").toPath()));

        // Row 1 is the older file, and it is removed only after the positive button of the dialog
        // is pressed.
        tap(rows, 1, R.id.img_delete);
        confirm();
        assertFalse(old.exists());
        assertEquals(app.getString(R.string.msg_bkp_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void missingFileIsToastedAndAnEmptyFolderSaysNotFound() throws Exception {
        File gone = backup("backup_gone.vcf", System.currentTimeMillis());
        RecyclerView rows = rows();
        // The file is removed after the list was built, so the confirmed delete finds nothing. It
        // toasts not-found and keeps the row, leaving the count at 1.
        gone.delete();
        tap(rows, 0, R.id.img_delete);
        confirm();
        assertEquals(app.getString(R.string.msg_file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getItemCount());

        // A newly built list over the now-empty folder shows the not-found label.
        rows();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_not_found).getVisibility());
    }
}
