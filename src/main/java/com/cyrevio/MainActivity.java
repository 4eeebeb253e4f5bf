/*
 * Main screen that hosts four fragments in R.id.frame, switched by the bottom navigation bar, and
 * loads the device's contacts in two independent ways. The inner AsyncTask findAllContacts fills
 * contactManager.contactList with one ContactModal per phone number, plus one per contact without
 * a number, while a progress dialog shows. When it finishes it puts the home fragment in the
 * frame. loadContacts fills the static contactList with one entry per contact through ContactExt
 * callbacks, sets the two loaded flags and tells the shown fragment to refresh. Fragments read
 * these static fields, and activity and permission results start the loaders again.
 */
package com.cyrevio;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.annimon.stream.Stream;
import com.lansato.BottomNavigationViewHelper;
import com.lansato.ContactExt;
import com.lansato.ContactManager;
import com.facebook.appevents.AppEventsLogger;
import com.cyrevio.backup.FragmentBackup;
import com.cyrevio.home.FragmentHomeV2;
import com.cyrevio.merge.FragmentMerge;
import com.cyrevio.settings.SettingsFragmentV2;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Email;
import com.interfaces.ChangeLaguageOnItemClickListener;
import com.interfaces.ChangeNotificationOnItemClickListener;
import com.cyravan.ContactModal;
import com.cyravan.NotificationTimeInfo;
import com.notification.AlarmReceiver;
import com.notification.NotificationScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

