/*
 * Holds a contact's id, name and one number, and is treated as equal to another contact when both
 * the name and the number match, whatever the id. hashCode sums the hashes of those two fields, so
 * equal contacts hash alike in sets and maps.
 */
package com.cyrevio.duplicate.contact

public class DPContact {
    public var contactId: String
    public var contactName: String
    public var contactNumber: String

    public constructor(contactId: String, contactName: String, contactNumber: String) {
        this.contactId = contactId
        this.contactName = contactName
        this.contactNumber = contactNumber
    }

    override fun hashCode(): Int {
        // contactId is left out so that it matches equals, which ignores it.
        return contactName.hashCode() + contactNumber.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Contacts of a different class, and null, are never equal.
        if (javaClass != other?.javaClass) return false

        other as DPContact

        if (contactName != other.contactName) return false
        if (contactNumber != other.contactNumber) return false

        return true
    }

    override fun toString(): String {
        return "$contactName $contactNumber"
    }
}
