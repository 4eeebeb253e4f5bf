/*
 * Callback for a header's merge icon, given that header's adapter position and model.
 */
package com.cyrevio.duplicate.contact

interface OnMergeListener {
    fun onMerge(position: Int, modal: DuplicateContactModal)
}
