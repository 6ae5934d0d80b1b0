/*
 * Shows a list of CustomerInsightReasonModel entries using two row layouts, chosen by each model's
 * type field. getItemViewType maps type 0 to view type 0, a title-only row, and every other type
 * to 1, a row with title, content and an optional operation block. onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. Only the second kind of row forwards taps to the
 * ItemClickListener, which is read at tap time, so it can be set before or after binding.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class CustomerInsightReasonAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<CustomerInsightReasonModel> mModels;
    private ItemClickListener itemClickListener;
    public CustomerInsightReasonAdapter(Context context, List<CustomerInsightReasonModel> lists) {
        this.mContext = context;
        this.mModels = lists;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // View type 0 only comes from getItemViewType for a model of type 0, so the two methods
        // must keep the same numbering; any other value falls through to the down-reason layout.
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_customer_insight_up_reason, parent, false);
            holder = new UpReasonViewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_customer_insight_down_reason, parent, false);
            holder = new DownReasonViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CustomerInsightReasonModel model = mModels.get(position);
        if (holder instanceof UpReasonViewHolder) {
            ((UpReasonViewHolder)holder).titleView.setText(model.title);
        } else if (holder instanceof DownReasonViewHolder) {
            ((DownReasonViewHolder)holder).titleView.setText(model.title);
            ((DownReasonViewHolder)holder).contentView.setText(model.content);
            // A null or empty operation hides the whole operation block. The else branch sets
            // VISIBLE again because a recycled holder may still be GONE from an earlier row.
            if (TextUtils.isEmpty(model.operation)) {
                ((DownReasonViewHolder)holder).operationLayout.setVisibility(View.GONE);
            } else {
                ((DownReasonViewHolder)holder).operationLayout.setVisibility(View.VISIBLE);
                ((DownReasonViewHolder)holder).operationView.setText(model.operation);
            }
            ((DownReasonViewHolder)holder).itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // The listener is looked up when the row is tapped, so a tap before
                    // setOnItemClickListener does nothing; position is the index captured when the
                    // row was bound.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, which keeps getItemViewType and onBindViewHolder from
        // calling mModels.get on it.
        return mModels == null ? 0 : mModels.size();
    }

    @Override
    public int getItemViewType(int position) {
        CustomerInsightReasonModel reasonModel = mModels.get(position);
        // For example, type 0 gives view type 0, while types 1, 2 or -1 all give 1.
        return reasonModel.type == 0 ? 0 : 1;
    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.itemClickListener = listener;
    }

    public static class UpReasonViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public UpReasonViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public static class DownReasonViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public TextView operationView;
        public LinearLayout operationLayout;
        public DownReasonViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            operationView = (TextView) itemView.findViewById(R.id.tv_operation);
            operationLayout = (LinearLayout) itemView.findViewById(R.id.ll_operation);
        }
    }
}