public class MainActivity extends BaseActivity implements ChangeLaguageOnItemClickListener,
        ChangeNotificationOnItemClickListener {

    private Toolbar toolbar;
    private TextView toolbar_title;
    private BottomNavigationView nav;
    /**
     * Filled from contactManager.getAllContacts at the end of findAllContacts, but only while it
     * is empty, so later reloads keep the first list.
     */
    public static List<ContactModal> allContacts = new ArrayList<>();
    /**
     * Static and replaced by each onCreate; findAllContacts clears and refills its contactList, so
     * that list is shared by everything reading this field.
     */
    public static ContactManager contactManager;
    /**
     * A new dialog is created on each showProgress call; onProgressUpdate and onPostExecute act on
     * whichever one was created last.
     */
    public ProgressDialog progress;
    public int totalContacts = 0;

    public static int percent = 0;

    /**
     * One entry per contact with all its numbers, filled by loadContacts; the current screens read
     * it.
     */
    public static List<com.lansato.ContactModal> contactList = new ArrayList<>();
    /**
     * Both are reset to false when loadContacts starts. isContactLoaded turns true once
     * contactList is replaced, and isEmailLoaded turns true only after the email step finishes.
     */
    public static boolean isContactLoaded = false;
    public static boolean isEmailLoaded = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loadIntAds();
        loadRewardAds();
        contactManager = new ContactManager(this);

        nav = findViewById(R.id.bottom_navigation);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);

        BottomNavigationViewHelper.disableShiftMode(nav);

        // The first child of the navigation view is cast to its menu view, and each item's icon is
        // resized to the design_bottom_navigation_icon dimension; getDimension gives pixels as a
        // float, which the cast truncates.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) nav.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i).findViewById(R.id.navigation_bar_item_icon_view);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            // set your height here
            layoutParams.height = (int) getResources().getDimension(R.dimen.design_bottom_navigation_icon);
            // set your width here
            layoutParams.width = (int) getResources().getDimension(R.dimen.design_bottom_navigation_icon);
            iconView.setLayoutParams(layoutParams);
        }

        // Each selection builds a new fragment instance, so the screen starts fresh. Returning
        // true marks the tapped item as selected, even for an id that matches no case and changes
        // nothing.
        nav.setOnNavigationItemSelectedListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_contact:
                    changeFragment(R.string.title_contacts, new FragmentHomeV2());
                    break;
                case R.id.action_backup:
                    changeFragment(R.string.title_backup, new FragmentBackup());
                    break;
                case R.id.action_merge:
                    changeFragment(R.string.title_merge, new FragmentMerge());
                    break;
                case R.id.action_more:
                    changeFragment(R.string.title_settings, new SettingsFragmentV2());
                    break;
            }
            return true;
        });

        // Only the title is set here; the first fragment goes into the frame when findAllContacts
        // reaches onPostExecute.
        toolbar_title.setText(getString(R.string.title_contacts));
        setSupportActionBar(toolbar);


        // The two loaders run side by side and write to different lists: the task fills
        // contactManager.contactList, and loadContacts fills the static contactList.
        new findAllContacts().execute();
        loadContacts();
        int notificationpos = LocaleManager.getSelectedNotification(MainActivity.this);
        // The list is an instance field, so each new activity holds exactly these two times;
        // Integer.parseInt throws NumberFormatException if a resource string is not a whole
        // number.
        notificationTimeInfoArrayList.add(new NotificationTimeInfo(Integer.parseInt(getResources().getString(R.string.default_notification_hour)),
                Integer.parseInt(getResources().getString(R.string.default_notification_min)),
                Integer.parseInt(getResources().getString(R.string.default_notification_sec))));
        notificationTimeInfoArrayList.add(new NotificationTimeInfo(Integer.parseInt(getResources().getString(R.string.default_notification_hour_1)),
                Integer.parseInt(getResources().getString(R.string.default_notification_min_1)),
                Integer.parseInt(getResources().getString(R.string.default_notification_sec_1))));

        NotificationScheduler.setReminder(MainActivity.this, AlarmReceiver.class, notificationpos, notificationTimeInfoArrayList);
    }

    /**
     * Lets fragments set the toolbar title from a string resource id.
     */
    public void setTitles(int title) {
        toolbar_title.setText(getString(title));
    }

    /**
     * Loads every contact with all its numbers (then adds those without a number), then their
     * emails; each step sets its flag and lets the shown fragment recount.
     */
    private void loadContacts() {
        isContactLoaded = false;
        isEmailLoaded = false;
        ContactExt contactExt = new ContactExt();
        // The steps are chained: numbers first, then the full contact list, then emails. Each step
        // starts inside the callback of the one before it, so the emails are never loaded before
        // contactList has been set.
        contactExt.getAllContacts(this, withNumbers -> {
            contactExt.loadContacts(this, withNumbers, list -> {
                // A copy, so the static list is not the same list object that ContactExt passed to
                // the callback.
                contactList = new ArrayList<>(list);
                isContactLoaded = true;
                updateShownFragment();
                contactExt.loadOtherDetails(this, list, withEmails -> {
                    isEmailLoaded = true;
                    updateShownFragment();
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    private void updateShownFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        // A fragment without its view yet counts when onCreateView runs.
        if (fragment == null || fragment.getView() == null) return;
        // Only these two fragment types are told about new data. The home fragment gets both
        // refresh calls after either step, so it has to cope with emails that are not loaded yet.
        if (fragment instanceof FragmentHomeV2) {
            ((FragmentHomeV2) fragment).updateUIContactLoadedBackground();
            ((FragmentHomeV2) fragment).updateEmailUIBackground();
        } else if (fragment instanceof FragmentMerge) {
            ((FragmentMerge) fragment).updateUIContactLoadedBackground();
        }
    }

   /**
    * replace drops whatever fragment was in the frame. commitAllowingStateLoss avoids the
    * IllegalStateException a plain commit throws after the activity state is saved, for example
    * when the task finishes in the background, at the cost of losing the change if the state is
    * restored.
    */
   public void changeFragment(int p_Title, Fragment p_frag) {
        toolbar_title.setText(getString(p_Title));
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame, p_frag);
        transaction.commitAllowingStateLoss();
    }

    public void showProgress() {
        // Horizontal style with a maximum of 100 matches the percentages that findAllContacts
        // publishes; setCancelable(false) keeps it up until onPostExecute dismisses it.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading contacts...");
        progress.setIndeterminate(false);
        progress.setMax(100);
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A failure to show the dialog is printed and not passed on, so the load still goes ahead.
        try {
            if (!progress.isShowing())
                progress.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // LocaleManager.onAttach wraps the base context before anything else uses it, so resources
        // load in the stored language.
        super.attachBaseContext(LocaleManager.onAttach(newBase));
    }

    @Override
    public void Click(String language) {
        LocaleManager.updateViews(this, language);
        MenuItem menuItem = nav.getMenu().getItem(0);
        menuItem.setChecked(true);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. The negative button finishes the activity, and the positive
        // one opens the app's store page, first through the market: scheme and then through the
        // https page, with a toast if neither can be opened.
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(getResources().getString(R.string.exit_title));
        alertDialog.setMessage(getResources().getString(R.string.exit_desc));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.exit_no),
                (dialog, which) -> {
                    alertDialog.dismiss();
                    finish();
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.exit_yes),
                (dialog, which) -> {
                    alertDialog.dismiss();
                    final String appPackageName = getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + appPackageName));
                         if (!newActivity(intent)) {
                             intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                             if (!newActivity(intent)) {
                                 Toast.makeText(this.getApplicationContext(),
                                         "Could not open Android market, please install the market app.",
                                         Toast.LENGTH_SHORT).show();
                           }
                      }
                });
        alertDialog.show();
    }

    /**
     * Reports false only for ActivityNotFoundException, which lets the caller try the next
     * address; any other exception is passed on.
     */
    private boolean newActivity(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

    /**
     * CONTACT_PERMISSION_CODE pairs the request made in LoadAllContact with
     * onRequestPermissionsResult; CONTACT_PICKER_RESULT is only matched in onActivityResult.
     */
    private static final int CONTACT_PERMISSION_CODE = 2000;
    private static final int CONTACT_PICKER_RESULT = 1200;
    ArrayList<NotificationTimeInfo> notificationTimeInfoArrayList = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from the picker reloads the contacts only when it is OK and the home fragment
        // is in the frame; LoadAllContact may ask for permission first.
        if (requestCode == CONTACT_PICKER_RESULT) {
            // reload contacts when returning successfully to the contacts screen
            if (resultCode == Activity.RESULT_OK) {
                if (getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentHomeV2) {
                    LoadAllContact();
                }
            }
        }
        // The screens the fragments open answer here; after a change the contacts are read again,
        // and the fragments recount.
        if (requestCode == com.cyrevio.contactlist.ContactListActivity.Companion.getCONTACT_LIST_ACTIVITY_REQUEST_CODE()) {
            // contactList is reloaded only on RESULT_OK, but every fragment receives the result
            // whatever the code, including a cancel.
            if (resultCode == Activity.RESULT_OK) loadContacts();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CONTACT_PERMISSION_CODE) {

            // shouldShowRequestPermissionRationale is true after a refusal without "don't ask
            // again", so this toast follows such a refusal.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {

                Toast.makeText(this, "Without contact permission, application will not work, please give access from settings.", Toast.LENGTH_SHORT).show();

            }
            // On API 23+ a refusal for which the system would not show a rationale any more
            // returns early with a hint to the settings.
            if (Build.VERSION.SDK_INT >= 23 && grantResults[0] != PackageManager.PERMISSION_GRANTED &&
                    !shouldShowRequestPermissionRationale(permissions[0])) {

                Toast.makeText(this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a granted first result starts the reload.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                LoadAllContact();
            }
        }
    }

    /**
     * Checks only WRITE_CONTACTS. If it is missing, the request's answer comes back through
     * onRequestPermissionsResult, which calls this method again once it is granted; otherwise a
     * new findAllContacts task starts at once.
     */
    private void LoadAllContact() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        if (permissionCheck !=PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_CONTACTS},
                    CONTACT_PERMISSION_CODE);

        } else {
            new findAllContacts().execute();
        }
    }

    AppEventsLogger logger;
    public void logSentFriendRequestEvent() {
        // The logger is created on the first event and reused afterwards.
        if (logger == null) logger = AppEventsLogger.newLogger(this);
        logger.logEvent("sentFriendRequest");
    }




    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, and
     * publishProgress values reach the dialog through onProgressUpdate. progressing counts the
     * items handled in both passes.
     */
    private class findAllContacts extends AsyncTask<String, Integer, String> {
        int progressing = 0;

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A reload reads every contact again, so the earlier entries go first.
            contactManager.contactList.clear();
            showProgress();
        }

        @Override
        protected String doInBackground(String... params) {
            publishProgress(0);
            // Divisor for the percentages; for example, 30 items out of 120 contacts gives 30 *
            // 100 / 120 = 25.
            int totalContact = contactManager.getTotalContact();
            try {
                List<Contact> lst = Contacts.getQuery().find();

                // First pass: one entry for each contact without a phone number, with an empty
                // number and hasPhoneNumber false. An exception drops that contact without a
                // message.
                Stream.of(lst).filter(i -> i.getPhoneNumbers().isEmpty()).forEach(i -> {
                    try {
                        ContactModal contactmodal = new ContactModal();
                        long contactId = i.getId();
                        long updatetimesmap = queryContactLastUpdatedTimestamp(MainActivity.this.getContentResolver(), contactId);

                        long cur_date_time = Calendar.getInstance().getTimeInMillis();
                        // Integer division by 86,400,000 ms counts whole days, so 2.5 days
                        // (216,000,000 ms) gives 2. A timestamp of 0 from the query makes this the
                        // number of days since the epoch.
                        contactmodal.setDaysSinceUpdate((cur_date_time-updatetimesmap)/(1000*3600*24));

                        contactmodal.setSelected(false);
                        contactmodal.setPhoneNumber("");
                        contactmodal.setHasPhoneNumber(false);
                        contactmodal.setName(i.getDisplayName());
                        List<Email> Email = i.getEmails();
                        List<String> emails = new ArrayList<>();
                        Stream.of(Email).forEach(j -> {
                            emails.add(j.getAddress());
                        });
                        contactmodal.setEmail(emails);
                        contactmodal.setBirthDate(i.getBirthday() != null ? i.getBirthday().getStartDate() : "");
                        contactmodal.setCompanyName(i.getCompanyName());
                        contactmodal.setCompanyTitle(i.getCompanyTitle());
                        contactmodal.setGroupName("");
                        contactmodal.setUID(i.getId() + "");
                        contactManager.contactList.add(contactmodal);
                        progressing++;
                        publishProgress((progressing * 100) / totalContact);
                    } catch (Exception e) {
                    }
                });

                // Second pass: one entry for each phone number of each contact that has numbers,
                // with the same name, emails and company fields repeated on every entry.
                Stream.of(lst).filter(i -> !i.getPhoneNumbers().isEmpty()).forEach(i -> {
                    Stream.of(i.getPhoneNumbers()).forEach(phone -> {
                        try {
                            String phone1 = phone.getNumber().replace(" ", "");
                            // Only digits remain, so "+1 (234) 567-89" becomes "123456789".
                            phone1 = phone1.replaceAll("[^0-9]", "");
                            phone1 = phone1.replace("+", "");
                            final String cleanNumber = phone1;
                            // Skips a number this contact already has once cleaned, so two
                            // spellings of the same number give one entry; skipped numbers still
                            // count towards progress below.
                            boolean isMatch = Stream.of(contactManager.contactList).anyMatch(j -> j.getPhoneNumber().trim().equals(cleanNumber) && j.getUID().equals(i.getId() + ""));
                            if (!isMatch) {
                                ContactModal contactmodal = new ContactModal();
                                long contactId = i.getId();
                                long updatetimesmap = queryContactLastUpdatedTimestamp(MainActivity.this.getContentResolver(), contactId);

                                long cur_date_time = Calendar.getInstance().getTimeInMillis();
                                contactmodal.setDaysSinceUpdate((cur_date_time-updatetimesmap)/(1000*3600*24));

                                contactmodal.setSelected(false);


                                contactmodal.setPhoneNumber(phone1);
                                contactmodal.setName(i.getDisplayName());
                                List<Email> Email = i.getEmails();
                                List<String> emails = new ArrayList<>();
                                Stream.of(Email).forEach(j -> {
                                    emails.add(j.getAddress());
                                });
                                contactmodal.setEmail(emails);
                                contactmodal.setBirthDate(i.getBirthday() != null ? i.getBirthday().getStartDate() : "");
                                contactmodal.setCompanyName(i.getCompanyName());
                                contactmodal.setCompanyTitle(i.getCompanyTitle());
                                contactmodal.setGroupName("");
                                contactmodal.setHasPhoneNumber(true);
                                contactmodal.setUID(i.getId() + "");
                                contactManager.contactList.add(contactmodal);
                            }
                            progressing++;
                            publishProgress((progressing * 100) / totalContact);
                        } catch (Exception e) {
                        }

                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Assigned only while allContacts is empty, as at the first run.
            if (allContacts.isEmpty())
                allContacts = contactManager.getAllContacts();
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissing can fail if the dialog's window is gone; the error is printed and the
                // fragment change still happens.
                progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every finished load puts a new home fragment in the frame, even if another tab was
            // showing.
            changeFragment(R.string.title_contacts, new FragmentHomeV2());
        }
    }

    /**
     * Queries the given <code>contentResolver</code> to find the contact
     * last-updated timestamp (in millis since the epoch), given the
     * specified <code>contactId</code>.
     *
     * @param contentResolver the {@link ContentResolver} to query
     * @param contactId
     *            the contactId of the contact to search for
     * @return a long presenting the {@link android.provider.ContactsContract.ContactsColumns#CONTACT_LAST_UPDATED_TIMESTAMP},
     *         or <code>0</code> if the contact isn't found, or the last
     *         updated timestamp of the contact is unknown.
     * @see ContactsContract.ContactsColumns
     */
    public static long queryContactLastUpdatedTimestamp (
            ContentResolver contentResolver, long contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);
        String[] projection = new String[] {
                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        // Query the uri
        Cursor cursor = contentResolver.query(uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);
        // Stays 0 when the cursor has no row for this id.
        long contactLastUpdatedTimestamp = 0;
        try {
            // Load the contact
            if (cursor.moveToNext()) {
                contactLastUpdatedTimestamp = cursor.getLong(
                        cursor.getColumnIndex(
                                ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactLastUpdatedTimestamp;
    }
}
