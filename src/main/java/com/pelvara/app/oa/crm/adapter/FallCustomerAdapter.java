/*
 * Lists customers in one row layout, showing a colored day count, a formatted date and a second
 * labelled time. Which fields fill the row depends on the mode fixed at construction. Mode 1 reads
 * fallAtCommentDays, fallAtComment and followupAt, while mode 0 reads fallAtDealDays, fallAtDeal
 * and bindAt. getDayColor turns the day count into one of four colors, and row taps go to the
 * ItemClickListener with the bound position.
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
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

public class FallCustomerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CustomerModel> customers;
    /**
     * Only 1 and 0 are handled. With any other value, binding sets only the name and leaves the
     * other three views untouched.
     */
    private int mMode;

    private ItemClickListener itemClickListener;
    public FallCustomerAdapter(Context context, List<CustomerModel> list, int mode) {
       this.mContext = context;
       this.customers = list;
       this.mMode = mode;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_fall_customer, parent, false);
        return new FallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder only ever creates FallViewHolder, so this check always passes.
        if (holder instanceof FallViewHolder) {
            final CustomerModel customer = customers.get(position);
            ((FallViewHolder) holder).nameView.setText(customer.getName());
            // A timestamp of 0 is treated as absent: the fall date becomes an empty string and the
            // second time becomes "-", instead of formatting the value 0.
            if (mMode == 1) {
                ((FallViewHolder) holder).dayCountView.setTextColor(getDayColor(customer.fallAtCommentDays));
                ((FallViewHolder) holder).dayCountView.setText(String.valueOf(customer.fallAtCommentDays));
                ((FallViewHolder) holder).fallTimeView.setText(customer.fallAtComment == 0 ? "" :DateUtils.formatDateIso(String.valueOf(customer.fallAtComment)));
                ((FallViewHolder) holder).timeView.setText("上次跟进时间  " + (customer.followupAt == 0 ? "-" :DateUtils.formatRecentDate(String.valueOf(customer.followupAt))));

            } else if (mMode == 0){
                ((FallViewHolder) holder).dayCountView.setTextColor(getDayColor(customer.fallAtDealDays));
                ((FallViewHolder) holder).dayCountView.setText(String.valueOf(customer.fallAtDealDays));
                ((FallViewHolder) holder).fallTimeView.setText(customer.fallAtDeal == 0 ? "" :DateUtils.formatDateIso(String.valueOf(customer.fallAtDeal)));
                ((FallViewHolder) holder).timeView.setText("绑定时间  " + (customer.bindAt == 0 ? "-" :DateUtils.formatRecentDate(String.valueOf(customer.bindAt))));
            }

            ((FallViewHolder) holder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    /**
     * Picks a color from the day count: 1 to 7 gives red, 8 to 15 gives yellow, and 16 or more
     * gives green. Zero or a negative count falls to gray. For example, 7 is red, 8 is yellow, 15
     * is still yellow and 16 is green.
     */
    private int getDayColor(int days) {
        int color;
        if (days > 0 && days <= 7) {
            color = mContext.getResources().getColor(R.color.crm_color_red);
        } else if (days > 7 && days <= 15) {
            color = mContext.getResources().getColor(R.color.crm_color_yellow);
        } else if (days > 15) {
            color = mContext.getResources().getColor(R.color.crm_color_green);
        } else {
            color = mContext.getResources().getColor(R.color.color_666666);
        }
        return color;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads from it.
        return customers == null ? 0 : customers.size();
    }

    private static class FallViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView dayCountView;
        public TextView fallTimeView;
        public TextView timeView;
        public FallViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            dayCountView = (TextView) itemView.findViewById(R.id.tv_fall_day_count);
            fallTimeView = (TextView) itemView.findViewById(R.id.tv_fall_time);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
