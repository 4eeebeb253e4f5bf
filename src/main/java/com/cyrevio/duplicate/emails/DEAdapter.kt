/*
 * Displays a flat list of DNModal rows, where each row's isHeading flag chooses a heading layout
 * or an item layout. getItemViewType turns the flag into a view type, onCreateViewHolder inflates
 * the matching holder, and onBindViewHolder dispatches by holder class. Heading rows have a merge
 * button that reports to OnEmailMergeListener, while item rows only show a title and phone text.
 */
package com.cyrevio.duplicate.emails

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext
import com.cyrevio.R
import com.cyrevio.duplicate.name.DuplicateNameActivity
import kotlinx.android.synthetic.main.row_dn_heading.view.*
import kotlinx.android.synthetic.main.row_dn_item.view.*

class DEAdapter(private val context: Context, var list: List<DuplicateNameActivity.DNModal>, var onEmailMergeListener: OnEmailMergeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TYPE_HEADER: Int = 0
    val TYPE_ITEM: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_HEADER falls through to the item layout.
        return if (viewType == TYPE_HEADER) {
            HeaderHolder(Ext.inflate(parent, R.layout.row_dn_heading, false))
        } else {
            ItemHolder(Ext.inflate(parent, R.layout.row_dn_item, false))
        }
    }

    override fun getItemCount(): Int = list.size

    override fun getItemViewType(position: Int): Int {
        return if (list[position].isHeading) TYPE_HEADER else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.bind(list[position])
        } else if (holder is ItemHolder) {
            holder.bind(list[position])
        }
    }

    inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateNameActivity.DNModal) = with(itemView) {
            tv_heading.text = modal.title

            img_merge.setOnClickListener {
                // adapterPosition is read at tap time, not bind time, so it follows the row if the
                // list has shifted since binding.
                onEmailMergeListener.onEmailMerge(adapterPosition, modal)
            }
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateNameActivity.DNModal) = with(itemView) {
            tv_title.text = modal.title

            // Strips every bracket: "[555, 777]" becomes "555, 777", and "[]" becomes empty, which
            // shows as "-".
            val numbers = modal.phoneNo.replace("[", "").replace("]", "")
            tv_number.text = if (numbers.isEmpty()) "-" else numbers
        }
    }

    interface OnEmailMergeListener {
        fun onEmailMerge(position: Int, modal: DuplicateNameActivity.DNModal)
    }
}
