/*
 * Immutable contact record holding one name, a primary email, and lists of phone numbers and
 * emails.
 */
package com.lansato

data class ContactMergeModal(
    val contactId: String,
    val firstName: String,
    val lastName: String,
    val contactNumberList: ArrayList<String> = arrayListOf(),
    val email: String,
    val emailList: ArrayList<String> = arrayListOf()
)
