/*
 * Lists contacts with one checkbox each, keeping the checked state in each ContactModal's selected
 * field rather than in the views. Tapping either the row or the checkbox writes the new state into
 * the list entry and reports it through OnContactSelectListener. setSelectionAll sets every entry
 * and redraws, while isAllSelected and isAnySelected scan the same list for the caller's menu
 * logic. Each row also gets an initial-letter badge whose colour comes from the contact name's
 * hash.
 */
package com.cyrevio.filters.recent

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.lansato.ContactModal
import com.lansato.Ext.Companion.gdBackground
import com.lansato.Ext.Companion.inflate
import com.lansato.Ext.Companion.firstLetter
import com.cyrevio.R

class RecentListAdapter(val context: Context, val list: MutableList<ContactModal>, var onContactSelectListener: OnContactSelectListener) : RecyclerView.Adapter<RecentListAdapter.Holder>() {
    /**
     * Palette for the initial badge; the index comes from the name hash, so the same name gets the
     * same colour on every bind.
     */
    private var colors: IntArray = intArrayOf(Color.RED, Color.GREEN, Color.BLUE)

    interface OnContactSelectListener {
        fun onContactSelected(position: Int, isChecked: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(parent.inflate(R.layout.row_contact_list, false))
    }

    /**
     * Only the model flags change here; notifyDataSetChanged then rebinds the visible rows so
     * their checkboxes follow the flags.
     */
    fun setSelectionAll(has: Boolean) {
        for (modal in list) {
            modal.selected = has
        }
        notifyDataSetChanged()
    }

    /**
     * An empty list returns true, because no entry fails the test.
     */
    fun isAllSelected(): Boolean {
        for (modal in list) {
            if (!modal.selected)
                return false;
        }
        return true
    }

    /**
     * Stops at the first selected entry; an empty list returns false.
     */
    fun isAnySelected(): Boolean {
        for (modal in list) {
            if (modal.selected)
                return true;
        }

        return false
    }

    override
    fun getItemCount(): Int = list.size


    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position])
    }

    inner class Holder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        fun bind(modal: ContactModal) {
            // The listener of the row's earlier binding must not hear this.
            itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).setOnCheckedChangeListener(null)
            itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).isChecked = modal.selected;
            itemView.findViewById<TextView>(R.id.tv_name).text = modal.contactName.toString().capitalize()
            itemView.findViewById<TextView>(R.id.tv_number).text = modal.contactNumber
            itemView.findViewById<TextView>(R.id.tv_first_latter).apply {
                // Negative hashes are made positive before the modulo; for example a hash of -7
                // becomes 7, and 7 % 3 = 1 picks green.
                gdBackground(colors[Math.abs(modal.contactName.hashCode()) % colors.size])
            }
            itemView.findViewById<TextView>(R.id.tv_first_latter).text = modal.contactName.toString().firstLetter()
            itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                    // The entry is looked up by adapterPosition at event time, so the update lands
                    // on the contact this row currently shows.
                    list[adapterPosition].selected = isChecked;
                    onContactSelectListener.onContactSelected(adapterPosition, isChecked)
                }

            })
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A row tap flips the model flag and reports it first, then sets the checkbox.
                    // The checkbox's own listener then fires as well, writing the same value again
                    // and reporting it a second time.
                    list[adapterPosition].selected = !list[adapterPosition].selected;
                    onContactSelectListener.onContactSelected(adapterPosition, list[adapterPosition].selected)
                    itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).isChecked = list[adapterPosition].selected;
                }

            })
        }

    }
}
