/*
 * Loads the device address book through the Contacts library into the shared public contactList,
 * with one entry per distinct number of each contact, and derives filtered and duplicate views
 * from that list. It also writes the list to a vCard file and deletes, inserts or merges contacts
 * through ContentResolver batch operations. getTotalContacts must run first, because every getter,
 * matcher, id lookup and generateVCF reads contactList as it stands. Provider writes never update
 * the list, so callers trim it with removeTMP or reload it. The constructor also opens a cursor
 * over the provider's contacts table for getTotalContact; without READ_CONTACTS it requests the
 * permission and leaves that cursor null.
 */
package com.lansato;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.ContactsContract;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;
import com.github.tamir7.contacts.Email;
import com.cyrevio.AppController;
import com.cyravan.ContactModal;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactManager {
    /**
     * Assigned before the permission check, so deletes and inserts still have a resolver when the
     * constructor returns early.
     */
    private ContentResolver contentResolver;
    /**
     * Shared working copy filled by getTotalContacts. A contact with several numbers gives several
     * entries that share one UID, the library's contact id as a string, and getAllContacts hands
     * out this same list.
     */
    public List<ContactModal> contactList = new ArrayList<>();
    /**
     * Columns for the constructor's cursor; only the row count of that cursor is read.
     */
    @SuppressLint("InlinedApi")
    private final String[] PROJECTION = {ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER,

    };

    @SuppressLint("InlinedApi")
    private final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
    };

    @SuppressLint("InlinedApi")
    private final String[] EMAIL_PROJECTION = {
            ContactsContract.CommonDataKinds.Email.DATA
    };

    @SuppressLint("InlinedApi")
    private final String[] DOB_PROJECTION = {
            ContactsContract.CommonDataKinds.Event.DATA
    };


    /**
     * Folder under the external storage root that generateVCF creates and writes into.
     */
    public static final String DIRECTORY = "/ContactBackup";

    /**
     * Stays null when permission was missing at construction, which makes getTotalContact return
     * 0.
     */
    private Cursor cursor;

    public ContactManager(Context context) {
        contentResolver = context.getContentResolver();
        AppController.getInstance().disableException();
        // Runs before the permission check, so the library is set up even when the constructor
        // returns early and getTotalContacts is called later.
        Contacts.initialize(context);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Here the context must be an Activity or the cast throws. The request completes
            // asynchronously and the cursor is never opened afterwards, so this instance keeps a
            // count of 0 even if the user grants the permission.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            return;
        }
        contentResolver = context.getContentResolver();
        AppController.getInstance().disableException();
        // No selection or sort order, so the cursor covers every row of the aggregated contacts
        // table and stays open for getTotalContact.
        cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
                PROJECTION,
                null,
                null,
                null);
    }

    //Total Contacts
    public int getTotalContact() {
        // Counts aggregated contacts in the provider, independent of contactList; getTotalContacts
        // can return more, since it makes one entry per number.
        if (cursor != null) {
            return cursor.getCount();
        }
        return 0;
    }

    /**
     * Only incremented for logging in getDuplicateContacts and never reset, so it keeps growing
     * across calls.
     */
    int check=0;
    /**
     * Fills contactList anew from the Contacts library and returns its size.
     */
    public int getTotalContacts() {
        String TAG = "__DATA__";
        // Cleared first, so a repeated call rebuilds the list instead of appending to it.
        contactList.clear();

        try {
            List<Contact> contacts = Contacts.getQuery().find();
            for (Contact contact : contacts) {
                // A contact without numbers gets exactly one entry with an empty number and
                // hasPhoneNumber false; getEmptyPhone and getEmptyPhoneEmail select these.
                if (contact.getPhoneNumbers().isEmpty()) {

                    ContactModal contactModal = new ContactModal();
                    contactModal.setSelected(false);
                    contactModal.setPhoneNumber("");
                    contactModal.setName(contact.getDisplayName());
                    List<Email> email = contact.getEmails();
                    List<String> emails = new ArrayList<>();
                    Stream.of(email).forEach(e -> {
                        emails.add(e.getAddress());
                    });
                    contactModal.setEmail(emails);
                    // An empty string stands for no birthday, which is what getContactBirthDay and
                    // generateVCF test for and write.
                    String birthDate = "";
                    if (contact.getBirthday() != null) {
                        birthDate = contact.getBirthday().getStartDate();
                    }
                    contactModal.setBirthDate(birthDate);
                    contactModal.setCompanyTitle(contact.getCompanyTitle());
                    contactModal.setCompanyName(contact.getCompanyName());
                    contactModal.setGroupName("");
                    contactModal.setHasPhoneNumber(false);
                    // Every entry of one contact carries this same UID, which the duplicate checks
                    // use to avoid matching a contact against itself.
                    contactModal.setUID("" + contact.getId());
                    contactList.add(contactModal);

                } else {

                    // Each number of the contact becomes its own entry, so a contact with two
                    // numbers appears twice in every list derived from contactList.
                    Stream.of(contact.getPhoneNumbers()).forEach(p -> {
                        // Only spaces are removed, so "555-1234" and "5551234" stay different
                        // strings for every number comparison in this class.
                        String phone = p.getNumber().replace(" ", "");

                        // A number this contact already listed is skipped; the same number under
                        // another contact gets its own entry, so duplicate searches find it. The
                        // check scans the whole list for each number, so loading is quadratic.
                        if(Stream.of(contactList).filter(c -> c.getPhoneNumber().equals(phone) && c.getUID().equals("" + contact.getId())) .collect(Collectors.toList()).size() == 0) {


                            ContactModal contactModal = new ContactModal();
                            contactModal.setSelected(false);
                            contactModal.setPhoneNumber(phone);
                            contactModal.setName(contact.getDisplayName());
                            List<Email> email = contact.getEmails();
                            List<String> emails = new ArrayList<>();
                            Stream.of(email).forEach(e -> {
                                emails.add(e.getAddress());
                            });
                            contactModal.setEmail(emails);
                            contactModal.setBirthDate(contact.getBirthday() != null ? contact.getBirthday().getStartDate() : "");
                            contactModal.setCompanyName(contact.getCompanyName());
                            contactModal.setCompanyTitle(contact.getCompanyTitle());
                            contactModal.setGroupName("");
                            contactModal.setHasPhoneNumber(true);
                            contactModal.setUID("" + contact.getId());
                            contactList.add(contactModal);

                            Log.d(TAG, ">" + contact.getDisplayName() + " " + phone + " " + p.getLabel() + " " + p.getType());
                        }

                    });

                }
            }
        } catch (Exception e) {
            // Any exception stops loading; the entries added so far stay in the list, and their
            // count is returned.
            e.printStackTrace();
        }

        return contactList.size();

    }

    public List<ContactModal> getAllContacts() {
        // Returns the live list rather than a copy, so changes made by a caller affect every other
        // method here.
        return contactList;
    }

    public List<ContactModal> getEmptyNames() {
        List<ContactModal> finalList = blankName(contactList);

        return finalList;
    }

    public List<ContactModal> getContactHasCompany() {
        // A contact with several numbers appears once per number in this and the other filtered
        // views.
        List<ContactModal> finalList = Stream.of(contactList).filter(c -> !c.getCompanyName().isEmpty()).collect(Collectors.toList());

        return finalList;
    }

    public List<ContactModal> getContactBirthDay() {
        List<ContactModal> finalList = Stream.of(contactList).filter(c -> !c.getBirthDate().isEmpty()).collect(Collectors.toList());

        return finalList;
    }

    public List<ContactModal> getRecentContact() {
        // Keeps entries whose getDaysSinceUpdate value is 6 or less, negative values included.
        List<ContactModal> finalList = Stream.of(contactList).filter(c -> c.getDaysSinceUpdate()<7).collect(Collectors.toList());

        return finalList;
    }

    public List<ContactModal> getContactJobTitle() {
        List<ContactModal> finalList = Stream.of(contactList).filter(c -> !c.getCompanyTitle().isEmpty()).collect(Collectors.toList());

        return finalList;
    }

    public List<ContactModal> getEmptyPhone() {
        // Matches the entries built for contacts without numbers, whose number was set to "".
        List<ContactModal> finalList = Stream.of(contactList).filter(c -> c.getPhoneNumber().isEmpty()).collect(Collectors.toList());

        return finalList;
    }

    public List<ContactModal> getEmptyPhoneEmail() {
        List<ContactModal> finalList = Stream.of(contactList).filter(c -> c.getPhoneNumber().isEmpty() && c.getEmail().isEmpty()).collect(Collectors.toList());

        return finalList;
    }

    /**
     * For each entry, collects every entry with the same name ignoring case, the identical number
     * and an equal email list, but a different UID. Email lists compare in order, so ["a","b"]
     * does not match ["b","a"]. Three matching entries A, B and C yield B, C, A, C, A, B, six
     * items with each one repeated twice.
     */
    public List<ContactModal> getDuplicateContacts() {
        List<ContactModal> dupContacts = new ArrayList<>();
        Log.d("__DATA__","TOTAL C: "+contactList.size());
        Stream.of(contactList).forEach(c -> {


            List<ContactModal> finalList = Stream.of(contactList).filter(f -> f.getName().equalsIgnoreCase(c.getName()) && f.getPhoneNumber().equals(c.getPhoneNumber()) && f.getEmail().equals(c.getEmail()) && !f.getUID().equals(c.getUID())).collect(Collectors.toList());
            dupContacts.addAll(finalList);

            // Runs once per outer entry, so one call adds contactList.size() to check.
            Log.d("__DATA__","VAlue : "+check++);
        });

        return dupContacts;
    }

    /**
     * Names are compared case-sensitively here, unlike getDuplicateContacts. Empty names never
     * match, and an entry appears once per other-UID entry with the same name.
     */
    public List<ContactModal> getDuplicateNames() {
        List<ContactModal> dupContacts = new ArrayList<>();

        Stream.of(contactList).forEach(c -> {

            // Each outer entry rescans the whole list, so the cost grows with the square of its
            // size.
            List<ContactModal> finalList = Stream.of(contactList).filter(f -> !f.getName().isEmpty() && f.getName().equals(c.getName()) && !f.getUID().equals(c.getUID())).collect(Collectors.toList());
            dupContacts.addAll(finalList);
        });

        return dupContacts;
    }

    public List<ContactModal> getDuplicateNumbers() {
        Log.d("__DATA__","TOTAL  : "+contactList.size());

        long start=System.currentTimeMillis();
        Log.d("__DATA__","START TIME : "+start);

        // Groups entries by their exact number string and keeps only groups of two or more.
        // Loading never stores the same number twice under one UID, so every kept group spans
        // different contacts.
        List<ContactModal> duplicates =Stream.of(Stream.of(contactList)
                .collect(Collectors.groupingBy(ContactModal::getPhoneNumber,Collectors.toList()))
                .entrySet())
                .filter(entry -> entry.getValue().size() > 1)
                .flatMap(el -> Stream.of(el.getValue()))
                .collect(Collectors.toList());

        // Each entry lands in exactly one group, so its items appear at most once in the flattened
        // list before distinct runs.
        List<ContactModal> distinctDuplicates =Stream.of(duplicates).distinct().collect(Collectors.toList());

        Log.d("__DATA__","TOTAL DUPLICATE : "+distinctDuplicates.size());
        long end=System.currentTimeMillis();
        Log.d("__DATA__","End Time : "+end);
        // Integer division truncates to whole seconds, so a run under 1000 ms logs 0.
        long total=(end-start)/1000;
        Log.d("__DATA__","TOTAL Time : "+total);

        // The "" group holds every contact without a number; removeBlank drops it here. For
        // numbers "1", "2", "1", "", "", the groups "1" and "" are kept (4 entries), then 2
        // remain.
        return removeBlank(distinctDuplicates);
    }


    public List<ContactModal> getDuplicateEmails() {
        List<ContactModal> dupContacts = new ArrayList<>();

        Stream.of(contactList).forEach(c -> {

            // Needs a non-empty, order-equal email list under a different UID. Entries of one
            // contact share its email list, so a contact with two numbers is listed once per
            // number for each partner entry.
            List<ContactModal> finalList = Stream.of(contactList).filter(f -> !f.getEmail().isEmpty() && f.getEmail().equals(c.getEmail())&& !f.getUID().equals(c.getUID())).collect(Collectors.toList());
            dupContacts.addAll(finalList);
        });

        return dupContacts;
    }


    /**
     * Returns true if any entry of another UID shares at least one address with the given entry.
     * Unlike getDuplicateEmails, a partial overlap counts, and an empty list passed in always
     * gives false.
     */
    public boolean matchesEmails(ContactModal contact) {


        for (ContactModal tempContact : contactList) {
            if (!tempContact.getUID().equals(contact.getUID()) && !tempContact.getEmail().isEmpty()) {
                List<String> oldMails = tempContact.getEmail();
                List<String> createEmails = contact.getEmail();
                for (String mail : oldMails) {
                    if (createEmails.contains(mail)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public boolean matchesPhoneNumber(ContactModal tempModal) {
        for (ContactModal stored : contactList) {
            // Skips entries of the same contact and entries without numbers, then compares exact
            // number strings.
            if (!stored.getUID().equals(tempModal.getUID()) && stored.isHasPhoneNumber()) {
                if (stored.getPhoneNumber().equals(tempModal.getPhoneNumber()))
                    return true;
            }
        }
        return false;
    }


    public boolean matchesName(ContactModal tempModal) {
        for (ContactModal stored : contactList) {
            // Case-sensitive comparison; stored empty names are skipped, so a given entry with an
            // empty name never matches.
            if (!stored.getUID().equals(tempModal.getUID()) && !stored.getName().isEmpty()) {
                if (stored.getName().equals(tempModal.getName()))
                    return true;
            }
        }
        return false;
    }


    /**
     * Deletes, in one batch, every raw contact whose aggregate CONTACT_ID equals one of the ids. A
     * null array does nothing, provider failures are only printed, and contactList is not touched.
     */
    public void deleteContact(String[] contactIds) {

        if (contactIds != null) {
            try {

                ArrayList<ContentProviderOperation> ops = new ArrayList<>();


                for (String contactId : contactIds) {

                    // Deleting by aggregate id removes the whole contact with all its numbers, not
                    // only the entry that supplied the id.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId})
                            .build());
                }

                try {
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }

                ops.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    // Generate VCF file
    public void generateVCF() throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + DIRECTORY);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The millisecond timestamp gives every call a new file name instead of overwriting an
        // earlier backup.
        File vcfFile = new File(file, "ContactBackup_VCF_" + System.currentTimeMillis() + ".vcf");
        // FileWriter encodes with the platform default charset.
        FileWriter fwriter = new FileWriter(vcfFile);

        List<ContactModal> contactModals = getAllContacts();

        for (ContactModal modal : contactModals) {


            fwriter.write("BEGIN:VCARD\r\n");
            fwriter.write("VERSION:3.0\r\n");
            fwriter.write("FN: " + modal.getName() + "\r\n");
            fwriter.write("TEL;TYPE=WORK,VOICE:" + modal.getPhoneNumber() + "\r\n");
            List<String> email = modal.getEmail();
            for (int i = 0; i < email.size(); i++)
                fwriter.write("EMAIL;TYPE=PREF," + (i == 0 ? "INTERNET:" : "WORK:") + email.get(i) + "\r\n");
            // Written even when the birth date is empty, which gives an empty BDAY line.
            fwriter.write("BDAY:" + modal.getBirthDate() + "\r\n");

            fwriter.write("END:VCARD\r\n");


        }

        fwriter.close();
    }


    /**
     * Keeps the first duplicate for each number plus case-insensitive name. Each later match
     * deletes its own id and copies its birth date and emails onto the kept entry.
     * Every kept entry is then deleted and re-inserted with only its name, number and first email.
     * contactList is not updated.
     */
    public void mergeContacts() {
        // The list repeats entries, so a repeat of a kept entry finds itself at its index, and its
        // own UID goes to deleteContact; the second loop then re-inserts that contact.
        List<ContactModal> duplicatesContacts = getDuplicateContacts();
        List<ContactModal> finalContacts = new ArrayList<>();
        int index = -1;

        for (ContactModal tempModal : duplicatesContacts) {
            index = checkIsAvailable(finalContacts, tempModal);
            if (index == -1) {
                //Not available
                finalContacts.add(tempModal);
                continue;
            }
            //available in final list.
            deleteContact(new String[]{tempModal.getUID()});


            // Both setters replace the values on the kept entry, so the last matching duplicate's
            // birth date and email list win.
            finalContacts.get(index).setBirthDate(tempModal.getBirthDate());
            finalContacts.get(index).setEmail(tempModal.getEmail());
        }

        for (int i = 0; i < finalContacts.size(); i++) {
            ContactModal modal = finalContacts.get(i);
            // Removes the kept contact with all its numbers before re-creating it from this one
            // entry.
            deleteContact(new String[]{modal.getUID()});
            //Create new
            List<String> email = modal.getEmail();

            // An empty email list passes null, so addNewContact adds no email row.
            addNewContact(modal.getName(), modal.getPhoneNumber(), email.size() == 0 ? null : email.get(0));
        }
        Log.d("__DATA__", "FINAL CONTACTS >> " + finalContacts.toString());
    }


    public String[] getIdByName(String name) {
        // Name match is exact and case-sensitive; the HashSet gives each UID once, in no defined
        // order.
        List<ContactModal> result = Stream.of(contactList).filter(r -> r.getName().equals(name)).collect(Collectors.toList());
        Set<String> strings = new HashSet<>();
        for (ContactModal modal : result)
            strings.add(modal.getUID());
        String[] ids = strings.toArray(new String[]{});
        Log.d("__DATA__", "PHONES : " + ids);

        return ids;
    }

    public String[] getIdByPhone(String phone) {
        // Compares the stored number string exactly; because entries store numbers with spaces
        // removed, a phone that contains spaces matches nothing.
        List<ContactModal> result = Stream.of(contactList).filter(r -> r.getPhoneNumber().equals(phone)).collect(Collectors.toList());
        Set<String> strings = new HashSet<>();
        for (ContactModal modal : result)
            strings.add(modal.getUID());
        String[] ids = strings.toArray(new String[]{});
        Log.d("__DATA__", "PHONES : " + ids);

        return ids;
    }

    public String[] getPhoneById(String id) {
        // Gathers the distinct numbers of every entry of the contact; a contact without numbers
        // yields a single "".
        List<ContactModal> result = Stream.of(contactList).filter(r -> r.getUID().equals(id)).collect(Collectors.toList());
        Set<String> strings = new HashSet<>();
        for (ContactModal modal : result)
            strings.add(modal.getPhoneNumber());
        String[] finalPhones = strings.toArray(new String[]{});
        Log.d("__DATA__", "PHONES : " + finalPhones);
        return finalPhones;
    }

    /**
     * Repeated ids do no harm, since the set keeps each number once.
     */
    public String[] getPhoneById(String[] ids) {
        List<ContactModal> result = new ArrayList<>();
        for (String id : ids) {
            result.addAll(Stream.of(contactList).filter(r -> r.getUID().equals(id)).collect(Collectors.toList()));
        }
        Set<String> strings = new HashSet<>();
        for (ContactModal modal : result)
            strings.add(modal.getPhoneNumber());
        String[] finalPhones = strings.toArray(new String[]{});
        return finalPhones;
    }


    public String[] getEmailById(String id) {
        // Entries of one contact all hold the same email list, so the set collapses the repeats to
        // one copy of each address.
        List<ContactModal> result = Stream.of(contactList).filter(r -> r.getUID().equals(id)).collect(Collectors.toList());
        Set<String> strings = new HashSet<>();
        for (ContactModal modal : result)
            strings.addAll(modal.getEmail());
        String[] finalEmails = strings.toArray(new String[]{});
        return finalEmails;
    }

    public String[] getEmailById(String[] ids) {
        List<ContactModal> result = new ArrayList<>();
        for (String id : ids) {
            result.addAll(Stream.of(contactList).filter(r -> r.getUID().equals(id)).collect(Collectors.toList()));
        }
        Set<String> strings = new HashSet<>();
        for (ContactModal modal : result)
            strings.addAll(modal.getEmail());
        String[] finalEmails = strings.toArray(new String[]{});
        return finalEmails;
    }


    /**
     * Inserts one device-local raw contact (null account type and name) and then data rows whose
     * raw contact id is back-referenced to the result of operation 0. A null argument skips its
     * row, but an empty string still inserts a row.
     */
    public void addNewContact(String name, String phone, String email) {
        // Creates a new array of ContentProviderOperation objects.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());


        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }


        if (phone != null) {

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

        }


        if (email != null)
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());


        // Ask the Contact provider to create a new contact.
        try {
            // Failures are only printed, so the caller cannot tell whether the contact was
            // created.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every entry with this UID from contactList only; the provider is not touched.
     */
    public void removeTMP(String uid) {
        List<Integer> deleted = new ArrayList<>();

        int i = 0;
        for (ContactModal modal : contactList) {
            if (modal.getUID().equals(uid)) {
                // descending order so earlier removals don't shift later indices
                deleted.add(0, i);
            }
            i++;
        }
        for (int v : deleted)
            contactList.remove(v);
    }

    public void removeTMP(String[] ids) {

        for (String uid : ids) {
            // The matches are collected first so the list is not changed while the stream reads
            // it.
            Set<ContactModal> tempDeleted = Stream.of(contactList).filter(c -> c.getUID().equals(uid)).collect(Collectors.toSet());
            contactList.removeAll(tempDeleted);
        }

    }

    /**
     * Same batch layout as the single-value overload: every phone is typed mobile, and null arrays
     * add no rows.
     */
    public void addNewContact(String name, String[] phones, String[] emails) {
        // Creates a new array of ContentProviderOperation objects.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());


        if (name != null) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                    .build());
        }


        if (phones != null) {

            for (int i = 0; i < phones.length; i++) {
                int type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phones[i])
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type)
                        .build());
            }

        }


        if (emails != null) {
            for (int i = 0; i < emails.length; i++) {

                // The type depends on position: 0 home, 1 mobile, 2 work, 3 and beyond other. For
                // four addresses that gives home, mobile, work, other.
                int type = i == 0 ? ContactsContract.CommonDataKinds.Email.TYPE_HOME : i == 1 ? ContactsContract.CommonDataKinds.Email.TYPE_MOBILE : i == 2 ? ContactsContract.CommonDataKinds.Email.TYPE_WORK : ContactsContract.CommonDataKinds.Email.TYPE_OTHER;
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, emails[i])
                        .withValue(ContactsContract.CommonDataKinds.Email.TYPE, type)
                        .build());

            }
        }


        // Ask the Contact provider to create a new contact.
        try {
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the index of the first kept entry with the exact same number and an equal
     * upper-cased name, or -1 when there is none; mergeContacts relies on -1 to mean keep.
     */
    private int checkIsAvailable(List<ContactModal> finalContacts, ContactModal tempModal) {
        int count = 0;

        for (ContactModal fContact : finalContacts) {
            if (fContact.getPhoneNumber().equals(tempModal.getPhoneNumber()) && fContact.getName().toUpperCase().equals(tempModal.getName().toUpperCase())) {
                return count;
            }
            count++;
        }
        return -1;
    }

    private List<ContactModal> removeBlank(List<ContactModal> contacts) {

        List<ContactModal> finalList = new ArrayList<>();

        for (ContactModal modal : contacts) {
            // Drops entries whose number is empty or only whitespace, which includes every contact
            // without numbers.
            if (!modal.getPhoneNumber().trim().equalsIgnoreCase("")) {
                finalList.add(modal);
            }
        }
        return finalList;
    }

    /**
     * Keeps entries whose name, stripped of every non-digit, equals the stored number exactly. For
     * example, a name of "12-34" matches the number "1234". A blank name (ContactModal clears a
     * name equal to the number) is kept too; entries with a blank number are never kept.
     */
    private List<ContactModal> blankName(List<ContactModal> contacts) {

        List<ContactModal> finalList = new ArrayList<>();

        for (ContactModal modal : contacts) {
            if (!modal.getPhoneNumber().trim().isEmpty()) {
                if (modal.getName().trim().isEmpty() || modal.getName().replaceAll("[^0-9]", "").equals(modal.getPhoneNumber())) {
                    finalList.add(modal);
                }
            }
        }
        // Logs the whole result list through toString.
        Log.d("__DATA__", finalList.toString());
        return finalList;
    }


}
