/*
 * Seeds the contacts provider, starts MainActivity and waits for its loader to fill
 * MainActivity.contactManager, then checks the ContactManager lists: no name, no phone, no phone
 * and no email, duplicates by contact, number, name and email, the total count, merging, and VCF
 * export. entries() turns a list into sorted "name:number" strings so each check compares plain
 * text.
 */
package com.lansato;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.cyravan.ContactModal;
import com.cyrevio.MainActivity;
import com.cyrevio.host.Host;
import com.cyrevio.host.PhoneContacts;
import com.github.tamir7.contacts.Contact;
import com.github.tamir7.contacts.Contacts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** The rules of the old views, on the list MainActivity's old loader gives ContactManager. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {
    /**
     * Set again in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.boot();
    }

    private void add(String name, List<String> numbers, List<String> emails) throws Exception {
        PhoneContacts.addContact(app.getContentResolver(), name, numbers, emails, null, null);
    }

    private static ContactManager load() {
        MainActivity main = Host.startMain();
        // A hidden progress dialog marks the load as done; only then is the static contactManager
        // read.
        Host.runUntil(() -> !main.progress.isShowing());
        return MainActivity.contactManager;
    }

    /** Each listed entry once, as "name:number", sorted. */
    private static List<String> entries(List<ContactModal> list) {
        // The set goes by identity: the same object listed twice yields one string, while two
        // separate objects that read alike both stay, e.g. the two "Ann:111" entries below.
        Set<ContactModal> once = Collections.newSetFromMap(new IdentityHashMap<>());
        List<String> out = new ArrayList<>();
        for (ContactModal c : list) {
            if (once.add(c)) out.add(c.getName() + ":" + c.getPhoneNumber());
        }
        // Sorting removes the list's own order; ':' (0x3A) sorts after '5' (0x35), so "555
        // 0102:5550102" comes before ":5550101".
        Collections.sort(out);
        return out;
    }

    @Test
    public void emptyNamesAndEmptyPhones() throws Exception {
        add(null, Arrays.asList("5550101"), Collections.emptyList());
        add(null, Arrays.asList("555 0102"), Collections.emptyList());
        add("Ann", Arrays.asList("+1 (555) 0103"), Collections.emptyList());
        add("Cara", Collections.emptyList(), Arrays.asList("cara@mail.com"));
        add("Dan", Collections.emptyList(), Collections.emptyList());
        ContactManager cm = load();

        // Both nameless contacts are listed, though one reads back named by its spaced number with
        // the spaces dropped from its number; Ann, who has a name, is not.
        assertEquals(Arrays.asList("555 0102:5550102", ":5550101"), entries(cm.getEmptyNames()));
        // Cara and Dan have no number, so their entries end in an empty number.
        assertEquals(Arrays.asList("Cara:", "Dan:"), entries(cm.getEmptyPhone()));
        // Cara's email keeps her off this list, and only Dan remains.
        assertEquals(Arrays.asList("Dan:"), entries(cm.getEmptyPhoneEmail()));
    }

    @Test
    public void duplicatesByNumberNameAndEmail() throws Exception {
        add("Ann", Arrays.asList("111"), Arrays.asList("a@mail.com"));
        add("ann", Arrays.asList("1-11"), Arrays.asList("a@mail.com"));
        add("Bob", Arrays.asList("111", "333"), Collections.emptyList());
        add("Bob", Arrays.asList("444"), Arrays.asList("b@mail.com"));
        add(null, Arrays.asList("5550101"), Collections.emptyList());
        add(null, Arrays.asList("5550202"), Collections.emptyList());
        add("Cara", Collections.emptyList(), Arrays.asList("b@mail.com"));
        ContactManager cm = load();

        // "Ann" with 111 and "ann" with 1-11, sharing an email, count as the same contact and both
        // read "Ann:111".
        assertEquals(Arrays.asList("Ann:111", "Ann:111"), entries(cm.getDuplicateContacts()));
        // 111 is shared by both Anns and the first Bob, who shows as "Bob:111"; the two nameless
        // numbers are unique and stay out.
        assertEquals(Arrays.asList("Ann:111", "Ann:111", "Bob:111"), entries(cm.getDuplicateNumbers()));
        // Both Anns and both Bobs match by name; the first Bob gives one entry per number (111 and
        // 333), while the nameless contacts are not grouped.
        assertEquals(Arrays.asList("Ann:111", "Ann:111", "Bob:111", "Bob:333", "Bob:444"),
                entries(cm.getDuplicateNames()));
        assertEquals(Arrays.asList("Ann:111", "Ann:111", "Bob:444", "Cara:"), entries(cm.getDuplicateEmails()));
    }

    @Test
    public void totalContactsListsEachContactsNumbersOnceOnEveryCall() throws Exception {
        add("Ann", Arrays.asList("111"), Collections.emptyList());
        add("Bob", Arrays.asList("111"), Collections.emptyList());
        add("Cara", Collections.emptyList(), Collections.emptyList());
        ContactManager cm = load();
        // The count includes Cara, who has no number, and must be 3 on the second call too.
        assertEquals(3, cm.getTotalContacts());
        assertEquals(3, cm.getTotalContacts());
        // One number under two different names counts as a duplicate number.
        assertEquals(Arrays.asList("Ann:111", "Bob:111"), entries(cm.getDuplicateNumbers()));
    }

    @Test
    public void duplicateNumbersListAContactOnceThoughSeveralOfItsNumbersRepeat() throws Exception {
        add("Ann", Arrays.asList("111", "222"), Collections.emptyList());
        add("Bob", Arrays.asList("111"), Collections.emptyList());
        add("Cara", Arrays.asList("222"), Collections.emptyList());
        List<String> names = new ArrayList<>();
        // Ann's 111 and 222 both repeat, but she must be listed once.
        for (ContactModal c : load().getDuplicateNumbers()) names.add(c.getName());
        Collections.sort(names);
        assertEquals(Arrays.asList("Ann", "Bob", "Cara"), names);
    }

    @Test
    public void mergeContactsLeavesOneOfTwoDuplicates() throws Exception {
        add("Ann", Arrays.asList("111"), Arrays.asList("a@mail.com"));
        add("Ann", Arrays.asList("111"), Arrays.asList("a@mail.com"));
        // After merging two identical Anns, the phone keeps one contact, and that contact still
        // has the email.
        load().mergeContacts();
        List<Contact> book = Contacts.getQuery().find();
        assertEquals(1, book.size());
        assertEquals("a@mail.com", book.get(0).getEmails().get(0).getAddress());
    }

    @Test
    public void vcfWritesEveryEmail() throws Exception {
        add("Ann", Arrays.asList("111"), Arrays.asList("a@mail.com", "b@mail.com", "c@mail.com"));
        load().generateVCF();
        // The check reads files[0] from the export directory.
        File[] files = new File(Environment.getExternalStorageDirectory() + ContactManager.DIRECTORY).listFiles();
        String card = new String(Files.readAllBytes(files[0].toPath()));
        for (String mail : Arrays.asList("a@mail.com", "b@mail.com", "c@mail.com")) {
            // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
            // matches even when the address ends the card; each address must appear exactly once,
            // and the card text is the failure message.
            assertEquals(card, 1, card.split(mail, -1).length - 1);
        }
    }
}
