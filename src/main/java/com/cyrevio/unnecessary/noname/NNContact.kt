/*
 * Holds one row's id, phone text and selection flag, and the two-argument constructor starts the
 * row unselected.
 */
package com.cyrevio.unnecessary.noname

data class NNContact(
		var id: String,
		var phone: String,
		var isChecked: Boolean
) {
	constructor(id: String, phone: String) : this(id, phone, false)
}
