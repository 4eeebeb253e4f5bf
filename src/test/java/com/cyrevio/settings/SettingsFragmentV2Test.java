/*
 * Opens the "more" tab of MainActivity and drives its three switches: auto backup, reminder
 * notifications and unknown-call saving. The tests check the values stored in Prefs, the unique
 * WorkManager jobs "auto_backup" and "notification_reminder" that the switches enqueue or cancel,
 * the rewarded ad that a change goes through, the overlay popup, and the wait until each job's
 * next run. pending() reads an enqueued job's WorkSpec to get its initialDelay, and clockAt moves
 * the default time zone, which tearDown restores.
 */
package com.cyrevio.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.cyrevio.MainActivity;
import com.cyrevio.R;
import com.cyrevio.autobackup.AutoBackup;
import com.cyrevio.host.Host;
import com.cyrevio.notifications.AutoNotifications;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.lansato.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentV2Test {
    /**
     * Read per instance before any test moves the zone, so tearDown restores it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Prefs prefs;

    @Before
    public void setUp() {
        // Booting here means Prefs and the later startMain act on the same app.
        prefs = new Prefs(Host.boot());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private MainActivity openSettings() {
        MainActivity main = Host.startMain();
        // Selecting the tab and idling lets the switch to the settings screen finish, so the
        // switches and the title exist when the test looks them up.
        main.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.action_more);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static SwitchMaterial tap(Activity main, int id) {
        SwitchMaterial s = main.findViewById(id);
        s.performClick();
        // Idling runs whatever the click posted, such as an ad callback, before the caller checks
        // Prefs or work.
        ShadowLooper.idleMainLooper();
        return s;
    }

    private static WorkSpec pending(String name) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(name).get();
        // Only an ENQUEUED entry counts; its WorkSpec is read on a pool thread and get() blocks
        // until the row comes back.
        for (WorkInfo info : infos)
            if (info.getState() == WorkInfo.State.ENQUEUED)
                return CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
                        .getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
        // null stands for cancelled or never scheduled, which the tests compare against.
        return null;
    }

    @Test
    public void switchesShowStoredValuesAndStoreAndScheduleAfterTheAd() throws Exception {
        // Backup is stored off before opening, so its switch must show unchecked; the other two
        // keep their stored values, which this test expects to be on, while no reminder is pending
        // yet.
        prefs.setAutoBackupEnableDisable(false);
        MainActivity main = openSettings();
        assertEquals("Settings", main.<TextView>findViewById(R.id.toolbar_title).getText().toString());
        SwitchMaterial backup = main.findViewById(R.id.switch_auto_backup);
        assertFalse(backup.isChecked());
        assertTrue(main.<SwitchMaterial>findViewById(R.id.switch_notification).isChecked());
        assertTrue(main.<SwitchMaterial>findViewById(R.id.switch_unknown_call_save).isChecked());
        assertEquals(null, pending("notification_reminder"));

        // The order matters: backup on enqueues "auto_backup", notification off clears the
        // reminder, on again books it, and backup off cancels its job and unchecks the switch.
        tap(main, R.id.switch_auto_backup);
        assertTrue(prefs.getAutoBackupEnableDisable());
        assertTrue(pending("auto_backup") != null);
        tap(main, R.id.switch_notification);
        assertFalse(prefs.getNotificationEnableDisable());
        assertEquals(null, pending("notification_reminder"));
        tap(main, R.id.switch_notification);
        assertTrue(pending("notification_reminder") != null);
        tap(main, R.id.switch_auto_backup);
        assertEquals(null, pending("auto_backup"));
        assertFalse(backup.isChecked());
    }

    @Test
    public void cancelledAdPutsEachSwitchBackWithoutAnotherAd() {
        MainActivity main = openSettings();
        // One-element array so the posted lambda can hand back the ad that is in place after the
        // close.
        RewardedAd[] next = new RewardedAd[1];
        for (int id : new int[]{R.id.switch_auto_backup, R.id.switch_notification, R.id.switch_unknown_call_save}) {
            // Each switch gets a fresh ad whose show() closes without a reward.
            main.rewardAds = new RewardedAd(main, "closed") {
                @Override
                public void show(Activity activity, RewardedAdCallback callback) {
                    new Handler(Looper.getMainLooper()).post(() -> { // closed as the user does, after the tap
                        callback.onRewardedAdClosed();
                        // Reads main.rewardAds right after the close callback has run, i.e.
                        // whatever ad that callback left in place.
                        next[0] = main.rewardAds;
                    });
                }
            };
            // All three start on; the click would turn the switch off, and after the closed ad it
            // must read checked again.
            assertTrue(tap(main, id).isChecked());
            assertSame(next[0], main.rewardAds); // the fresh ad is kept for the next change, not shown
        }
        // None of the three stored values changed.
        assertTrue(prefs.getAutoBackupEnableDisable() && prefs.getNotificationEnableDisable() && prefs.getUnknownCall());
    }

    @Test
    public void unknownCallerSavingWithoutOverlayShowsThePopup() {
        MainActivity main = openSettings();
        ShadowSettings.setCanDrawOverlays(false);
        // Dialogs shown earlier are counted as a baseline, so only the new one is checked.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SwitchMaterial unknown = tap(main, R.id.switch_unknown_call_save);
        assertTrue(unknown.isChecked());
        assertTrue(prefs.getUnknownCall());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog popup = ShadowDialog.getLatestDialog();
        // Cancel in the popup must turn the switch and the stored value off, and must not open
        // another dialog.
        popup.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(unknown.isChecked());
        assertFalse(prefs.getUnknownCall());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Sets the zone so that the wall clock shows h:m now (seconds as they are, never past :56). */
    public static void clockAt(int h, int m) throws InterruptedException {
        while (LocalTime.now(ZoneOffset.UTC).getSecond() > 56) Thread.sleep(500);
        // The time is read only once the seconds are at most 56, so the minute cannot turn between
        // this read and the test's own scheduling.
        LocalTime utc = LocalTime.now(ZoneOffset.UTC);
        // Offset in minutes is the wanted minute of the day minus the UTC one, folded into
        // -720..719: for 9:29 at 22:10 UTC, 569 - 1330 + 720 = -41, floorMod 1440 gives 1399,
        // minus 720 gives 679, i.e. GMT+11:19.
        int offset = Math.floorMod(h * 60 + m - utc.getHour() * 60 - utc.getMinute() + 720, 1440) - 720;
        // The sign is written apart and the hours and minutes come from the absolute value, so -90
        // becomes GMT-01:30.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void workersRunNextAtHalfPastNineAndHalfPastEight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At :29 the next run is less than a minute away, and at :30 it has just passed, so the
        // next run is a day later (86,400 s).
        for (int minute : new int[]{29, 30}) {
            long wait = minute == 29 ? 60 : 86400;
            clockAt(9, minute);
            AutoNotifications.Companion.runAt(app);
            assertWaits(wait, "notification_reminder");
            clockAt(20, minute);
            AutoBackup.Companion.runAt(app);
            assertWaits(wait, "auto_backup");
        }
    }

    /** The pending work waits at most the given seconds and less than one minute fewer. */
    private static void assertWaits(long seconds, String work) throws Exception {
        // Milliseconds are cut down to whole seconds.
        long delay = pending(work).initialDelay / 1000;
        // The range (seconds - 60, seconds] allows for the seconds clockAt leaves as they are: at
        // 9:29:40 the wait is 20 s, which falls inside (0, 60].
        assertTrue(work + " waits " + delay + " s", delay > seconds - 60 && delay <= seconds);
    }
}
