/*
 * Shows duplicate-contact groups in a RecyclerView, where each list entry is either a heading row
 * or a contact row depending on its isHeading flag. getItemViewType picks the type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder hands the entry
 * to that holder's bind. Heading rows carry a merge button that reports the row's position and
 * entry to the OnPhoneMergeListener, while contact rows show the name and the number with brackets
 * and dashes removed.
 */
package com.cyrevio.duplicate.phone

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext.Companion.inflate
import com.cyrevio.R
import com.cyrevio.duplicate.contact.DuplicateContactModal

class DuplicatePhoneAdapter(
        val context: Context,
        val list: MutableList<DuplicateContactModal>,
        var onPhoneMergeListener: OnPhoneMergeListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    val TYPE_HEADER = 0;
    val TYPE_ITEM = 1;

    interface OnPhoneMergeListener {
        fun onMerge(position: Int, modal: DuplicateContactModal)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The layout and the holder class are chosen by the same test, so a header layout is bound
        // by Holder and an item layout by ItemHolder.
        val view = if (viewType == TYPE_HEADER) parent.inflate(R.layout.row_item_header, false) else parent.inflate(R.layout.row_item_duplicate, false)

        return if (viewType == TYPE_HEADER)
            Holder(view)
        else
            ItemHolder(view)

    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        if (list.get(position).isHeading) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is Holder)
            holder.bind(list[position])
        else if (holder is ItemHolder)
            holder.bind(list[position])

    }

    // Strips brackets and dashes so names and numbers compare alike
    fun String.stripBracketsAndDashes(): String {
        return replace("[", "").replace("]", "").replace("-", "")
    }

    // A contact whose name is just its number is shown as "No Name"
    fun String.noName(phone: String): String {
        // Case is ignored and only the three stripped characters are removed; for example a name
        // "[555-1234]" and a phone "555-1234" both reduce to "5551234", so the row reads "No
        // Name".
        if (stripBracketsAndDashes().equals(phone.stripBracketsAndDashes(), true)) {
            return "No Name"
        }
        return this;
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateContactModal) {
            itemView.findViewById<TextView>(R.id.tv_heading).text = modal.name

            itemView.findViewById<ImageView>(R.id.img_merge).setOnClickListener(object : View.OnClickListener {
                override fun onClick(clicked: View) {
                    // adapterPosition is read when the click happens rather than captured at bind
                    // time, so the reported position follows the row if items have moved since
                    // binding.
                    onPhoneMergeListener.onMerge(adapterPosition, modal)
                }
            })
        }

    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateContactModal) {
            itemView.findViewById<TextView>(R.id.tv_title).text = modal.name.noName(modal.phone)
            itemView.findViewById<TextView>(R.id.tv_number).text = modal.phone.stripBracketsAndDashes()

        }

    }

}
