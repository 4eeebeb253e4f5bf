// Stand-in for the tamir7 Contacts library's entry point: keeps the application context whose ContentResolver
// Query reads the phone's contacts from.
package com.github.tamir7.contacts;

import android.content.Context;

public final class Contacts {
    static Context context;

    private Contacts() {
    }

    public static void initialize(Context context) {
        Contacts.context = context.getApplicationContext();
    }

    public static Query getQuery() {
        return new Query(context);
    }
}
