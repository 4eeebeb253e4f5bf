/*
 * Shows backup entries in a RecyclerView, filling each row's name and date and passing taps on its
 * import, share and delete icons to the listener given to setGDriveBackupButtonClicked. That
 * listener must be set before any row icon is tapped. deleteFile drops an entry and redraws the
 * list.
 */
package com.cyrevio.backup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext
import com.cyrevio.R

class GDriveBackupListAdapter(var ctx: Context, var lst: MutableList<GDriveBackup> = ArrayList()) :
    RecyclerView.Adapter<GDriveBackupListAdapter.Holder>() {


    /**
     * Unset until setGDriveBackupButtonClicked runs, so a tap before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onGDriveBackupButtonClicked: GDriveBackupButtonClicked

    fun setGDriveBackupButtonClicked(onGDriveBackupButtonClicked: GDriveBackupButtonClicked) {
        this.onGDriveBackupButtonClicked = onGDriveBackupButtonClicked
    }

    interface GDriveBackupButtonClicked {
        fun onImport(modal: GDriveBackup)
        fun onShare(modal: GDriveBackup)
        fun onDelete(modal: GDriveBackup, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(Ext.inflate(parent, R.layout.row_gdrive_list, false))
    }


    override fun getItemCount(): Int {
        return lst.size
    }

    /**
     * position must lie in 0 until lst.size, or removeAt throws; notifyDataSetChanged then rebinds
     * every visible row.
     */
    fun deleteFile(position: Int) {
        lst.removeAt(position)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_filename).text = lst[position].name
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = lst[position].date

        // The handlers read holder.adapterPosition when tapped, so they pick the row's current
        // item rather than the one it was first bound to.
        holder.itemView.findViewById<ImageView>(R.id.img_upload_gdrive).setOnClickListener {
            onGDriveBackupButtonClicked.onImport(lst[holder.adapterPosition])
        }

        holder.itemView.findViewById<ImageView>(R.id.img_share).setOnClickListener {
            onGDriveBackupButtonClicked.onShare(lst[holder.adapterPosition])
        }

        holder.itemView.findViewById<ImageView>(R.id.img_delete).setOnClickListener {
            onGDriveBackupButtonClicked.onDelete(lst[holder.adapterPosition], position)
        }
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {}
}
