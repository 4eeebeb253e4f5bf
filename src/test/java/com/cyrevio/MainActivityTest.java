/*
 * Checks MainActivity under Robolectric: loading contacts into its static lists, the bottom-tab
 * screens and titles, the exit dialog's store-page fallback, the daily reminder alarms, a reload
 * after a late WRITE_CONTACTS grant, and the navigation icon size. Contacts are seeded with
 * ContactsFile lines of the form name;numbers;emails, with commas separating several values. Each
 * test boots through Host and starts a fresh activity.
 */
package com.cyrevio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyrevio.backup.FragmentBackup;
import com.cyrevio.home.FragmentHomeV2;
import com.cyrevio.host.ContactsFile;
import com.cyrevio.host.Host;
import com.cyrevio.merge.FragmentMerge;
import com.cyrevio.settings.SettingsFragmentV2;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.lansato.ContactModal;
import com.lansato.Prefs;
import com.notification.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = Host.boot();
    }

    @Test
    public void loadsEachContactWithItsNumbersThenEmailsShowsHomeAndSwitchesTabs() throws Exception {
        // Ann's first number contains spaces that the loader strips, as the 0701111111 assertion
        // shows; Cy has only an email.
        ContactsFile.add(app.getContentResolver(), "Ann;070 111 1111,0702222222;ann@x.se,ann2@x.se", "Bo;0703333333", "Cy;;cy@x.se");
        MainActivity main = Host.startMain();
        assertTrue(MainActivity.isContactLoaded && MainActivity.isEmailLoaded);
        assertEquals(3, MainActivity.contactList.size()); // Cy, without a number, joins after the phone rows
        ContactModal ann = MainActivity.contactList.get(0);
        // Only the first of Ann's two emails ends up in getEmail.
        assertEquals(asList("Ann", "ann@x.se", "0701111111", "0702222222"), asList(ann.getContactName(),
                ann.getEmail(), ann.getContactNumberList().get(0), ann.getContactNumberList().get(1)));
        // Bo has no email, so his entry holds an empty string.
        assertEquals("", MainActivity.contactList.get(1).getEmail());
        // The old loader's count is 2 entries for Ann + 1 for Bo + 1 for Cy = 4.
        assertEquals(4, MainActivity.contactManager.contactList.size()); // old loader: one entry a number, Cy alone

        // The three arrays run in parallel; contact comes last so the loop ends back on the home
        // screen, whose title is the app name.
        int[] tabs = {R.id.action_backup, R.id.action_merge, R.id.action_more, R.id.action_contact};
        Class<?>[] screens = {FragmentBackup.class, FragmentMerge.class, SettingsFragmentV2.class, FragmentHomeV2.class};
        int[] titles = {R.string.menu_backups_title, R.string.menu_merge_title, R.string.title_settings, R.string.app_name};
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentHomeV2);
        TextView title = main.findViewById(R.id.toolbar_title);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The main looper is idled so the fragment transaction has run before the frame is
            // checked.
            ShadowLooper.idleMainLooper();
            assertTrue(screens[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.frame)));
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
    }

    /**
     * Opens the exit dialog with back, answers it with the given button, and returns the next
     * activity the shadow recorded, or null when none was started.
     */
    private static Intent answer(MainActivity main, int button) {
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Registers an activity for VIEW on exactly this URI, so only that link resolves.
     */
    private void resolvable(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    @Test
    public void backAsksToExitYesOpensTheStorePageMarketFirstThenWebElseToastsNoFinishes() {
        // checkActivities(true) makes starting an intent with no resolving activity fail, which
        // drives the toast branch.
        shadowOf(app).checkActivities(true);
        MainActivity main = Host.startMain();
        String market = "market://details?id=com.cyrevio", web = "https://play.google.com/store/apps/details?id=com.cyrevio";
        // With nothing registered, yes starts nothing and shows the toast; once the web page
        // resolves it is opened, and once the market link also resolves that link wins, so market
        // is tried first.
        assertNull(answer(main, AlertDialog.BUTTON_POSITIVE));
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
        resolvable(web);
        assertEquals(web, answer(main, AlertDialog.BUTTON_POSITIVE).getDataString());
        resolvable(market);
        assertEquals(market, answer(main, AlertDialog.BUTTON_POSITIVE).getDataString());
        // No starts nothing and finishes the activity.
        assertNull(answer(main, AlertDialog.BUTTON_NEGATIVE));
        assertTrue(main.isFinishing());
    }

    @Test
    public void setsTheTwoDailyRemindersOnlyWhileTheStoredChoiceIsOn() {
        ComponentName receiver = new ComponentName(app, AlarmReceiver.class);
        // With reminders off no alarm is scheduled and AlarmReceiver is disabled in the package
        // manager.
        new Prefs(app).setNotificationEnableDisable(false);
        MainActivity off = Host.startMain();
        assertEquals(0, shadowOf(off.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(receiver));

        new Prefs(app).setNotificationEnableDisable(true);
        MainActivity on = Host.startMain();
        List<Integer> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(on.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // Each alarm is encoded as hour*100+minute, so 19:00 becomes 1900; the sort removes
            // any dependence on scheduling order.
            times.add(at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        }
        Collections.sort(times);
        assertEquals(asList(1000, 1900), times);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void aGrantAfterThePickerResultReadsTheContactsAfresh() throws Exception {
        ContactsFile.add(app.getContentResolver(), "Ann;0701111111", "Cy;;cy@x.se");
        MainActivity main = Host.startMain();
        // The first load must finish before another contact is added, so the final count can only
        // come from a second read.
        Host.runUntil(() -> !main.progress.isShowing());
        ContactsFile.add(app.getContentResolver(), "Bo;0703333333");
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_CONTACTS);
        // The picker result arrives while WRITE_CONTACTS is denied, so the activity requests that
        // permission instead of reading.
        main.onActivityResult(1200, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // Delivering the grant makes the activity read again: Ann, Bo and Cy give three old-loader
        // entries.
        main.onRequestPermissionsResult(2000, new String[]{Manifest.permission.WRITE_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.runUntil(() -> !main.progress.isShowing());
        assertEquals(3, MainActivity.contactManager.contactList.size());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void navigationIconsTakeTheirSizeOnceOnADenseScreen() {
        MainActivity main = Host.startMain();
        // Reaches the first item's icon view inside the bottom bar's menu view.
        View icon = ((BottomNavigationMenuView) ((ViewGroup) main.findViewById(R.id.bottom_navigation)).getChildAt(0))
                .getChildAt(0).findViewById(R.id.navigation_bar_item_icon_view);
        // On xhdpi the height must equal the dimension's pixel size, applied once and not scaled
        // again by the density.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.design_bottom_navigation_icon),
                icon.getLayoutParams().height);
    }
}
