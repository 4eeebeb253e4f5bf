/*
 * Tests the launch flow that begins at SplashActivity, which the package's launcher intent
 * resolves to. The splash shows a rights line containing the current year and resets the stored
 * backup state. It then shows a contacts popup and asks for the permissions in ASKED one request
 * at a time, with each answer fed back as an activity result. After that comes an overlay popup.
 * About three seconds later it opens the intro, or MainActivity once the intro is done, and
 * finishes. setUp resets the companion flag and the overlay permission because both are static and
 * would otherwise carry over from a previous test.
 */
package com.cyrevio;

import static android.Manifest.permission.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.cyrevio.intro.ActivityIntro;
import com.lansato.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The order in which the splash must ask, one permission per request.
     */
    private static final String[] ASKED = {READ_CONTACTS, WRITE_CONTACTS, READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE, READ_CALL_LOG, READ_PHONE_STATE};
    private Application app;
    private Prefs prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = new Prefs(app);
        SplashActivity.Companion.setIS_FROM_PERMISSION_RESULTS(false);
        ShadowSettings.setCanDrawOverlays(false);
    }

    /**
     * Checks that the manifest's launcher is the splash, then builds the splash with that same
     * intent, as a tap on the home screen would.
     */
    private SplashActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage("com.cyrevio");
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Takes the next unread intent that the activity started and returns its target class name.
     */
    private static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunAsksEachPermissionThenOverlayThenOpensIntroAfterThreeSeconds() {
        // Marks a backup as running with some progress, so the asserts below show that the splash
        // clears both.
        prefs.setBackupStarted(true);
        prefs.setBackupProgress();
        SplashActivity splash = launch();
        TextView rights = splash.findViewById(R.id.tv_rights);
        assertTrue(rights.getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertFalse(prefs.isBackupRunning());
        assertEquals(0, prefs.getBackupProgress());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick(); // the contacts popup
        // Each round checks that the last request named only the expected permission. It then
        // grants that permission and feeds back the result of the started permission screen, so
        // the splash moves on to the next entry.
        for (String permission : ASKED) {
            PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
            assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
            shadowOf(app).grantPermissions(permission); // as the system's permission screen answers
            shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK, null);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // the overlay popup
        // Cancel on the overlay popup leaves the unknown-call preference false.
        assertFalse(prefs.getUnknownCall());

        // At 2999 ms nothing has started, and one more millisecond opens the intro, which pins the
        // delay at exactly 3000 ms from the point the overlay popup closed.
        ShadowLooper.idleMainLooper(2999, MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(ActivityIntro.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRefusedPermissionIsNotAskedAgainAndTheSplashCloses() {
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        // Passes the standard request-permission extras with READ_CONTACTS denied. The splash then
        // starts nothing more and finishes, so the other permissions are never asked.
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ_CONTACTS})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void overlayOkOpensItsSettingsWhoseResultMovesOnAndADoneIntroLeadsToMain() {
        // With every permission already granted, the latest dialog is the overlay popup, and its
        // okay button opens the overlay settings for this package.
        shadowOf(app).grantPermissions(ASKED);
        SplashActivity splash = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.cyrevio", settings.getDataString());
        // The permission is granted before a CANCELED result arrives, and the splash still moves
        // on and sets the unknown-call preference, so the granted permission matters here and the
        // result code does not.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertEquals(ActivityIntro.class.getName(), next(splash));
        assertTrue(prefs.getUnknownCall());

        prefs.setIntroDone();
        ShadowSettings.setCanDrawOverlays(false); // no overlay popup once the intro is done
        SplashActivity again = launch();
        ShadowLooper.idleMainLooper(3000, MILLISECONDS);
        assertEquals(MainActivity.class.getName(), next(again));
        assertTrue(again.isFinishing());
    }
}
