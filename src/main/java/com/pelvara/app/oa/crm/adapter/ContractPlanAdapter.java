/*
 * Turns ContractPlan records into RecyclerView rows built from item_contract_plan.
 * onCreateViewHolder inflates a row and caches its child views, and onBindViewHolder fills them
 * from the plan at that position. The two setters only store state that the next bind reads, so a
 * change shows only once rows are rebound. Amounts are scaled into plain, 万 or 亿 units and
 * truncated, not rounded, to two decimals. Row clicks go to the optional ItemClickListener.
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
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ContractPlanAdapter extends RecyclerView.Adapter {
    /**
     * One formatter with two fraction digits is shared by every bind, so 12.3 prints as 12.30.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private Context context;
    private List<ContractPlan> plans;
    private ItemClickListener itemClickListener;
    private boolean highlighted;//高亮回款日期

    public ContractPlanAdapter(Context context, List<ContractPlan> plans) {
        this.context = context;
        this.plans = plans;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_contract_plan, parent, false);
        return new ContractPlanViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ContractPlanViewHolder) {
            ContractPlanViewHolder viewHolder = (ContractPlanViewHolder) holder;
            ContractPlan plan = plans.get(position);
            // The divider is hidden only on the last row of a short list: with 3 plans the row at
            // index 2 loses it, while with 5 plans every row keeps one. The else branch is needed
            // because a recycled holder keeps its earlier visibility.
            if (position == plans.size() - 1 && plans.size() < 4) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            viewHolder.contractNameView.setText(plan.contractName);
            viewHolder.stageView.setText(String.valueOf(plan.stage));
            // Both branches set a color so a recycled row never keeps the color of its previous
            // binding.
            if (highlighted) {
                viewHolder.paidDateView.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
            } else {
                viewHolder.paidDateView.setTextColor(context.getResources().getColor(R.color.color_666666));
            }
            // paidDate goes through String.valueOf before DateUtils formats it, and a fixed suffix
            // is appended.
            viewHolder.paidDateView.setText(DateUtils.formatDateShort(String.valueOf(plan.paidDate)) + " 回款");

            double wan = 1E4;
            double yi = 1E8;

            int fen2yi = 1000000;
            int fen2wan = 100;

            // Values under 1E4 print directly. Between 1E4 and 1E8 the value is divided by 100,
            // cut to an int and multiplied by 0.01, which truncates to two decimals of 万: 123456 →
            // 1234 → 12.34万. Larger values go through 1000000 the same way: 250000000 → 250 →
            // 2.50亿.
            if (plan.receivable < wan) {
                viewHolder.receivableView.setText(decimalFormat.format(plan.receivable));
            } else if (plan.receivable < yi) {
                int w = (int) (plan.receivable / fen2wan);
                viewHolder.receivableView.setText(decimalFormat.format(w * 0.01) + "万");
            } else {
                int y = (int) (plan.receivable / fen2yi);
                viewHolder.receivableView.setText(decimalFormat.format(y * 0.01) + "亿");
            }
            // Same scaling as the receivable, applied to the paid amount.
            if (plan.paidAmount < wan) {
                viewHolder.paidAmountView.setText(decimalFormat.format(plan.paidAmount));
            } else if (plan.paidAmount < yi) {
                int w = (int) (plan.paidAmount / fen2wan);
                viewHolder.paidAmountView.setText(decimalFormat.format(w * 0.01) + "万");
            } else {
                int y = (int) (plan.paidAmount / fen2yi);
                viewHolder.paidAmountView.setText(decimalFormat.format(y * 0.01) + "亿");
            }

            // position is captured when the row is bound, and the click is ignored while no
            // listener is set.
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never called in that case.
        return plans == null ? 0 : plans.size();
    }

    /**
     * Looks up each child view once per inflated row so binds only set content.
     */
    private static class ContractPlanViewHolder extends RecyclerView.ViewHolder {

        TextView contractNameView;
        TextView stageView;
        TextView receivableView;
        TextView paidAmountView;
        TextView paidDateView;
        View divider;

        public ContractPlanViewHolder(View itemView) {
            super(itemView);
            contractNameView = (TextView) itemView.findViewById(R.id.tv_contract_name);
            stageView = (TextView) itemView.findViewById(R.id.tv_contract_plan_stage);
            paidAmountView = (TextView) itemView.findViewById(R.id.tv_paid_amount);
            receivableView = (TextView) itemView.findViewById(R.id.tv_receivable);
            paidDateView = (TextView) itemView.findViewById(R.id.tv_paid_date);
            divider = itemView.findViewById(R.id.divider);
        }
    }
}
