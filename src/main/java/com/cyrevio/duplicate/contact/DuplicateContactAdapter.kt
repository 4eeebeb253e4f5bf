/*
 * Shows duplicate contacts as groups in one flat list. Each entry's isHeading flag picks its view
 * type: a header row with a title and merge icon, or an item row with a name and number. Tapping a
 * header's merge icon hands that header's position and modal to OnMergeListener. remove deletes
 * entries by index and refreshes everything.
 */
package com.cyrevio.duplicate.contact

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansato.Ext.Companion.inflate
import com.cyrevio.R

class DuplicateContactAdapter(val context: Context, val list: MutableList<DuplicateContactModal>, var onMergeListener: OnMergeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder.
     */
    val TYPE_HEADER = 0
    val TYPE_ITEM = 1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return Holder(parent.inflate(R.layout.row_item_header, false))
        } else {
            return ItemHolder(parent.inflate(R.layout.row_item_duplicate, false))
        }
    }

    /**
     * Indices are removed in the given order, each one against the list as it stands after the
     * earlier removals.
     */
    fun remove(removeAdapterIndex: MutableList<Int>) {
        for (index: Int in removeAdapterIndex) {
            list.removeAt(index)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        // The flag of each entry alone decides its layout, so headers and items may sit in any
        // order.
        if (list[position].isHeading) {
            return this.TYPE_HEADER
        } else {
            return this.TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holder binds headers and ItemHolder binds items, matching the layouts from
        // onCreateViewHolder.
        if (holder is Holder) {
            holder.bind(list[position])
        } else if (holder is ItemHolder) {
            holder.bind(list[position])
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateContactModal) {
            itemView.findViewById<TextView>(R.id.tv_heading).text = modal.name

            // Only header rows have a merge icon; item rows have no click handling.
            itemView.findViewById<ImageView>(R.id.img_merge)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        onMergeListener.onMerge(adapterPosition, modal)
                    }
                })
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateContactModal) {
            // When the name merely repeats the number, the title shows "No Name" in its place.
            itemView.findViewById<TextView>(R.id.tv_title).text =
                noName(modal.name, modal.phone)
            itemView.findViewById<TextView>(R.id.tv_number).text = stripBracketsAndDashes(modal.phone)
        }
    }

    // Strips list brackets and dashes
    fun stripBracketsAndDashes(txt: String): String {
        return txt.replace("[", "").replace("]", "").replace("-", "")
    }

    // A name that is only the phone number is shown as "No Name"
    fun noName(name: String, phone: String): String {
        // The match ignores case, and "555-1234" against "[5551234]" both become "5551234", giving
        // "No Name".
        val nameIsNumber = stripBracketsAndDashes(phone).equals(stripBracketsAndDashes(name), true)
        if (nameIsNumber) {
            return "No Name"
        } else {
            return name
        }
    }


}
