// The host's part of the phone under Robolectric: registers the contacts provider stand-in, creates the
// manifest's start-up provider as the phone would (WorkManager starts through it), grants what the splash
// asks for, sets the wall clock where a test asks, and lets the main looper and the app's background work run.
package com.cyrevio.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import android.view.View;

import androidx.startup.InitializationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.cyrevio.MainActivity;
import com.cyrevio.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.time.ZoneOffset;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private Host() {
    }

    /** Boots the phone's part: contacts provider, start-up provider, and every permission the splash asks. */
    public static Application boot() {
        Application app = RuntimeEnvironment.getApplication();
        ContactsProvider.install();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // WorkManager stays bound to the first application of this JVM: bind it to this start's
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        return app;
    }

    /** Starts MainActivity and runs until it has loaded the contacts and the home screen shows their counts. */
    public static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> homeCounted(main));
        return main;
    }

    /** Starts MainActivity, taps the home row as a user would and starts the screen it opens. */
    public static Activity openFromHome(int row) {
        MainActivity main = startMain();
        main.findViewById(row).performClick();
        runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        return next(main);
    }

    /** True once the home screen is there and has put its loading marks away. */
    public static boolean homeCounted(Activity main) {
        View contacts = main.findViewById(R.id.gif_all_contact), emails = main.findViewById(R.id.gif_de);
        return contacts != null && emails != null && !contacts.isShown() && !emails.isShown();
    }

    /** Starts, as the phone would, the activity that the given one asked to start last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, letting background work post back, until the condition holds (10 s at most). */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            ShadowLooper.idleMainLooper();
            sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Sets the default zone (whole seconds, as the app's clock reads it) so that the wall clock shows h:m:s and a half now. */
    public static void clockAt(int h, int m, int s) {
        while (Math.abs(System.currentTimeMillis() % 1000 - 500) > 20) sleep(1);
        long wall = ((h * 60L + m) * 60 + s) * 1000 + 500;
        long offset = Math.round((Math.floorMod(wall - System.currentTimeMillis() + 43_200_000, 86_400_000) - 43_200_000) / 1000.0);
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 1000, ZoneOffset.ofTotalSeconds((int) offset).getId()));
    }

    /** Lets the looper's clock keep pace with the wall clock for the given time, so delayed work starts when its time comes. */
    public static void runInRealTime(long millis) {
        long last = System.currentTimeMillis(), end = last + millis;
        while (last < end) {
            sleep(5);
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
        }
    }

    /** The enqueued work of the given unique name as WorkManager keeps it (its id, its delay), or null. */
    public static WorkSpec pendingWork(String name) throws Exception {
        WorkManagerImpl manager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        for (WorkInfo info : manager.getWorkInfosForUniqueWork(name).get())
            if (info.getState() == WorkInfo.State.ENQUEUED)
                return CompletableFuture.supplyAsync(() -> manager.getWorkDatabase().workSpecDao().getWorkSpec(info.getId().toString())).get();
        return null;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
