/*
 * Shows UnfollowedCustomerModel entries as rows of item_unfollow_customer. Each row shows the
 * customer name, an optional approval-state label, the last follow-up time and the number of days
 * without follow-up. For short lists, the divider is hidden under the last row. Row clicks are
 * passed with the position to the ItemClickListener set through setListener.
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
import com.pelvara.app.oa.crm.model.UnfollowedCustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.List;

/**
 * 未跟进客户
 */
public class UnFollowedCustomerAdapter extends RecyclerView.Adapter {

    /**
     * getItemCount and the divider rule both read this list's current size.
     */
    private List<UnfollowedCustomerModel> items;
    private Context context;
    private ItemClickListener listener;

    public UnFollowedCustomerAdapter(Context context, List<UnfollowedCustomerModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_unfollow_customer, parent, false);
        return new UnFollowedCustomerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Nothing is bound unless the holder is of this adapter's type.
        if (holder instanceof UnFollowedCustomerViewHolder) {
            UnFollowedCustomerViewHolder vh = (UnFollowedCustomerViewHolder) holder;
            UnfollowedCustomerModel data = items.get(position);

            // 如果是最后一条且不足4条数据，则不显示分割线
            if (position == items.size() - 1 && items.size() < 4) {
                // For example, with 3 items the row at position 2 hides its divider. With 5 items,
                // every row, the last one included, keeps its divider.
                vh.dividerView.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches so that recycled rows do not keep a hidden
                // divider.
                vh.dividerView.setVisibility(View.VISIBLE);
            }

            vh.customerNameView.setText(data.name);
            // dealStatus 不为 0 时显示审批状态
            vh.approvalStateView.setVisibility(data.dealStatus!=0?View.VISIBLE:View.GONE);
            // A followupAt of 0 shows a dash. Any other value is converted to its decimal string
            // and passed to DateUtils.formatRecentDate.
            vh.lastUpdateTimeView.setText(data.followupAt==0?"-":(DateUtils.formatRecentDate(String.valueOf(data.followupAt))));
            // days is shown as plain digits.
            vh.unfollowDayCountView.setText(String.valueOf(data.days));

            // The listener gets the bind-time position. Taps are ignored while no listener is set.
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
        // A null list means zero rows.
        return this.items == null ? 0 : this.items.size();
    }

    private static class UnFollowedCustomerViewHolder extends RecyclerView.ViewHolder {

        TextView customerNameView;
        TextView approvalStateView;
        TextView lastUpdateTimeView;
        TextView unfollowDayCountView;
        View dividerView;

        public UnFollowedCustomerViewHolder(View itemView) {
            super(itemView);
            this.customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            this.approvalStateView = (TextView) itemView.findViewById(R.id.tv_approval_state);
            this.lastUpdateTimeView = (TextView) itemView.findViewById(R.id.tv_last_update_time);
            this.unfollowDayCountView = (TextView) itemView.findViewById(R.id.tv_unfollow_day_count);
            // The divider is looked up as a plain View, since only its visibility is changed.
            this.dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
