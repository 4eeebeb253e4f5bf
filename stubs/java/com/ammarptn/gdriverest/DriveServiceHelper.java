// Stand-in for gdriverest's DriveServiceHelper: the Drive server is replaced by a folder of this machine, one per
// signed-in account: <files dir>/drive/<account email>. The "service" is that folder. A file's or folder's id is its
// path relative to the account folder; a null or empty folder id means the account folder itself. Each call does its
// file work at once and returns an already completed Task.
package com.ammarptn.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.util.DateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DriveServiceHelper {
    private final File root;

    public DriveServiceHelper(File driveService) {
        root = driveService;
    }

    /**
     * Returns a local folder and ignores appName, whereas the library builds a Drive API client
     * from the account's credential.
     */
    public static File getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        return new File(new File(context.getFilesDir(), "drive"), account.getEmail());
    }

    private File folder(String folderId) {
        return folderId == null || folderId.isEmpty() ? root : new File(root, folderId);
    }

    private GoogleDriveFileHolder holder(File file) {
        String id = root.toPath().relativize(file.toPath()).toString();
        return new GoogleDriveFileHolder(id, file.getName(), new DateTime(file.lastModified()));
    }

    public Task<GoogleDriveFileHolder> createFolder(String folderName, String folderId) {
        File dir = new File(folder(folderId), folderName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Tasks.forException(new IOException("Cannot create folder " + dir));
        }
        return Tasks.forResult(holder(dir));
    }

    /** Writes the text into a new file of that name in the folder; a file already there is kept as it is. */
    public Task<GoogleDriveFileHolder> createTextFileIfNotExist(String fileName, String content, String folderId) {
        File dir = folder(folderId);
        root.mkdirs();
        if (!dir.isDirectory()) {
            return Tasks.forException(new FileNotFoundException("No folder " + folderId));
        }
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            }
            return Tasks.forResult(holder(file));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /** The files and folders in the folder, by name. */
    public Task<List<GoogleDriveFileHolder>> queryFiles(String folderId) {
        root.mkdirs();
        File[] files = folder(folderId).listFiles();
        if (files == null) {
            return Tasks.forException(new FileNotFoundException("No folder " + folderId));
        }
        Arrays.sort(files, Comparator.comparing(File::getName));
        List<GoogleDriveFileHolder> list = new ArrayList<>();
        for (File file : files) list.add(holder(file));
        return Tasks.forResult(list);
    }

    public Task<Void> deleteFolderFile(String fileId) {
        File file = new File(root, fileId);
        // File.delete fails on a folder that still holds files, so deleting a non-empty folder
        // gives a failed Task here. On Drive, deleting a folder the user owns also removes
        // everything in it.
        if (!file.delete()) {
            return Tasks.forException(new IOException("Cannot delete " + fileId));
        }
        return Tasks.forResult(null);
    }

    /** Copies the file into targetFile, replacing it. */
    public Task<Void> downloadFile(File targetFile, String fileId) {
        try {
            Files.copy(new File(root, fileId).toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
