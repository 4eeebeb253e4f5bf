/*
 * Shows contacts as checkable rows in a RecyclerView, one row per list entry. Each bound row reads
 * its text and check state from its NPNEContact. Tapping a row flips that contact's isChecked in
 * place, so the selection lives in the shared list rather than in the views.
 */
package com.cyrevio.unnecessary.nophoneemail

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.lansato.Ext
import com.cyrevio.R

class NPNEAdapter(
    val context: Context,
    val list: MutableList<NPNEContact>
) : RecyclerView.Adapter<NPNEAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(Ext.inflate(parent, R.layout.row_noname, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(list[position])
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(modal: NPNEContact) {
            itemView.findViewById<TextView>(R.id.tv_number).text = modal.phone
            itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).isChecked = modal.isChecked
            // Replaced on every bind, so a recycled view always toggles the item it currently
            // shows.
            itemView.setOnClickListener {
                modal.isChecked = !modal.isChecked
                itemView.findViewById<AppCompatCheckBox>(R.id.chk_checked).isChecked = modal.isChecked
            }
        }
    }
}
