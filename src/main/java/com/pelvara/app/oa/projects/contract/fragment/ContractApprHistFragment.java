/*
 * Shows a read-only list of approval history steps that another screen leaves in AppHelper under
 * "CONTRACT_APPROVAL_RECORD_DATA". initData copies that list into records and hands it to the base
 * list, so no request is made. Each row shows the step's icon, result, owner, start time and an
 * optional remark.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.model.ContractApprovalHistory;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ContractApprHistFragment extends ContractBaseListFragment {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView statusText;
        TextView principalText;
        TextView dateText;
        TextView noteText;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img);
            statusText = (TextView) itemView.findViewById(R.id.statusTxt);
            principalText = (TextView) itemView.findViewById(R.id.principalTxt);
            dateText = (TextView) itemView.findViewById(R.id.dateTxt);
            noteText = (TextView) itemView.findViewById(R.id.noteTxt);
        }
    }

    /**
     * Holds the history entries passed to setItems; it is filled only in initData.
     */
    private List<ContractApprovalHistory> records = new ArrayList<>();

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        // The casts rely on every item being a ContractApprovalHistory, which is all that initData
        // adds.
        bindHistoryItem((ViewHolder) holder, (ContractApprovalHistory) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHistoryHolder(parent);
    }

    protected void bindHistoryItem(ViewHolder holder, ContractApprovalHistory model) {
        if (model == null) {
            return;
        }
        holder.iconView.setImageResource(model.getResId());
        holder.statusText.setText(model.getResult());
        // The owner label is followed by the owner's full name, or by nothing when ownerInfo is
        // null.
        holder.principalText.setText(model.getOwner() + (model.ownerInfo != null ? model.ownerInfo.fullname : ""));
        holder.dateText.setText(DateUtils.formatSmartDateTime(String.valueOf(model.startTime)));
        // Both branches are needed because holders are recycled: the note row is shown only when
        // the remark is non-empty.
        if (!TextUtils.isEmpty(model.getRemark())) {
            holder.noteText.setText(model.getRemark());
            holder.noteText.setVisibility(View.VISIBLE);
        } else {
            holder.noteText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // The value is cast without a check, and a missing value leaves the list empty.
        List<ContractApprovalHistory> historyList = (List<ContractApprovalHistory>) AppHelper.takeValue("CONTRACT_APPROVAL_RECORD_DATA");
        if (historyList != null) {
            records.addAll(historyList);
            setItems(records);
        }
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        // Returns false, so the list is filled only from initData.
        return false;
    }

    protected ViewHolder createHistoryHolder(ViewGroup parent) {
        // Inflates with the host activity directly, while createApplyHolder goes through
        // getInflater.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.contract_approval_history_item, parent, false));
    }
}
