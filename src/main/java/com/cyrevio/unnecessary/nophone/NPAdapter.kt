/*
 * Backs a RecyclerView of NNContact rows, each showing the item's phone field and a checkbox whose
 * state lives in the item's isChecked flag. Tapping a row flips that flag, updates the checkbox
 * and reports the position to the OnContactSelectListener. The host reads the selection back as
 * ids and indices, then passes those indices to removeFromList. The list is shared by reference
 * with the caller, so every change is made in place and followed by notifyDataSetChanged.
 */
package com.cyrevio.unnecessary.nophone

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext.Companion.inflate
import com.cyrevio.R
import com.cyrevio.contactlist.ContactListAdapter
import com.cyrevio.unnecessary.noname.NNContact

/**
 * The list is changed in place by setSelectionAll and removeFromList; the listener is told about
 * every row tap.
 */
class NPAdapter(val context: Context, val list: MutableList<NNContact>,
                var onContactSelectListener: ContactListAdapter.OnContactSelectListener) :
        RecyclerView.Adapter<NPAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent.inflate(R.layout.row_noname, false))
    }

    /**
     * Stops at the first checked item; an empty list gives false.
     */
    fun isAnySelected(): Boolean{
        for (i in list){
            if (i.isChecked){
                return true
            }
        }
        return false
    }

    /**
     * Sets every flag first, then redraws all rows so the visible checkboxes match the model.
     */
    fun setSelectionAll(isSelect: Boolean) {
        list.forEach {
            it.isChecked = isSelect
        }
        notifyDataSetChanged()
    }

    fun getSelectedContactId(): List<String> {
        val listID = mutableListOf<String>()
        for (item in list) {
            if (item.isChecked)
                listID.add(item.id)
        }
        return listID
    }

    /**
     * Indices are positions in the list at call time, e.g. checked items at 0 and 2 of three give
     * [0, 2]; any later change to the list makes them stale.
     */
    fun getSelectedContactIdIndex(): List<Int> {
        val listID = mutableListOf<Int>()

        var index = 0
        for (item in list) {
            if (item.isChecked)
                listID.add(index)
            index++
        }
        return listID
    }

    fun removeFromList(positions: List<Int>){
        // Remove from the highest index down so earlier removals don't shift later positions
        for(position in positions.sortedDescending()){
            // Positions at or past the current size are skipped instead of throwing.
            if (this.list.size > position)
            this.list.removeAt(position)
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
         * Rows are recycled, so the checkbox state and the click listener are set again on every
         * bind from the model bound now.
         */
        fun bind(modal: NNContact) = with(itemView) {
            findViewById<TextView>(R.id.tv_number).text = modal.phone
            findViewById<AppCompatCheckBox>(R.id.chk_checked).isChecked = modal.isChecked

            setOnClickListener {
                modal.isChecked = !modal.isChecked
                findViewById<AppCompatCheckBox>(R.id.chk_checked).isChecked = modal.isChecked
                onContactSelectListener.onContactSelected(adapterPosition, modal.isChecked)
            }
        }
    }
}
