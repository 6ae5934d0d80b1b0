/*
 * Lists customers for the insight screen, one row per CustomerModel. Each row shows the customer's
 * name, the last update time formatted by DateUtils with a 更新 suffix, and the customer score as a
 * whole number. Row taps go to an optional ItemClickListener with the position the row was bound
 * with.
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

/**
 * 客户洞察适配器
 */
public class CustomerInsightAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> items;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private ItemClickListener listener;

    public CustomerInsightAdapter(Context context, List<CustomerModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_customer_insight, parent, false);
        return new InsightHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        InsightHolder insightHolder = (InsightHolder) holder;
        final CustomerModel item = items.get(position);
        insightHolder.nameText.setText(item.getName());
        // updatedAt is turned into a string for DateUtils.formatRecentDate, and then two spaces
        // and 更新 are appended.
        insightHolder.timeText.setText(DateUtils.formatRecentDate(String.valueOf(item.updatedAt)) + "  更新");
        // The score is cast to int, which drops the fraction, so 87.9 shows as 87.
        insightHolder.scoreText.setText(String.valueOf((int) item.customerScore));
        // The listener field is read when the tap happens, but the position is the one captured
        // when the row was bound.
        insightHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the name, update-time and score views; the score goes into the tv_index view.
     */
    private static class InsightHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView timeText;
        TextView scoreText;

        public InsightHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_customer_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            scoreText = (TextView) itemView.findViewById(R.id.tv_index);
        }
    }
}
