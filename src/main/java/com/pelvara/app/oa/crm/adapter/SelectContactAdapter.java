/*
 * Lists contacts with a check box each and keeps the selection in the caller's selectedContacts
 * list, changing it in place. A row tap removes the contact if its id is already selected;
 * otherwise, in SelectContactActivity.SINGLE_SELECT_CONTACT mode it replaces the whole selection,
 * and in any other mode it appends. Each tap rebinds every row and reports the new selection size
 * to SelectionCountListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.SelectContactActivity;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class SelectContactAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ContactModel> contacts;
    private List<ContactModel> selectedContacts;
    private SelectionCountListener listener;
    /**
     * Compared with SelectContactActivity.SINGLE_SELECT_CONTACT; any other value means
     * multi-select.
     */
    private int selectionMode;

    public SelectContactAdapter(
            Context context,
            int selectionMode,
            List<ContactModel> contacts,
            List<ContactModel> selectedContacts,
            SelectionCountListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.selectedContacts = selectedContacts;
        this.selectionMode = selectionMode;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.select_contact_list_item, parent, false);
        return new ContactViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the first row gets a 5dp top margin; others reset to 0 because a recycled holder
        // may still carry the first row's margin.
        if (position == 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.setMargins(0, AndroidUtils.dipToPx(5.0F), 0, 0);
            holder.itemView.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(lp);
        }
        final ContactModel contact = contacts.get(position);
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        contactViewHolder.nameView.setText(contact.getName());

        // Set from the selection list on each bind, so a recycled holder never keeps an earlier
        // row's tick.
        contactViewHolder.checkBox.setChecked(isSelected(contact));
        contactViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelected(contact)) {
                    removeContact(contact);
                } else {
                    // 1002: single selection mode
                    if (selectionMode == SelectContactActivity.SINGLE_SELECT_CONTACT) {
                        // Clearing first keeps at most one contact selected in single mode.
                        selectedContacts.clear();
                        selectedContacts.add(contact);
                    } else {
                        selectedContacts.add(contact);
                    }
                }
                // A full refresh is needed so that, in single mode, the previously checked row
                // loses its tick.
                notifyDataSetChanged();

                if (listener != null) {
                    listener.onCountChanged(selectedContacts.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    /**
     * Membership is by id, so a different object with the same id counts as selected.
     */
    private boolean isSelected(ContactModel contact) {
        boolean selected = false;
        for (ContactModel model : selectedContacts) {
            if (model.getId() == contact.getId()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * Removes only the first entry with a matching id; nothing happens if none matches.
     */
    private void removeContact(ContactModel contact) {
        int index = -1;
        for (int i = 0, count = selectedContacts.size(); i < count; i++) {
            if (contact.getId() == selectedContacts.get(i).getId()) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            selectedContacts.remove(index);
        }
    }

    private class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public CheckBox checkBox;

        public ContactViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.title);
            checkBox = (CheckBox) v.findViewById(R.id.select_contact_btn);
        }
    }

    /**
     * Receives selectedContacts.size() after each tap, e.g. 0 once the last selected contact is
     * removed.
     */
    public interface SelectionCountListener {
        void onCountChanged(int count);
    }
}
