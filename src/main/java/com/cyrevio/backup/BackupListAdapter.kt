/*
 * Shows BackupList rows with their name and date and forwards upload, share and delete taps to an
 * OnBLButtonsClickListener. The listener is lateinit and must be set before any row button is
 * tapped. deleteFile removes an entry by index and redraws every row.
 */
package com.cyrevio.backup

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext.Companion.inflate
import com.cyrevio.R

import kotlinx.android.synthetic.main.row_backup_list.view.*

class BackupListAdapter(var ctx: Context,
                            var lst: MutableList<BackupList> = mutableListOf())
    : RecyclerView.Adapter<BackupListAdapter.Holder>() {

    // A tap that arrives before this is set throws UninitializedPropertyAccessException.
    private lateinit var onBLButtonsClickListener: OnBLButtonsClickListener

    fun setOnBLButtonsClickListener(onBLButtonsClickListener: OnBLButtonsClickListener) {
        this.onBLButtonsClickListener = onBLButtonsClickListener
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
    interface OnBLButtonsClickListener{
        fun onUploadToGDriveClicked(path: String)
        fun onShareClicked(path: String)
        fun onDeleteClicked(path:String, position: Int)
    }

    override fun getItemCount(): Int {
        return lst.size
    }

    // position must be in 0 until lst.size, otherwise removeAt throws IndexOutOfBoundsException;
    // notifyDataSetChanged then rebinds all rows.
    fun deleteFile(position: Int){
        lst.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // The row's email icon belongs to the old list (meldeto.BackupListAdapter); this list hides it.
        return Holder(parent.inflate(R.layout.row_backup_list,false).apply { img_email.visibility = View.GONE })
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.tv_filename.text = lst[position].name
        holder.itemView.tv_date.text = lst[position].date
        // The handlers read holder.adapterPosition at tap time, and the value each one passes as
        // path is the row's name.
        holder.itemView.img_upload_gdrive.setOnClickListener {
            onBLButtonsClickListener.onUploadToGDriveClicked(lst[holder.adapterPosition].name)
        }
        holder.itemView.img_share.setOnClickListener {
            onBLButtonsClickListener.onShareClicked(lst[holder.adapterPosition].name)
        }
        holder.itemView.img_delete.setOnClickListener {
            // The name is taken from adapterPosition at tap time, but the position passed is the
            // one captured when the row was bound.
            onBLButtonsClickListener.onDeleteClicked(lst[holder.adapterPosition].name, position)
        }
    }

}
