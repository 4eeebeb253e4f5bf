/*
 * Lists contacts by name and number in one of two modes chosen at construction. In merge mode,
 * each row's selector icon shows a merge symbol, and tapping that icon hands the contact to
 * accessor.onDeleted. Otherwise, tapping a row toggles the contact's selected flag, updates its
 * icon, and shows or hides the toolbar's delete action according to whether any contact is still
 * selected. Selection is stored on the ContactModal objects in the shared list, so the select,
 * query and getSelected methods all read or write that same state.
 */
package com.meldeto;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lansato.Accessor;
import com.lansato.CustomToolbar;
import com.cyrevio.R;
import com.cyravan.ContactModal;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.Holder> {

    private List<ContactModal> list = new ArrayList<>();
    private boolean wantMerge;
    private Accessor accessor;
    private CustomToolbar toolbar;
    private Context context;
    private boolean hideBadge = false;

    public ContactsAdapter(List<ContactModal> list, Context context, CustomToolbar toolbar, Accessor accessor, boolean wantMerge) {
        this.list = list;
        this.wantMerge = wantMerge;
        this.accessor = accessor;
        this.context = context;
        this.toolbar = toolbar;
    }

    /**
     * Marks every contact as selected and redraws all rows. The toolbar's delete action is not
     * updated here.
     */
    public void selectAll() {
        for (ContactModal modal : list) {
            modal.setSelected(true);
        }
        notifyDataSetChanged();
    }

    public void unselectAll() {
        for (ContactModal modal : list) {
            modal.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, since no contact fails the check.
     */
    public boolean isSelectedAll() {
        boolean allSelected = true;
        for (ContactModal modal : list) {
            if (!modal.isSelected()) {
                allSelected = false;
                break;
            }
        }
        return allSelected;
    }

    /**
     * Returns false for an empty list, and stops at the first selected contact.
     */
    public boolean isSelectAny() {
        boolean anySelected = false;
        for (ContactModal modal : list) {
            if (modal.isSelected()) {
                anySelected = true;
                break;
            }
        }
        return anySelected;
    }

    /**
     * Builds a new list in display order. Changing it does not change the adapter's list, although
     * it holds the same contact objects.
     */
    public List<ContactModal> getSelected() {
        List<ContactModal> selected = new ArrayList<>();
        for (ContactModal model : list) {
            if (model.isSelected()) {
                selected.add(model);
            }
        }
        return selected;
    }

    /**
     * position must be within 0 to size-1, or the list throws. All rows are redrawn afterward.
     */
    public void remove(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact, parent, false));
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
        @BindView(R.id.img_selector)
        ImageView img_selector;
        @BindView(R.id.contact_name)
        TextView contact_name;
        @BindView(R.id.contact_number)
        TextView contact_number;

        public Holder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        public void bind(final ContactModal modal, int position) {
            contact_name.setText(modal.getName());
            contact_number.setText(modal.getPhoneNumber());
            // wantMerge is fixed at construction, so every row of this adapter takes the same
            // branch.
            if (wantMerge) {
                img_selector.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_merge_small));
                img_selector.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        accessor.onDeleted(modal);
                    }
                });
            } else {
                // The icon reflects the flag at bind time, which is how selectAll and unselectAll
                // show their effect after notifyDataSetChanged.
                if (modal.isSelected()) {
                    img_selector.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_selected));
                } else {
                    img_selector.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_unselected));
                }
                // A click updates only this row's icon, without notifying the adapter. The flag
                // change is stored on the modal, so a later rebind shows the same state.
                itemView.setOnClickListener(view -> {
                    if (modal.isSelected()) {
                        modal.setSelected(false);
                        img_selector.setImageDrawable(ContextCompat.getDrawable(getAdapter().context, R.drawable.ic_unselected));
                    } else {
                        modal.setSelected(true);
                        img_selector.setImageDrawable(ContextCompat.getDrawable(getAdapter().context, R.drawable.ic_selected));
                    }
                    // isSelectAny scans the whole list after the toggle. With a toolbar present,
                    // selecting the first contact shows delete, and clearing the last selected one
                    // hides it.
                    if (getAdapter().toolbar != null && getAdapter().isSelectAny()) {
                        getAdapter().toolbar.showDelete();
                    } else if (getAdapter().toolbar != null && !getAdapter().isSelectAny()) {
                        getAdapter().toolbar.hideDelete();
                    }
                });

            }
        }

        /**
         * Gives the click lambda the outer adapter, so it reads the adapter's current context and
         * toolbar fields.
         */
        private ContactsAdapter getAdapter() {
            return ContactsAdapter.this;
        }
    }
}
