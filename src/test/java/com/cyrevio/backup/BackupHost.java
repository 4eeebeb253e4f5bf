/*
 * Holds helpers shared by the backup tests. boot signs the Google client out so no earlier account
 * carries into a test. signIn answers the activity's pending sign-in request with EMAIL, and drive
 * names a local folder keyed by that same EMAIL, so files uploaded after signIn are found where
 * drive points. runWork advances the looper clock in small steps until a condition holds or a
 * wall-clock limit runs out.
 */
package com.cyrevio.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;


import com.cyrevio.AppController;
import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.host.Host;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part for the backup tests. */
public final class BackupHost {
    /**
     * Ties the signed-in account to the folder path that drive builds.
     */
    public static final String EMAIL = "ann@x.org";

    private BackupHost() {
    }

    /** Host.boot() with no account. */
    public static Application boot() {
        Application app = Host.boot();
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        return app;
    }

    /** Starts MainActivity and switches to the Backup tab. */
    public static MainActivity openBackupTab() {
        MainActivity main = Host.startMain();
        main.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.action_backup);
        // Idles the looper so the work posted by the tab switch runs before the activity is
        // returned.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Answers the sign-in the activity started last with the account EMAIL. */
    public static void signIn(Activity activity) {
        // Consumes the next intent started for a result and fails unless it is the sign-in action.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", EMAIL).putExtra("displayName", "Ann"));
        ShadowLooper.idleMainLooper();
    }

    /** The account's backup folder on Drive. */
    public static File drive(Application app) {
        return new File(app.getFilesDir(), "drive/" + EMAIL + "/" + AppController.folderName);
    }

    /** Lets the looper's clock run on, so WorkManager's delayed work starts, until the condition holds (15 s at most). */
    public static void runWork(BooleanSupplier done) throws InterruptedException {
        // The 15 s limit is real time. Each round moves the looper clock forward 100 ms and then
        // sleeps 20 ms, so background threads can make progress.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the work");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // One last idle runs anything the finished work posted to the main thread.
        ShadowLooper.idleMainLooper();
    }
}
