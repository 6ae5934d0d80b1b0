/*
 * Lists a customer's opportunities with a check box and keeps one optional selection in the
 * adapter itself. A tap on the selected row clears it, a tap on any other row makes that one the
 * selection, and every row then rebinds; callers read the result with getSelectedOpportunity.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class SelectOpportunityAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<OpportunityModel> opportunities;
    /**
     * Starts as the value given to the constructor; null means nothing is selected.
     */
    private OpportunityModel selectedOpportunity;
    /**
     * Used only to fill in the customer name for opportunities lacking one; may be null.
     */
    private CustomerModel customer;

    public SelectOpportunityAdapter(Context context, List<OpportunityModel> opportunities,
                                    OpportunityModel selectedOpportunity, CustomerModel customer) {
        this.context = context;
        this.opportunities = opportunities;
        this.selectedOpportunity = selectedOpportunity;
        this.customer = customer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.select_opportunity_list_item, parent, false);
        return new OpportunityViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // First row gets a 5dp top margin, later rows are reset to 0 as holders are recycled.
        if (position == 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.setMargins(0, AndroidUtils.dipToPx(5.0F), 0, 0);
            holder.itemView.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(lp);
        }

        final OpportunityModel opportunity = opportunities.get(position);
        final OpportunityViewHolder opportunityViewHolder = (OpportunityViewHolder) holder;
        opportunityViewHolder.nameView.setText(opportunity.getName());

        // Falls back to the passed customer's name when the opportunity's own customer name is
        // empty; with no customer the empty name is shown.
        if(TextUtils.isEmpty(opportunity.getCustomerName()) && customer != null) {
            opportunityViewHolder.customerView.setText(customer.getName());
        }else {
            opportunityViewHolder.customerView.setText(opportunity.getCustomerName());
        }

        // Matched by id, so the stored object need not be the same instance as the list entry.
        if (selectedOpportunity != null && selectedOpportunity.getId() == opportunity.getId()) {
            opportunityViewHolder.checkBox.setChecked(true);
        } else {
            opportunityViewHolder.checkBox.setChecked(false);
        }

        opportunityViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Tapping the selected row again deselects it, so having no opportunity selected
                // is a valid result.
                if (selectedOpportunity != null && selectedOpportunity.getId() == opportunity.getId()) {
                    selectedOpportunity = null;
                } else {
                    selectedOpportunity = opportunity;
                }
                // A full refresh clears the tick on the previously selected row.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return opportunities == null ? 0 : opportunities.size();
    }

    /**
     * Returns null when nothing is selected.
     */
    public OpportunityModel getSelectedOpportunity() {
        return selectedOpportunity;
    }

    private static class OpportunityViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView customerView;
        public CheckBox checkBox;

        public OpportunityViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_opportunity_name);
            customerView = (TextView) v.findViewById(R.id.tv_customer_name);
            checkBox = (CheckBox) v.findViewById(R.id.cb_select_opportunity);
        }
    }
}
