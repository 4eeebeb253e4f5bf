/*
 * One row of the duplicate list, either a group heading or a contact within a group.
 */
package com.cyrevio.duplicate.contact

public data class DuplicateContactModal(
    var isHeading: Boolean,
    var id: String,
    var name: String,
    var phone: String,
    var combinationId: MutableList<String>
) {
    /**
     * Builds a row with an empty, mutable combinationId list.
     */
    constructor(isHeading: Boolean, id: String, name: String, phone: String) : this(isHeading, id, name, phone, mutableListOf())
}
