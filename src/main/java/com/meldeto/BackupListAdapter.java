/*
 * Shows saved backup files as list rows, each labelled with its last-modified time and date, and
 * lets the user send a row's file by email or share it. The adapter keeps the caller's list object
 * as given and reads rows straight from it. bind formats the label and wires two icons to
 * sendEmail and share. Both build the file path from MyBackups.PATH and the row's file name, and
 * open a chooser only when that file exists and can be read.
 */
package com.meldeto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyrevio.AppController;
import com.cyrevio.MyBackups;
import com.cyrevio.R;
import com.cyravan.BackupModal;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.Holder> {

    /**
     * The constructor replaces this empty list with the caller's own list object.
     */
    private List<BackupModal> list = new ArrayList<>();
    private Context context;

    public BackupListAdapter(List<BackupModal> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_backup_list, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.bind(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.img_icon)
        ImageView icon;
        @BindView(R.id.img_share)
        ImageView img_share;
        @BindView(R.id.img_email)
        ImageView img_email;
        @BindView(R.id.text_name)
        TextView text_name;

        public Holder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
            // The row's upload and delete icons belong to the current list; this list hides them.
            convertView.findViewById(R.id.img_upload_gdrive).setVisibility(View.GONE);
            convertView.findViewById(R.id.img_delete).setVisibility(View.GONE);
        }

        public void bind(final BackupModal modal, int position) {
            // Both formatters are built on each bind and use the device's default locale and time
            // zone, so a modified time of 14:05 shows as 2:05 PM.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d, yyyy");
            SimpleDateFormat tf = new SimpleDateFormat("h:mm a");
            String date = sdf.format(new Date(modal.getLastModified()));
            String time = tf.format(new Date(modal.getLastModified()));
            try {
                // backup_text receives the time as its first argument and the date as its second.
                // If this throws, the row keeps whatever text it showed before.
                text_name.setText(String.format(context.getResources().getString(R.string.backup_text), time, date));
            } catch (Exception ignored) {
            }
            // The listeners capture this row's modal, so rebinding a recycled holder replaces them
            // with ones for the new file.
            img_email.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(modal.getFileName());
                }
            });
            img_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(modal.getFileName());
                }
            });

        }
    }

    /**
     * Sends the named backup as an email attachment through a chooser. Nothing happens if the file
     * is missing or unreadable, and any exception is swallowed.
     */
    private void sendEmail(String file) {
        try {

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(com.wang.avi.R.string.app_name) + " - Contact Backup");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please keep this file to safe place. Have a nice day!");
            // NEW_TASK, on the chooser too, lets startActivity work when the context is not an Activity.
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The path is MyBackups.PATH, a slash, then the file name.
            File root = new File(MyBackups.PATH + "/" + file);
            if (root.exists()) {
                if (root.canRead()) {
                    AppController.getInstance().disableException();
                    // Uri.fromFile gives a file URI that points directly at this path.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(root));
                    context.startActivity(Intent.createChooser(emailIntent, "Pick an Email provider").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Follows the same steps as sendEmail, but sets no subject or recipient and gives the chooser
     * an empty title.
     */
    private void share(String file) {
        try {

            final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please keep this file to safe place. Have a nice day!");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This setFlags call overwrites the one above, leaving MULTIPLE_TASK and NEW_TASK set.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            File root = new File(MyBackups.PATH + "/" + file);
            if (root.exists()) {
                if (root.canRead()) {
                    AppController.getInstance().disableException();
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(root));
                    // As in sendEmail, the chooser itself also gets NEW_TASK.
                    context.startActivity(Intent.createChooser(shareIntent, "").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        } catch (Exception ignored) {
        }
    }
}
