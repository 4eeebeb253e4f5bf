/*
 * Declares one callback method that takes a single ContactModal entry.
 */
package com.lansato;

import com.cyravan.ContactModal;

public interface Accessor {

    void onDeleted(ContactModal modal);
}
