/*
 * Mutable contact entry that can be parceled between Android components; every field has a
 * default, so an instance can be built empty and filled in later.
 */
package com.lansato

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ContactModal(
    var contactId: String? = "",
    var contactName: String? = "",
    var contactNumber: String? = "",
    var contactNumberFormated: String? = "",
    var email: String? = "",
    var contactNumberList: ArrayList<String> = arrayListOf(),
    var selected: Boolean = false,
    var lastUpdated: Long = 0
) : Parcelable {

    /**
     * Builds an entry with only the name and formatted number set; every other field keeps its
     * default.
     */
    constructor(contactName: String?, contactNumberFormated: String?) : this() {
        this.contactName = contactName
        this.contactNumberFormated = contactNumberFormated
    }

}
