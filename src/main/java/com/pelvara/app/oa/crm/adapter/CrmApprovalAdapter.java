/*
 * Shows CRM approval records as RecyclerView rows from item_crm_approval, with the creator's name
 * and avatar, the customer, a type label, a time and a state marker. onBindViewHolder decides what
 * to show from the record's status. A confirming record shows its submitted time and, when
 * showPendingState is on, a colored text badge. Any other status makes the icon visible and shows
 * either the submitted or the approved time, as chosen by showSubmittedTime. Both flags and the
 * click listener are plain fields read at bind time.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class CrmApprovalAdapter extends RecyclerView.Adapter {

    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * The constructor replaces this empty list with its argument, which may be null; getItemCount
     * covers that case.
     */
    private List<CrmApproval> approvals = new ArrayList<>();
    private boolean showSubmittedTime = false;
    private boolean showPendingState = true;

    public CrmApprovalAdapter(Context context, List<CrmApproval> approvals) {
        this.context = context;
        this.approvals = approvals;
    }

    public void setShowSubmittedTime(boolean yes) {
        showSubmittedTime = yes;
    }

    public void setShowPendingState(boolean showPendingState) {
        this.showPendingState = showPendingState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_crm_approval, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CrmApproval approval = approvals.get(position);
        // The cast holds because onCreateViewHolder only creates MyViewHolder.
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Without creator info, the name and avatar are cleared for this row.
        if (approval.createdByIdInfo != null) {
            myViewHolder.senderName.setText(approval.createdByIdInfo.fullname);
            myViewHolder.avatar.setImageURI(ImageUtil.getImageUrl(approval.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            myViewHolder.senderName.setText("");
            myViewHolder.avatar.setImageURI((Uri) null);
        }
        myViewHolder.customerName.setText(approval.customerName);
        // DEAL and REFUND get their own labels. TextUtils.equals treats null as unequal, so null
        // and any other code fall back to the generic label.
        if (TextUtils.equals(approval.approvalType, "DEAL")) {
            myViewHolder.approvalType.setText("成交记录");
        } else if (TextUtils.equals(approval.approvalType, "REFUND")) {
            myViewHolder.approvalType.setText("合同退款");
        } else {
            myViewHolder.approvalType.setText("未知类型");
        }

        // In the confirming state the submitted time is shown whatever showSubmittedTime says.
        if (approval.status == CrmApproval.STATUS_CONFIRMING) {
            myViewHolder.timeHint.setText("提交时间");
            myViewHolder.time.setText(DateUtils.formatDateDefault(String.valueOf(approval.submittedAt)));
            // When showPendingState is off, this branch leaves the visibility of stateIcon and
            // stateText unchanged.
            if (showPendingState) {
                myViewHolder.stateIcon.setVisibility(View.GONE);
                myViewHolder.stateText.setVisibility(View.VISIBLE);
                // Html.fromHtml renders two font spans, so the prefix is grey and the state word
                // green inside one TextView.
                myViewHolder.stateText.setText(
                        Html.fromHtml("<font color=\"#999999\">审批状态-</font>" + "<font color=\"#20d152\">确认中</font>"));
            }
        } else {
            // showSubmittedTime decides whether settled records show the submitted or the approved
            // timestamp; either one goes through String.valueOf before DateUtils formats it.
            if (showSubmittedTime) {
                myViewHolder.timeHint.setText("提交时间");
                myViewHolder.time.setText(DateUtils.formatDateDefault(String.valueOf(approval.submittedAt)));
            } else {
                myViewHolder.timeHint.setText("审批时间");
                myViewHolder.time.setText(DateUtils.formatDateDefault(String.valueOf(approval.approvedAt)));
            }
            // Settled records swap the text badge for an icon, and both visibilities are set
            // because holders are recycled.
            myViewHolder.stateIcon.setVisibility(View.VISIBLE);
            myViewHolder.stateText.setVisibility(View.GONE);
            // Only repeal, reject and pass set an image; any other status keeps whatever image the
            // icon already held.
            if (approval.status == CrmApproval.STATUS_REPEAL) {
                myViewHolder.stateIcon.setImageResource(R.drawable.flag_repeal_crm_approval);
            } else if (approval.status == CrmApproval.STATUS_REJECT) {
                myViewHolder.stateIcon.setImageResource(R.drawable.flag_reject_crm_approval);
            } else if (approval.status == CrmApproval.STATUS_PASS) {
                myViewHolder.stateIcon.setImageResource(R.drawable.flag_pass_crm_approval);
            }
        }

        // The click reports the position captured at bind time and does nothing while no listener
        // is set.
        myViewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return approvals == null ? 0 : approvals.size();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView senderName;
        public TextView customerName;
        public TextView approvalType;
        public TextView timeHint;
        public TextView time;
        public ImageView stateIcon;
        public TextView stateText;

        public MyViewHolder(View view) {
            super(view);
            avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
            senderName = (TextView) view.findViewById(R.id.tv_approval_sender_name);
            customerName = (TextView) view.findViewById(R.id.tv_customer_name);
            approvalType = (TextView) view.findViewById(R.id.tv_approval_type);
            timeHint = (TextView) view.findViewById(R.id.tv_time_hint);
            time = (TextView) view.findViewById(R.id.tv_time);
            stateIcon = (ImageView) view.findViewById(R.id.img_approval_state);
            stateText = (TextView) view.findViewById(R.id.tv_approval_state);
        }
    }

}
