/*
 * Holds one listed contact with a check flag, unchecked by default.
 */
package com.cyrevio.unnecessary.nophoneemail

data class NPNEContact(var id: String, var phone: String, var isChecked: Boolean) {
    constructor(id: String, phone: String) : this(id, phone, false)
}
