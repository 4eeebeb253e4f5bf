/*
 * Shows NNContact rows, each with a checkbox, and stores the selection in the NNContact objects
 * rather than in the views. A row click flips the model's flag and reports the row's position to
 * the OnContactSelectListener. The owner reads the selection through the getters below, and after
 * a delete it passes the indices it read earlier to removeFromList, which changes the shared list
 * in place.
 */
package com.cyrevio.unnecessary.noname

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext.Companion.inflate
import com.cyrevio.R
import com.cyrevio.contactlist.ContactListAdapter

import kotlinx.android.synthetic.main.row_noname.view.*

class NNAdapter(
        val context: Context,
        val list: List<NNContact>,
        var onContactSelectListener: ContactListAdapter.OnContactSelectListener
) : RecyclerView.Adapter<NNAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent.inflate(R.layout.row_noname, false))
    }

    // Stops at the first checked item, and an empty list gives false.
    val isAnySelected: Boolean
        get() {
            var anySelected = false
            for (modal in list) {
                if (modal.isChecked) {
                    anySelected = true
                    break
                }
            }
            return anySelected
        }

    // Bound checkboxes only read isChecked in bind, so the flag is written into every model and
    // then every row is redrawn.
    fun setSelectionAll(selectionAll: Boolean) {
        for (modal in list) {
            modal.isChecked = selectionAll
        }
        notifyDataSetChanged()
    }

    val selectedContactId: List<String>
        get() {
            val selectedContactList: MutableList<String> = ArrayList()
            for (modal in list) {
                if (modal.isChecked) {
                    selectedContactList.add(modal.id)
                }
            }
            return selectedContactList
        }

    // These are indices into the current list, so checks on rows 0 and 2 give [0, 2]. Read them
    // before removeFromList changes the list.
    val selectedContactIdIndex: List<Int>
        get() {
            val selectedContactList: MutableList<Int> = ArrayList()
            var position = 0
            for (modal in list) {
                if (modal.isChecked) {
                    selectedContactList.add(position)
                }
                position++
            }
            return selectedContactList
        }

    fun removeFromList(positions: List<Int>) {
        // Remove from the end so earlier removals don't shift later positions
        for (position in positions.sortedDescending()) {
            // Positions past the end are skipped. The cast below throws if the list given to the
            // constructor is not mutable.
            if (list.size > position) {
                (list as MutableList<NNContact>).removeAt(position)
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rows are recycled, so each bind resets the checkbox from the model and replaces the
         * click listener.
         */
        fun bind(modal: NNContact) {
            itemView.tv_number.text = modal.phone
            itemView.chk_checked.isChecked = modal.isChecked
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    modal.isChecked = !modal.isChecked
                    itemView.chk_checked.isChecked = modal.isChecked
                    // Only this row's checkbox is updated here, so no notify call is made.
                    onContactSelectListener.onContactSelected(adapterPosition, modal.isChecked)
                }
            })
        }

    }

}
