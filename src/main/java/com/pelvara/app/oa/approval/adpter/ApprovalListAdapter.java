/*
 * Feeds a RecyclerView with approval list rows. Each row is inflated from one layout, and its
 * views are looked up once into ApprovalViewHolder. Binding hands those views to
 * ApprovalListBinder, together with the item's fields and whether the current account is the
 * approver. The RecyclerView callbacks onCreateViewHolder and onBindViewHolder only delegate to
 * createItemViewHolder and bindItem. Row clicks go to the inherited onItemClickListener with the
 * row's position at click time.
 */
package com.pelvara.app.oa.approval.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.util.ApprovalListBinder;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.account.model.Account;

import java.util.List;

public class ApprovalListAdapter extends BaseRecyclerAdapter {
    private final LayoutInflater inflater;
    private Context context;
    private List<ApprovalListItem> items;
    public ApprovalListAdapter(Context context, List<ApprovalListItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Inflates against parent so the row gets that parent's layout params, but with attachToRoot
     * false because RecyclerView adds the view itself.
     */
    public ApprovalViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_approval_item_inbox, parent, false);
        return new ApprovalViewHolder(view);
    }

    public void bindItem(final ApprovalViewHolder holder, int position) {
        // Reads the item by the holder's current adapter position rather than the position
        // argument. A null entry returns before any view or click listener is bound.
        final ApprovalListItem item = items.get(holder.getAdapterPosition());
        if (item == null) {
            return;
        }
        // Falls back to an empty id when the item carries no approver info, so the account check
        // below still receives a non-null string.
        String approverId = item.getApproverInfo() == null ? "" : item.getApproverInfo().id;
        boolean isApprover = Account.getInstance().isCurrentUserId(approverId);
        ApprovalListBinder.bindItem(item, holder.itemView, holder.createDate, holder.updateDate, holder
                .title, holder.avatar, holder.ownerName, holder.department, holder.brief);
        ApprovalListBinder.bindStatus(context, item, holder.statusText, holder.statusBg, approverId, item
                .getStatus(), item.getBePushed(), isApprover, item.getApproverInfo(),
                item.getApprovalListInfo(), true);
        ApprovalListBinder.bindCompletedBadge(holder.completedMark, item.getDealingMark(), item.getStatus());
        // A fresh listener replaces the old one on each bind. It asks for the adapter position at
        // click time, so a row that moved since binding reports where it is now. Clicks are
        // dropped while no listener is registered.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever produces ApprovalViewHolder
        // instances.
        bindItem((ApprovalViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public static class ApprovalViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView ownerName;
        public TextView createDate;
        public TextView updateDate;
        public TextView title;
        public TextView statusText;
        public TextView department;
        public TextView brief;
        public ImageView statusBg;
        public ImageView completedMark;

        /**
         * Looks each child view up once per inflated row, so rebinding a recycled holder needs no
         * further findViewById calls.
         */
        public ApprovalViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            ownerName = (TextView) itemView.findViewById(R.id.ownerName);
            updateDate = (TextView) itemView.findViewById(R.id.date_update);
            createDate = (TextView) itemView.findViewById(R.id.date_create);
            title = (TextView) itemView.findViewById(R.id.title);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            department = (TextView) itemView.findViewById(R.id.user_department);
            brief = (TextView) itemView.findViewById(R.id.approval_brief);
            statusBg = (ImageView) itemView.findViewById(R.id.status_bg);
            completedMark = (ImageView) itemView.findViewById(R.id.approval_completed_mark);
        }
    }
}
