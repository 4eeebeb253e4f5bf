/*
 * Renders a flat list of DNModal rows, using each row's isHeading flag to pick a heading or item
 * layout. The flag becomes a view type in getItemViewType, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder binds by holder class. Tapping a heading's merge button
 * calls OnNameMergeListener with that heading, while item rows just display a title and phone
 * text.
 */
package com.cyrevio.duplicate.name

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext
import com.cyrevio.R
import kotlinx.android.synthetic.main.row_dn_heading.view.*
import kotlinx.android.synthetic.main.row_dn_item.view.*

class DNAdapter(private val context: Context, var list: List<DuplicateNameActivity.DNModal>, var onNameMergeListener: OnNameMergeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val TYPE_HEADER: Int = 0
    val TYPE_ITEM: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only TYPE_HEADER gets the heading layout; every other view type gets the item layout.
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
                // The listener field and adapterPosition are both read when tapped, so a replaced
                // listener or a moved row is picked up.
                onNameMergeListener.onNameMerge(adapterPosition, modal)
            }
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: DuplicateNameActivity.DNModal) = with(itemView) {
            tv_title.text = modal.title

            // Removes all brackets: for example, "[123]" shows as "123", while "[]" leaves an
            // empty string that displays "-".
            val numbers = modal.phoneNo.replace("[", "").replace("]", "")
            tv_number.text = if (numbers.isEmpty()) "-" else numbers
        }
    }

    interface OnNameMergeListener {
        fun onNameMerge(position: Int, modal: DuplicateNameActivity.DNModal)
    }
}
