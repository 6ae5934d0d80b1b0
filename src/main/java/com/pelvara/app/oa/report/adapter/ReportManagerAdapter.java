/*
 * Shows a RecyclerView list of reports; each row has the creator's avatar and name, a type label,
 * the title, a formatted creation time and the content. The adapter keeps its own list of entries.
 * setItems replaces that list and updateData extends it page by page, and both call
 * notifyDataSetChanged afterwards. onCreateViewHolder and onBindViewHolder only hand off to
 * createItemViewHolder and bindViewHolder, which inflate my_received_item and fill the holder's
 * views. Tapping a row opens the report detail screen for that entry's id. Tapping the avatar
 * opens the creator's contact page, or shows a dialog when the entry has no creator info.
 */
package com.pelvara.app.oa.report.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.ReportTypeLabels;
import com.pelvara.app.oa.report.model.ReportManagerModel;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class ReportManagerAdapter extends BaseRecyclerAdapter {


    /**
     * Finds the row's child views once per inflated layout, so binding does not search the view
     * tree again. rootView keeps the whole row for the row click listener and the gap lookup.
     */
    public static class RecycleViewViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView createrName;
        public TextView reportType;
        public TextView title;
        public TextView creatTime;
        public TextView content;
        public ImageView attachments;
        private View rootView;

        public RecycleViewViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            createrName = (TextView) itemView.findViewById(R.id.createrName);
            reportType = (TextView) itemView.findViewById(R.id.reportType);
            title = (TextView) itemView.findViewById(R.id.title);
            creatTime = (TextView) itemView.findViewById(R.id.creatTime);
            content = (TextView) itemView.findViewById(R.id.content);
            attachments = (ImageView) itemView.findViewById(R.id.attachments);
        }

        /**
         * The gap view is looked up on every call and skipped when absent, so a layout without
         * item_gap still binds without error.
         */
        public void setGapVisible(final boolean visible) {
            View gap = rootView.findViewById(R.id.item_gap);
            if (gap != null) {
                gap.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Owned by the adapter: setItems and updateData copy the caller's elements into it. Later
     * changes to the caller's list are not seen until one of those methods runs again.
     */
    private List<ReportManagerModel.ReportListEntity.ItemsEntity> items = new ArrayList<>();
    private Activity activity;

    /**
     * Passing null gives an empty list, because setItems skips the copy for null.
     */
    public ReportManagerAdapter(Activity activity, List<ReportManagerModel.ReportListEntity.ItemsEntity> itemsEntities) {
        this.activity = activity;
        setItems(itemsEntities);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecycleViewViewHolder) holder, position);
    }

    public RecycleViewViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself, while parent
        // still supplies the layout parameters.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.my_received_item, parent,
                false);
        RecycleViewViewHolder vh = new RecycleViewViewHolder(v);
        return vh;
    }

    public void bindViewHolder(RecycleViewViewHolder holder, int position) {
        Logger.log("report", "onBindViewHolder: " + position);
        final ReportManagerModel.ReportListEntity.ItemsEntity item = items.get(position);
        holder.title.setText(item.title);

        // createdAt is turned into its string form first, because DateUtils.formatDateDefault is
        // called with a string here.
        String dateStr = String.valueOf(item.createdAt);
        holder.creatTime.setText(DateUtils.formatDateDefault(dateStr));
        holder.content.setText(item.content);
        holder.reportType.setText(ReportTypeLabels.getTypeLabel(activity, item.type));

        // Both branches set the name, the image and the avatar listener, so a recycled row never
        // keeps the previous item's creator or click action.
        final UserMeta meta = item.createdByIdInfo;
        if (meta != null) {
            holder.createrName.setText(meta.fullname);
            holder.avatar.setImageURI(ImageUtil.getImageUrl(meta.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            // A new listener is created on every bind so that it captures this row's creator id.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(activity, meta.id);
                }
            });
        } else {
            holder.createrName.setText("佚名");
            holder.avatar.setImageURI("");
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(activity).setMessage("该用户已被删除").setNegativeButton("我知道了", null).show();
                }
            });
        }
        // Only position 0 shows its gap; every other position hides it, which also resets a row
        // that was recycled from position 0.
        holder.setGapVisible(position == 0);
        // The listener captures the item bound right now and is replaced on every bind, so a
        // recycled row opens its current report.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDetailActivity.runActivity(activity, item.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clears the list before copying, so null leaves the adapter empty rather than keeping old
     * rows.
     */
    public void setItems(List<ReportManagerModel.ReportListEntity.ItemsEntity> itemsEntities) {
        items.clear();
        if (itemsEntities != null) {
            items.addAll(itemsEntities);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a loaded page; null empties the list before the first page is loaded again.
     */
    public void updateData(List<ReportManagerModel.ReportListEntity.ItemsEntity> itemsEntities) {
        if (itemsEntities == null) {
            items.clear();
        } else {
            // A non-null page is appended after the current entries, so rows already shown keep
            // their positions.
            items.addAll(itemsEntities);
        }
        notifyDataSetChanged();
    }
}
