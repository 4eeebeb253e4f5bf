/*
 * Shows entries, each with an icon, a name and a count badge, and can report row taps. The three
 * constructors differ in whether the badge is hidden and whether a Communicator is given. Without
 * a Communicator, rows get no click listener.
 */
package com.meldeto;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.interfaces.Communicator;
import com.cyrevio.R;
import com.cyravan.HomeModal;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.Holder> {

    private List<HomeModal> list = new ArrayList<>();
    private Context context;
    private boolean hideBadge = false;
    private Communicator communicator = null;

    public HomeAdapter(List<HomeModal> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public HomeAdapter(List<HomeModal> list, Context context, Communicator communicator, boolean hideBadge) {
        this.list = list;
        this.context = context;
        this.hideBadge = hideBadge;
        this.communicator = communicator;
    }

    public HomeAdapter(List<HomeModal> list, Context context, boolean hideBadge) {
        this.list = list;
        this.context = context;
        this.hideBadge = hideBadge;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_listing, parent, false));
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
        @BindView(R.id.img_arrow)
        ImageView img_arrow;
        @BindView(R.id.tv_name)
        TextView name;
        @BindView(R.id.tv_badge)
        TextView tv_badge;

        public Holder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        public void bind(final HomeModal modal, final int position) {
            // No branch ever makes the badge visible again. The text below is still set even when
            // the badge is hidden.
            if (hideBadge) {
                tv_badge.setVisibility(View.GONE);
            }
            // A count of 0 leaves the badge empty instead of showing 0, while a count of 3 shows
            // "3".
            if (modal.getCount() == 0) {
                tv_badge.setText("");
            } else {
                tv_badge.setText(String.valueOf(modal.getCount()));
            }
            // getIcon is passed to getDrawable as a drawable resource id.
            icon.setImageDrawable(ContextCompat.getDrawable(context, modal.getIcon()));
            name.setText(modal.getName());
            // The listener reports the position given to this bind, together with the row's modal.
            if (communicator != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        communicator.onActionPerformed(modal, position);
                    }
                });
            }
        }
    }
}
