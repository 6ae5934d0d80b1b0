/*
 * Binds report list entries to rows showing a type label, a formatted time, the title, the
 * creator's name and avatar, the content, an attachment icon and tags. onCreateViewHolder inflates
 * my_received_item into a ViewHolder that looks up its views once, and onBindViewHolder hands off
 * to bindItem, which fills them from items.get(position). Row taps go to the onItemClickListener
 * inherited from BaseRecyclerAdapter, and avatar taps open the creator's contact detail. The list
 * passed to the constructor is kept by reference, so the caller's changes show after a notify.
 */
package com.pelvara.app.oa.report.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.report.model.ReportListItem;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

import java.util.List;

/**
 * 汇报列表adapter
 */

public class ReportAdapter extends BaseRecyclerAdapter{
    private Context context;
    /**
     * The caller's list, kept by reference; it may be null, in which case getItemCount returns 0.
     */
    private List<ReportListItem> items;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ViewHolder itemHolder = (ViewHolder)holder;
        bindItem(itemHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
    public ReportAdapter(Context context, List<ReportListItem> items){
        this.context = context;
        this.items = items;
    }

    public ViewHolder createItemHolder(ViewGroup parent, int viewType){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = layoutInflater.inflate(R.layout.my_received_item, parent, false);
        return new ViewHolder(v);
    }

    public void bindItem(final ViewHolder holder, int position){
        final ReportListItem item = items.get(position);
        // A template name takes priority over the numeric type. Types 0 to 3 map to the common,
        // daily, weekly and monthly labels, and any other value clears the text.
        if (!TextUtils.isEmpty(item.templateName)) {
            holder.typeView.setText(item.templateName);
        } else {
            switch ((int) item.type) {
                case 0:
                    holder.typeView.setText(R.string.common);
                    break;
                case 1:
                    holder.typeView.setText(R.string.daily);
                    break;
                case 2:
                    holder.typeView.setText(R.string.weekly);
                    break;
                case 3:
                    holder.typeView.setText(R.string.monthly);
                    break;
                default:
                    holder.typeView.setText("");
                    break;
            }
        }

        // createdAt is converted to its string form for DateUtils.formatSmartDate.
        String time = String.valueOf(item.createdAt);
        holder.timeView.setText(DateUtils.formatSmartDate(time));
        holder.titleView.setText(item.title);
        final UserMeta creator = item.createdByIdInfo;
        if(creator != null){
            holder.creatorView.setText(creator.fullname);
            holder.avatarView.setImageURI(
                    ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            holder.creatorView.setText("");
            holder.avatarView.setImageURI((String) null);
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the creator info is missing, the raw createdById is used so the tap still
                // opens a detail page.
                UserContactDetailActivity.runActivity(context,
                        creator == null ? String.valueOf(item.createdById)
                        : creator.id);
            }
        });

        holder.contentView.setText(item.content);
        // The attachment icon shows only for a non-null, non-empty newAttachments list.
        if (item.newAttachments != null && !item.newAttachments.isEmpty()) {
            holder.attachmentsView.setVisibility(View.VISIBLE);
        } else {
            holder.attachmentsView.setVisibility(View.GONE);
        }
        if (item.tagList != null && !item.tagList.isEmpty()) {
            // Tags are displayed, but the label view is set non-clickable.
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setClickable(false);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            holder.labelView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind time, so
                // it stays correct after items move; a tap that gets NO_POSITION is ignored.
                int adapterPosition = holder.getAdapterPosition();

                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(holder.itemView, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the row's view lookups so that binding does no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public SimpleDraweeView avatarView; // 发表人头像
        public TextView typeView; // 汇报类型
        public TextView titleView; // 汇报标题
        public TextView timeView; // 汇报提交时间
        public TextView creatorView; // 汇报发表人
        public TextView contentView; // 汇报内容
        public ImageView attachmentsView; // 是否有附件
        public LabelView labelView; // 标签

        public ViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            typeView = (TextView) itemView.findViewById(R.id.reportType);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView = (TextView) itemView.findViewById(R.id.creatTime);
            creatorView = (TextView) itemView.findViewById(R.id.createrName);
            contentView = (TextView) itemView.findViewById(R.id.content);
            attachmentsView = (ImageView) itemView.findViewById(R.id.attachments);
            labelView = (LabelView) itemView.findViewById(R.id.label_view);
        }
    }
}
