/*
 * Shows two fixed summary rows for one contract instead of a list fetched from the server. The
 * first row carries the contract's payReceive figures and the second its invoice figures. The
 * contract comes from the hosting ContractDetailActivity in onAttach and is replaced when a
 * ContractEvent of type 11 arrives, after which both rows are rebuilt. Tapping the first row opens
 * ContractRecordListActivity with code 3, the second with code 4.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractRecordListActivity;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.design.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class ContractRecordFragment extends ContractBaseListFragment {
    /**
     * Becomes 2 when arguments exist without a "type" key; 2 picks the receivable labels and
     * titles, any other value the payable ones.
     */
    private int listType;//合同类型
    /**
     * Stays null without arguments or when the host is not a ContractDetailActivity; the rows are
     * then built with names but no amounts or counts.
     */
    private ContractModel contract;

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object value) {
        bindRecord((ContractListViewHolder) viewHolder, (ContractModel) value);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getInt("type", 2);
            if (activity instanceof ContractDetailActivity) {
                contract = ((ContractDetailActivity) activity).getContractModel();
            }
        }
    }

    @Override
    protected void initData() {
        initRecyclerView();
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    protected void bindRecord(final ContractListViewHolder holder, final ContractModel model) {
        if (model != null) {
            holder.count.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.title.setText(model.name);
            holder.line1Txt.setText(listType == 2 ? getString(R.string.contract_amount_ys) : getString(R.string.contract_amount_yf));
            holder.line2Txt.setText(listType == 2 ? getString(R.string.contract_amount_ds) : getString(R.string.contract_amount_df));
            // payReceive wins when present; initRecyclerView sets only payReceive on the first row
            // and only invoice on the second, so each row takes exactly one branch. If both are
            // null the values keep their earlier text.
            if (model.payReceive != null) {
                holder.line1Value.setText(ContractFormatter.formatPercentText(model.payReceive.received));
                holder.line2Value.setText(ContractFormatter.formatPercentText(model.payReceive.receivables));
                holder.count.setText(String.valueOf(model.payReceive.count));
            } else if (model.invoice != null) {
                holder.line1Value.setText(ContractFormatter.formatPercentText(model.invoice.received));
                holder.line2Value.setText(ContractFormatter.formatPercentText(model.invoice.receivables));
                holder.count.setText(String.valueOf(model.invoice.count));
            }
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The code passed (3 or 4) depends on position, which relies on
                    // initRecyclerView adding the payReceive row first and the invoice row second.
                    if (holder.getAdapterPosition() == 0) {
                        ContractRecordListActivity.startAction(activity, listType, 3, contract);
                    } else {
                        ContractRecordListActivity.startAction(activity, listType, 4, contract);
                    }
                }
            });
        }
    }

    public void onEventMainThread(ContractEvent event) {
        if (event != null && event.type == 11) {
            // Replaces the contract with event.model even if that is null, then rebuilds both rows
            // from it.
            contract = event.model;
            initRecyclerView();
        }
    }

    /**
     * Always builds exactly two rows and hands them to setItems; it reads resources, so it must
     * run while the fragment is attached.
     */
    private void initRecyclerView() {
        List<ContractModel> data = new ArrayList<>();
        ContractModel record = new ContractModel();
        record.name = ContractFormatter.getRecordLabel(getResources(), listType);
        if (contract != null) {
            record.payReceive = contract.payReceive;
        }
        data.add(record);

        ContractModel record2 = new ContractModel();
        record2.name = listType == 2 ? getString(R.string.contract_invoice_record) : getString(R.string.contract_debit_record);
        if (contract != null) {
            record2.invoice = contract.invoice;
        }
        data.add(record2);
        setItems(data);
    }

    protected ContractListViewHolder createHolder(ViewGroup parent) {
        return createContractViewHolder(parent);
    }
}
