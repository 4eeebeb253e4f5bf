/*
 * Immutable record pairing an email address with a birth date string and an organization.
 */
package com.lansato

data class EmailBirthDate(
    val emailAddress: String,
    val dateOfBirth: String,
    val organization: String
)
