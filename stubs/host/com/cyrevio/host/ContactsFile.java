// The host's part: reads a small contacts file and adds each contact through PhoneContacts. One contact per line:
//   name;number1,number2;email1,email2;company;title
// Trailing fields may be left out; empty lines and lines starting with '#' are skipped.
package com.cyrevio.host;

import android.content.ContentResolver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class ContactsFile {
    private ContactsFile() {
    }

    /** Adds every contact of the file and returns how many were added. */
    public static int load(ContentResolver resolver, File file) throws Exception {
        return add(resolver, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).toArray(new String[0]));
    }

    /** Adds the contact of each line (the file's format) and returns how many were added. */
    public static int add(ContentResolver resolver, String... lines) throws Exception {
        int count = 0;
        for (String line : lines) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            PhoneContacts.addContact(resolver, field(f, 0), list(field(f, 1)), list(field(f, 2)), field(f, 3), field(f, 4));
            count++;
        }
        return count;
    }

    private static String field(String[] fields, int i) {
        return i < fields.length ? fields[i].trim() : "";
    }

    private static List<String> list(String field) {
        List<String> items = new ArrayList<>();
        for (String item : field.split(",")) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }
}
