/*
 * Shows customer and contact phone numbers as RecyclerView rows, each with an optional owner name
 * above the number, and reports taps to an ItemClickListener through a SafeClickListener.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerAndContactPhone;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class CrmPhoneAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CustomerAndContactPhone> phones;
    private ItemClickListener itemClickListener;

    public CrmPhoneAdapter(Context context, List<CustomerAndContactPhone> phones) {
        this.context = context;
        this.phones = phones;
    }

    class PhoneViewHolder extends RecyclerView.ViewHolder {
        public TextView ownerNameView;
        public TextView phoneView;

        public PhoneViewHolder(View itemView) {
            super(itemView);
            ownerNameView = (TextView) itemView.findViewById(R.id.phone_owner_name);
            phoneView = (TextView) itemView.findViewById(R.id.phone_number);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching gives the row RecyclerView layout params and
        // leaves attaching to the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.call_phone_item, parent, false);
        return new PhoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder creates only PhoneViewHolder.
        final PhoneViewHolder viewHolder = (PhoneViewHolder) holder;
        CustomerAndContactPhone phone = phones.get(position);
        // An empty name hides the row, and a non-empty name sets it visible again, so a
        // recycled row hidden before is shown.
        if (TextUtils.isEmpty(phone.getName())) {
            viewHolder.ownerNameView.setVisibility(View.GONE);
        } else {
            viewHolder.ownerNameView.setVisibility(View.VISIBLE);
            viewHolder.ownerNameView.setText(phone.getName());
        }
        viewHolder.phoneView.setText(phone.getPhone());

        // A click handler is attached only when a listener is already set at bind time, so
        // setItemClickListener has to be called before rows are bound. The handler reports the
        // item view and the position captured at bind.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    itemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return phones == null ? 0 : phones.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
