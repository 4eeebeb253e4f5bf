/*
 * Serves as the Application subclass and records itself in a static field on creation, so static
 * helpers can reach it without being handed a context. Backups live in a folder under the app's
 * external files directory, which getAppDir creates on demand. shareBackup relaxes the VM policy
 * through that stored instance and then offers one backup file through a chooser.
 * isAppIsInBackground scans the running processes for this package at foreground importance.
 */
package com.cyrevio;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import java.io.File;
import java.util.List;

/**
 * The application: keeps its one instance and the helpers for the backup folder.
 */
public class AppController extends Application {

    /**
     * Name of the backup folder, on the device and on Google Drive.
     */
    public static final String folderName = "ContactBackup";

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set once per process; until this runs getInstance returns null, so shareBackup relies on
        // the Application having been created first.
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }

    public static String getFolderName() {
        return folderName;
    }

    /**
     * Drops the VM policy checks, so a file:// URI can be handed to another app.
     */
    public void disableException() {
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    /**
     * The folder the .vcf backups are written to and listed from; it is created when missing.
     */
    public static File getAppDir(Context ctx) {
        // The folder sits in app-specific external storage, so it is removed together with the
        // app.
        File dir = new File(ctx.getExternalFilesDir(null), folderName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Opens the share chooser with the backup file at path attached.
     */
    public static void shareBackup(Context ctx, String path) {
        getInstance().disableException();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        ctx.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * True unless a process of this package runs at foreground importance.
     */
    public static boolean isAppIsInBackground(Context context) {
        // Starts true and flips only when a foreground process lists this package; a null process
        // list leaves the app counted as in the background.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        }
        return isInBackground;
    }
}
