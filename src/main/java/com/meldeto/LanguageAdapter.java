/*
 * Shows language names as radio buttons with one checked row, starting from the index passed to
 * the constructor. Checking a row makes it the selection, rebinds every row so that only it stays
 * checked, and then passes its position to the click listener.
 */
package com.meldeto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.interfaces.Communicator;
import com.interfaces.RecycleviewOnItemClickListener;
import com.cyrevio.R;
import com.cyravan.LanguageModal;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {

    private List<LanguageModal> list = new ArrayList<>();
    private Context context;
    private boolean hideBadge = false;
    private Communicator communicator = null;
    private RecycleviewOnItemClickListener recycleviewOnItemClickListener;
    /**
     * Index of the checked row. A value outside 0 to size-1 leaves every row unchecked.
     */
    private int SelectedPosition = 0;


    public LanguageAdapter(int i, List<LanguageModal> list, Context context, RecycleviewOnItemClickListener recycleviewOnItemClickListener) {
        this.list = list;
        this.context = context;
        this.SelectedPosition = i;
        this.recycleviewOnItemClickListener = recycleviewOnItemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_language_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        // Each bind sets the row's text and checked state again, because a holder may have shown
        // another language before.
        holder.rdt_sel_lang.setText(list.get(position).getName());
        // Only the selected row is checked; the others are unchecked. The listener of the row's
        // earlier binding must not hear this.
        holder.rdt_sel_lang.setOnCheckedChangeListener(null);
        if (SelectedPosition == position) {
            holder.rdt_sel_lang.setChecked(true);
        } else {
            holder.rdt_sel_lang.setChecked(false);
        }
        holder.rdt_sel_lang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking is ignored. A row becoming checked is the new selection, and the
                // rows are bound again so the old one is unchecked.
                if (isChecked) {
                    SelectedPosition = position;
                    notifyDataSetChanged();
                    // The listener is called after SelectedPosition changes, so it sees the new
                    // selection. It must be non-null, or the first check throws.
                    recycleviewOnItemClickListener.Click(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Each position gets its own view type, so the list reuses a holder only for the same
     * position. For example, ten languages give ten view types.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    public class Holder extends RecyclerView.ViewHolder {

        @BindView(R.id.rdt_sel_language)
        RadioButton rdt_sel_lang;

        public Holder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
    }
}
