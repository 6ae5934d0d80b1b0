/*
 * Lists the users for one tab of a report in a RecyclerView, reading them straight from the shared
 * ReportManagerModel rather than from a copy. The tabType given at construction picks the source:
 * 1000 uses uncommittedUsersInfo and any other value uses committedUsers. getItemCount and
 * bindViewHolder must agree on that choice. Row clicks go to an optional OnItemClickListener
 * together with the row's adapter position at the time of the click.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserMeta;

public class ReportManagerMoreInfoAdapter extends RecyclerView.Adapter {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the avatar, name and flag views, found once when the row is inflated.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView nameView;
        TextView flagView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_photo);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            flagView = (TextView) itemView.findViewById(R.id.tv_flag);
        }
    }

    private OnItemClickListener listener;
    private Context context;
    /**
     * The model's lists are read on every count and every bind, so changes to them show only after
     * this adapter is notified.
     */
    private ReportManagerModel model;
    private int tabType;     //此处用于区分待提交（未提交）

    public ReportManagerMoreInfoAdapter(Context context, ReportManagerModel model, int tabType) {
        this.context = context;
        this.model = model;
        this.tabType = tabType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.report_manager_reporter_item,
                parent, false);
        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }

    public void bindViewHolder(final ItemViewHolder holder, final int position) {
        UserMeta meta;
        // Uncommitted rows never show the flag. Committed rows show it only when that entry's
        // delayed is true and hide it otherwise, which resets recycled rows.
        if (tabType == 1000) {
            meta = model.uncommittedUsersInfo.get(position);
            holder.flagView.setVisibility(View.GONE);
        } else {
            meta = model.committedUsers.get(position).userIdInfo;
            holder.flagView.setVisibility(model.committedUsers.get(position).delayed ? View.VISIBLE : View.GONE);
        }
        if (meta != null) {
            holder.avatar.setImageURI(ImageUtil.getImageUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            holder.nameView.setText(meta.fullname);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time instead of using the bound position, so
                    // it follows the row if items have moved since binding.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Uses the same tabType rule as bindViewHolder, so every position that gets bound exists
        // in the chosen list.
        return tabType == 1000 ? model.uncommittedUsersInfo.size() : model.committedUsers.size();
    }
}
