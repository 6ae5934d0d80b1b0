/*
 * Binds opportunities into RecyclerView rows showing the name, the customer, the owner and a stage
 * label with a progress bar. The label and the percentage come from looking up the opportunity's
 * stage id in the ProgressStage given to setProgressStage. Until that is set, every row shows an
 * empty label and 0 progress. Taps and long taps go to optional listeners with the holder's
 * current adapter position.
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
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.ProgressStage;
import com.pelvara.app.oa.crm.model.ProgressStageItem;
import com.pelvara.app.oa.crm.view.CrmProgressView;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.List;

public class CrmOpportunityAdapter extends RecyclerView.Adapter<CrmOpportunityAdapter.MyViewHolder> {

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private Context context;
    private List<OpportunityModel> opportunities;
    /**
     * Shared by every row; setProgressStage does not redraw rows already bound, so the caller has
     * to notify the adapter after replacing it.
     */
    private ProgressStage progressStage;

    public CrmOpportunityAdapter(Context context, List<OpportunityModel> opportunities) {
        this.opportunities = opportunities;
        this.context = context;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }


    public void setProgressStage(ProgressStage progressStage) {
        this.progressStage = progressStage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.crm_opportunity_item_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Uses the bound position argument.
        final OpportunityModel opportunityModel = opportunities.get(position);
        // RecyclerView.LayoutParams extends MarginLayoutParams, so the cast holds for a view
        // inflated with the RecyclerView as its parent.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // Only the first row gets a 5dp gap; the else branch resets it because a holder that was
        // once first can be reused further down.
        if (position == 0) {
            layoutParams.topMargin = AndroidUtils.dipToPx(5.0f);
        } else {
            layoutParams.topMargin = 0;
        }

        holder.nameView.setText(opportunityModel.getName());
        holder.customerNameView.setText(opportunityModel.getCustomerName());

        // The customer owner's name wins over the opportunity owner; if both are null the text
        // is cleared.
        if (opportunityModel.getCustomerOwnerIdInfo() != null) {
            holder.ownerNameView.setText(opportunityModel.getCustomerOwnerIdInfo().fullname);
        } else if (opportunityModel.getOwnerInfo() != null) {
            holder.ownerNameView.setText(opportunityModel.getOwnerInfo().fullname);
        } else {
            holder.ownerNameView.setText("");
        }

        holder.progressTextView.setText(getStageName(opportunityModel.getStageId()));

        // With the maximum fixed at 100, the stage percentage is used as is: a stage at 40 fills
        // 40 of 100.
        holder.progressView.setMaxCount(100.0f);
        holder.progressView.setCurrentCount(getStagePercentage(opportunityModel.getStageId()));

        // Listeners are created on each bind but read the fields at tap time, so a listener set
        // after binding still takes effect; getAdapterPosition gives the current position even if
        // items moved after the bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    return itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before the data
        // arrives.
        if (opportunities == null) {
            return 0;
        }
        return opportunities.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView customerNameView;
        public TextView ownerNameView;
        public TextView progressTextView;
        public CrmProgressView progressView;

        public MyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_opportunity_name);
            customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            ownerNameView = (TextView) itemView.findViewById(R.id.tv_owner_name);
            progressTextView = (TextView) itemView.findViewById(R.id.tv_chanceProgress);
            progressView = (CrmProgressView) itemView.findViewById(R.id.opportunityProgressView);
        }
    }

    /**
     * Linear scan where the first item with a matching id wins; no table or no match gives "".
     */
    private String getStageName(int stageId) {
        String stageName = "";
        if (progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem stageItem : progressStage.progressStageItem) {
                if (stageItem.id == stageId) {
                    stageName = stageItem.stageName;
                    break;
                }
            }
        }
        return stageName;
    }

    /**
     * Same lookup as getStageName, but for the percentage, with 0 when nothing matches.
     */
    private int getStagePercentage(int stageId) {
        int stagePercentage = 0;
        if (progressStage != null && progressStage.progressStageItem != null) {
            for (ProgressStageItem stageItem : progressStage.progressStageItem) {
                if (stageItem.id == stageId) {
                    stagePercentage = stageItem.percentage;
                    break;
                }
            }
        }
        return stagePercentage;
    }


}
