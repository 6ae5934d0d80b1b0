/*
 * Shows a clue's phone contacts as a single-choice list with a checkbox per row. selectedPosition
 * holds the chosen row, or -1 for none. Tapping either the row or its checkbox calls
 * toggleSelection. That method updates the field, rebinds every row so only the selected checkbox
 * is checked, and reports the new value to the registered OnPhoneSelectedListener.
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
import com.pelvara.app.oa.crm.model.ClueContactModel;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class CluePhoneAdapter extends RecyclerView.Adapter {

    /**
     * -1 means nothing is selected; any other value is a position in contacts.
     */
    private int selectedPosition = -1;

    private Context context;
    private List<ClueContactModel> contacts;
    private OnPhoneSelectedListener selectionListener;

    public CluePhoneAdapter(Context context, List<ClueContactModel> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setOnSelectionListener(OnPhoneSelectedListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_clue_phone, parent, false);
        return new PhoneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PhoneViewHolder) {
            PhoneViewHolder phoneViewHolder = (PhoneViewHolder) holder;
            final ClueContactModel contact = contacts.get(position);

            // The checked state comes only from selectedPosition, so a checkbox's own toggle on
            // tap is overwritten when the rows are rebound.
            phoneViewHolder.checkBox.setChecked(position == selectedPosition);

            phoneViewHolder.titleView.setText(contact.contactName);
            phoneViewHolder.phoneView.setText(contact.contactValue);

            // The checkbox and the whole row toggle the same way, so tapping either one selects or
            // clears this row.
            phoneViewHolder.checkBox.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    toggleSelection(position);
                }
            });

            phoneViewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    toggleSelection(position);
                }
            });
        }
    }

    /**
     * Tapping the selected row clears the choice; tapping another row moves it there. With row 2
     * selected, tapping 2 gives -1 and tapping 4 gives 4.
     */
    private void toggleSelection(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }

        // Rebinding all rows is what unchecks the previously selected row. The listener then
        // receives the new position, or -1 after a clear.
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelected(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return contacts == null ? 0 : contacts.size();
    }

    private static class PhoneViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public TextView phoneView;

        public PhoneViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_contact_phone);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
        }
    }

    /**
     * Called after each toggle with the selected position, or -1 when nothing is selected.
     */
    public interface OnPhoneSelectedListener {
        void onSelected(int selectedPosition);
    }
}
