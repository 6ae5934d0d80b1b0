/*
 * Lists contracts with name, shortened customer and owner names, optional number, deal-status icon
 * and a check box. The adapter only reads selectedContracts to tick rows; a row tap sends its
 * position to the ItemClickListener set through setOnItemClickListener, so selection changes and
 * refreshes happen in the caller.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.lanritor.contact.UserMeta;

import java.util.List;

public class SelectContractAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ContractModel> contracts;
    /**
     * Only read here; matched against rows by id in isSelected.
     */
    private List<ContractModel> selectedContracts;

    public SelectContractAdapter(Context context,
                                 List<ContractModel> contracts,
                                 List<ContractModel> selectedContracts
    ) {
        this.context = context;
        this.contracts = contracts;
        this.selectedContracts = selectedContracts;
    }

    /**
     * Null until setOnItemClickListener is called; taps do nothing meanwhile.
     */
    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_select_contract, parent, false);
        return new ContractViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContractViewHolder contractViewHolder = (ContractViewHolder) holder;

        // First row gets a 5dp top margin, others are reset to 0 since holders are recycled
        // between positions.
        if (position == 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contractViewHolder.itemView.getLayoutParams();
            lp.setMargins(0, AndroidUtils.dipToPx(5.0F), 0, 0);
            contractViewHolder.itemView.setLayoutParams(lp);
        } else {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) contractViewHolder.itemView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            contractViewHolder.itemView.setLayoutParams(lp);
        }

        final ContractModel contract = contracts.get(position);
        contractViewHolder.nameView.setText(contract.name);
        // Names longer than 15 characters are cut: a 20-character customer name shows its first 15
        // characters plus "...". customerName is read without a null check.
        contractViewHolder.customerView.setText(contract.customerName.length() <= 15 ? contract.customerName
                : contract.customerName.substring(0, 15) + "...");

        UserMeta owner = contract.customerOwnerIdInfo;
        if (owner != null) {
            // Owner names over 4 characters keep 4 plus "...", so a 6-character name shows 4
            // characters and the dots; no owner gives blank text.
            contractViewHolder.ownerView.setText(owner.fullname.length() <= 4 ? owner.fullname
                    : owner.fullname.substring(0, 4) + "...");
        } else {
            contractViewHolder.ownerView.setText("");
        }

        // A null or empty number hides the view; otherwise it is made visible again, undoing a
        // GONE left on a recycled holder.
        if (TextUtils.isEmpty(contract.contractNum)) {
            contractViewHolder.numberView.setVisibility(View.GONE);
        } else {
            contractViewHolder.numberView.setVisibility(View.VISIBLE);
            contractViewHolder.numberView.setText(contract.contractNum);
        }

        if (isSelected(contract)) {
            contractViewHolder.checkBox.setChecked(true);
        } else {
            contractViewHolder.checkBox.setChecked(false);
        }

        // dealStatus 1 shows the approved icon, 2 the refund icon, and any other value hides it.
        if(contract.dealStatus == 1) {
            contractViewHolder.statusView.setVisibility(View.VISIBLE);
            contractViewHolder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_customer_list_approved));
        }else if(contract.dealStatus == 2){
            contractViewHolder.statusView.setVisibility(View.VISIBLE);
            contractViewHolder.statusView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_contract_list_refund));
        }else {
            contractViewHolder.statusView.setVisibility(View.GONE);
        }

        contractViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // Reports the position captured at bind time, not a contract, so the receiver
                    // has to index into the same list.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * Returns false early for a null contract or when
     * CollectionUtils.isNotEmpty(selectedContracts) returns false; otherwise scans for a matching
     * id.
     */
    private boolean isSelected(ContractModel contract) {
        if (contract == null || !CollectionUtils.isNotEmpty(selectedContracts)) {
            return false;
        }

        boolean selected = false;
        for (ContractModel model : selectedContracts) {
            if (model.id == contract.id) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    @Override
    public int getItemCount() {
        return contracts == null ? 0 : contracts.size();
    }


    private class ContractViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView customerView;
        public TextView ownerView;
        public TextView numberView;
        public CheckBox checkBox;
        public ImageView statusView;

        public ContractViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_contract_name);
            customerView = (TextView) v.findViewById(R.id.tv_contract_customer);
            ownerView = (TextView) v.findViewById(R.id.tv_contract_owner_name);
            numberView = (TextView) v.findViewById(R.id.tv_contract_num);
            checkBox = (CheckBox) v.findViewById(R.id.cb_contract_select);
            statusView = (ImageView) v.findViewById(R.id.iv_status);
        }
    }

}
