/*
 * Tests the daily reminder kept under the unique work name "notification_reminder": a run posts a
 * notification that opens MainActivity, enqueues the next run while notifications are enabled in
 * Prefs, and enqueues nothing once they are off. reminder() finds the unique work in a given
 * state, runPending() starts the enqueued run at once instead of waiting out its delay, and
 * Host.runUntil waits for the background results.
 */
package com.cyrevio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.cyrevio.MainActivity;
import com.cyrevio.host.Host;
import com.lansato.Prefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AutoNotificationsTest {
    /**
     * Read once when the class loads, before any test moves the clock, so tearDown can put the
     * zone back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * JUnit makes a new instance per test, so each test boots the app afresh.
     */
    private final Application app = Host.boot();

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
    }

    private WorkInfo reminder(WorkInfo.State state) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_reminder").get();
            // The first entry in the wanted state wins; null means none, and any lookup error
            // becomes an AssertionError so the test fails.
            for (WorkInfo info : infos) if (info.getState() == state) return info;
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the pending reminder as WorkManager does once its delay is met. */
    private UUID runPending() {
        // There must be an enqueued run here; with none, reminder returns null and getId throws.
        UUID id = reminder(WorkInfo.State.ENQUEUED).getId();
        // Starts the run now regardless of its initial delay.
        WorkManagerImpl.getInstance(app).startWork(id.toString());
        return id;
    }

    @Test
    public void sendsTheDailyNotificationAndReschedulesWhileEnabled() {
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        AutoNotifications.Companion.runAt(app);
        UUID first = runPending();
        Host.runUntil(() -> notifications.size() == 1);
        Notification sent = notifications.getAllNotifications().get(0);
        assertEquals("Contacts reminder", sent.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(sent.contentIntent).getSavedIntent().getComponent().getClassName());
        // Waits for an enqueued run whose id differs from the one just run, which shows a new run
        // was booked rather than the old one still waiting.
        Host.runUntil(() -> reminder(WorkInfo.State.ENQUEUED) != null
                && !reminder(WorkInfo.State.ENQUEUED).getId().equals(first));

        // With notifications off, the next run must finish with nothing enqueued after it and no
        // second notification.
        new Prefs(app).setNotificationEnableDisable(false);
        runPending();
        Host.runUntil(() -> reminder(WorkInfo.State.SUCCEEDED) != null);
        assertEquals(null, reminder(WorkInfo.State.ENQUEUED));
        assertEquals(1, notifications.size());
    }

    @Test
    public void startedJustBeforeItsTimeItNotifiesOnceAndBooksTheNextDay() throws Exception {
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // The clock is set three seconds before half past nine; 3.5 s of real time lets that delay
        // pass with half a second to spare.
        Host.clockAt(9, 29, 57);
        AutoNotifications.Companion.runAt(app);
        Host.runInRealTime(3500);
        assertEquals(1, notifications.size());
        long delay = Host.pendingWork("notification_reminder").initialDelay;
        // 86,400,000 ms is one day; the next run must fall within five seconds below that, e.g. a
        // run a little after 9:30:00 books about 86,399,000 ms ahead.
        assertTrue("waits " + delay + " ms", delay > 86_395_000 && delay <= 86_400_000);
    }
}
