/*
 * Lists SuccessExpCustomerModel entries as rows of item_success_exp_customer, each showing the
 * company name and how many shared-experience entries it has. The first row gets a 5dp top gap and
 * every other row gets none. Row clicks are passed to the ItemClickListener set through
 * setListener, together with the position.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.util.List;

/**
 * 成功经验-客户
 */
public class SuccessExpCustomerAdapter extends RecyclerView.Adapter {

    private List<SuccessExpCustomerModel> items;
    private Context context;
    private ItemClickListener listener;

    public SuccessExpCustomerAdapter(Context context, List<SuccessExpCustomerModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_success_exp_customer, parent, false);
        return new SuccessExpCustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SuccessExpCustomerModel data = items.get(position);
        // The top margin is written on every bind, so a holder recycled from position 0 loses its
        // gap at other positions.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if(position == 0){
            params.topMargin = AndroidUtils.dipToPx(5.0F);
        }else{
            params.topMargin = 0;
        }

        if(holder instanceof SuccessExpCustomerViewHolder){
            SuccessExpCustomerViewHolder vh = (SuccessExpCustomerViewHolder) holder;
            vh.customerNameView.setText(data.companyName);
            // The count comes from ListUtils.sizeOf on sharedInfo and is shown as plain digits.
            // For example, three entries show "3".
            vh.expCountView.setText(String.valueOf(ListUtils.sizeOf(data.sharedInfo)));

            // With no listener set, tapping the row does nothing. Otherwise the listener gets the
            // position from this bind.
            vh.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
            // A null list counts as zero rows.
            return this.items == null ? 0 : this.items.size();
    }

    private static class SuccessExpCustomerViewHolder extends RecyclerView.ViewHolder {

        public TextView customerNameView;
        public TextView expCountView;

        public SuccessExpCustomerViewHolder(View itemView) {
            super(itemView);
            this.customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            this.expCountView = (TextView) itemView.findViewById(R.id.tv_exp_count);
        }
    }
}
