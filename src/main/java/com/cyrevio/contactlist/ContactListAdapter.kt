/*
 * Lists contacts in a RecyclerView with a checkbox on each row, keeping the selection in each
 * ContactModal's selected flag rather than in the views, so rows that are recycled rebind to the
 * right state. A checkbox change or a row tap updates that flag and reports the position and new
 * state to OnContactSelectListener. The bulk helpers read or set the flags across the whole list.
 * removeFromList deletes from the same list object passed in by the caller and then refreshes
 * every row.
 */
package com.cyrevio.contactlist

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lansato.ContactModal
import com.lansato.Ext
import com.lansato.Ext.Companion.inflate
import com.cyrevio.R

class ContactListAdapter(val context: Context, val list: MutableList<ContactModal>, var onContactSelectListener: OnContactSelectListener) : RecyclerView.Adapter<ContactListAdapter.Holder>() {
    /**
     * Circle background colours; a row's colour index comes from its contact name's hash.
     */
    private var colors: IntArray = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(parent.inflate(R.layout.row_contact_list, false))


    /**
     * Full refresh so that rows already on screen rebind their checkboxes to the new flag.
     */
    fun setSelectionAll(has: Boolean) {
        for (modal: ContactModal in this.list) {
            modal.selected = has
        }
        notifyDataSetChanged()
    }

    /**
     * An empty list has no unselected row, so this returns true.
     */
    fun isAllSelected(): Boolean {
        for (model: ContactModal in this.list) {
            if (!model.selected)
                return false
        }
        return true
    }

    /**
     * An empty list returns false.
     */
    fun isAnySelected(): Boolean {
        for (model: ContactModal in this.list) {
            if (model.selected)
                return true
        }
        return false
    }

    /**
     * Ids come out in list order, each turned to text with toString.
     */
    fun getSelectedContactId(): MutableList<String> {
        val list: MutableList<String> = mutableListOf()
        for (model: ContactModal in this.list) {
            if (model.selected)
                list.add(model.contactId.toString())
        }
        return list
    }

    /**
     * Positions of selected rows, in ascending order; flags [true, false, true] give [0, 2].
     */
    fun getSelectedContactIdIndex(): MutableList<Int> {
        val list: MutableList<Int> = mutableListOf()
        var index = 0
        for (model: ContactModal in this.list) {
            if (model.selected)
                list.add(index)
            index++
        }
        return list
    }

    /**
     * Removes from the highest index down, so each index applies to the list as it was. Indices
     * at or past the current size are skipped.
     */
    fun removeFromList(positions: MutableList<Int>) {
        for (index: Int in positions.sortedDescending()) {
            if (this.list.size > index)
                this.list.removeAt(index)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position])
    }


    inner class Holder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        fun bind(modal: ContactModal) {
            val chk = itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked)
            // The listener of the row's earlier binding must not hear this.
            chk.setOnCheckedChangeListener(null)
            // No listener fires here, because the earlier one was cleared above.
            chk.isChecked = modal.selected
            itemView.findViewById<TextView>(R.id.tv_name).text = modal.contactName.toString().capitalize()
            // Removes the square brackets from the number list's text form, leaving the
            // comma-separated numbers.
            itemView.findViewById<TextView>(R.id.tv_number).text = modal.contactNumberList.toString().replace("[", "").replace("]", "")
            // Background colour is picked from the name's hash so each name keeps the same colour
            itemView.findViewById<TextView>(R.id.tv_first_latter).apply {
                // abs keeps the index from going negative; a hash of -4 gives 4 % 3 = 1, so GREEN.
                Ext.gdBackground(this, colors[(Math.abs(modal.contactName.hashCode())) % colors.size])
            }
            itemView.findViewById<TextView>(R.id.tv_first_latter).text = Ext.firstLetter(modal.contactName.toString())


            // Writes the new state into the model at the row's current adapter position, so the
            // flag survives rebinding.
            itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                    list[adapterPosition].selected = isChecked
                    onContactSelectListener.onContactSelected(adapterPosition, isChecked)
                }

            })

            // A tap anywhere on the row flips the flag. Setting the checkbox last also runs the
            // checkbox listener above, which writes the same value and calls onContactSelected
            // again.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View) {
                    val modal = list[adapterPosition]
                    modal.selected = !modal.selected
                    onContactSelectListener.onContactSelected(adapterPosition, modal.selected)
                    val chk = itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked)
                    chk.isChecked = modal.selected
                }
            })

        }

    }


    /**
     * Told the position and the new state each time a row's selection changes through its checkbox
     * or a tap.
     */
    interface OnContactSelectListener {
        fun onContactSelected(position: Int, isChecked: Boolean)
    }
}
