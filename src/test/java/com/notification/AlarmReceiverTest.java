/*
 * Checks the daily reminder alarms that point at AlarmReceiver. Each test boots the phone through
 * Host, sets the wall clock, then starts MainActivity or sends a boot broadcast, and reads the
 * alarms back from Robolectric's AlarmManager shadow. One test delivers an alarm's intent by hand,
 * runs the scheduled job's service, and counts the notifications posted for a foreground process
 * and for a cached one. Another switches the reminders off in Prefs and starts MainActivity again
 * to see the earlier alarms cancelled.
 */
package com.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.cyrevio.MainActivity;
import com.cyrevio.host.Host;
import com.cyrevio.settings.SettingsFragmentV2Test;
import com.lansato.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Captured when the test instance is built, before any test body runs, so tearDown can put
     * back the zone that was in force before the clock was moved.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Booting in a field initializer gives every test its own freshly booted application before
     * its body runs.
     */
    private final Application app = Host.boot();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Keeps only the alarms whose PendingIntent targets AlarmReceiver, dropping alarms with no
     * operation and alarms for other components.
     */
    private static List<ScheduledAlarm> reminders(ShadowAlarmManager alarms) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (alarm.operation != null && AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                found.add(alarm);
        // Sorted by trigger time so callers can index by order: at noon, index 0 is tonight's
        // 19:00 alarm and index 1 is tomorrow's 10:00 alarm.
        Collections.sort(found, (a, b) -> Long.compare(a.getTriggerAtMs(), b.getTriggerAtMs()));
        return found;
    }

    /** The alarm first fires the given days from today at hour:00:00. */
    private static void assertAt(int days, int hour, ScheduledAlarm alarm) {
        // Built from the current default zone, so it follows any zone a test has set. For example,
        // days=1 and hour=10 give tomorrow at 10:00:00.000.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Both values are compared in whole seconds, so any milliseconds left in the trigger time
        // do not fail the check.
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
    }

    /**
     * Makes ActivityManager report one process for the package with the given importance. This is
     * what tells the cached (background) case apart from the foreground case.
     */
    private static void running(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.importance = importance;
        process.pkgList = new String[]{"com.cyrevio"};
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void mainsDailyAlarmsPostTheReminderOnlyInTheBackground() throws Exception {
        // At 12:00, 19:00 is still ahead today, while 10:00 has already passed and so falls on the
        // next day.
        SettingsFragmentV2Test.clockAt(12, 0);
        List<ScheduledAlarm> set = reminders(shadowOf(Host.startMain().getSystemService(AlarmManager.class)));
        assertEquals(2, set.size());
        assertAt(0, 19, set.get(0));
        assertAt(1, 10, set.get(1));
        // Only the first alarm's repeat interval is checked; it must be one day.
        assertEquals(AlarmManager.INTERVAL_DAY, set.get(0).getIntervalMs());

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (int importance : new int[]{ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED}) {
            running(importance);
            // Cancelling job 106 before each round means getPendingJob returns the job that this
            // round's broadcast scheduled, not one left over from the previous round.
            jobs.cancel(106);
            // The phone delivers the alarm's broadcast (sent from MainActivity's context, Robolectric does not).
            app.sendBroadcast(shadowOf(set.get(0).operation).getSavedIntent());
            // The broadcast reaches the receiver only after the main looper runs; before that, job
            // 106 would still be missing.
            ShadowLooper.idleMainLooper();
            JobInfo job = jobs.getPendingJob(106);
            assertEquals(AlarmServiceWithJob.class.getName(), job.getService().getClassName());
            // The job is started by hand with a null JobParameters, because Robolectric's
            // JobScheduler only records the job and does not run it.
            Robolectric.setupService(AlarmServiceWithJob.class).onStartJob(null);
            // The count carries over between rounds: the foreground round must post nothing (0),
            // then the cached round posts one (1). Running the rounds in the other order would
            // leave 1 in place for the foreground check and fail.
            assertEquals(importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED ? 1 : 0, notifications.size());
        }
        // The single reminder is posted under id 1208, and tapping it must open MainActivity.
        Notification reminder = notifications.getNotification(1208);
        assertEquals(MainActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void turningTheRemindersOffCancelsMainsAlarms() throws Exception {
        List<ScheduledAlarm> set = reminders(shadowOf(Host.startMain().getSystemService(AlarmManager.class)));
        assertEquals(2, set.size());
        new Prefs(app).setNotificationEnableDisable(false);
        Host.startMain(); // each activity has its own AlarmManager here: the old alarms' intents show the cancel
        // Every alarm set by the first start must show as cancelled after the second start.
        for (ScheduledAlarm alarm : set) assertTrue(shadowOf(alarm.operation).isCanceled());
    }

    @Test
    public void bootCompletedSetsTheAlarmAgain() throws Exception {
        // At 9:00, the 10:00 reminder is still ahead today, so the boot broadcast alone sets
        // exactly one alarm, for today.
        SettingsFragmentV2Test.clockAt(9, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        List<ScheduledAlarm> set = reminders(shadowOf(app.getSystemService(AlarmManager.class)));
        assertEquals(1, set.size());
        assertAt(0, 10, set.get(0));
    }
}
