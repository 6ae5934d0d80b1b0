/*
 * Backs a RecyclerView list of announcements. Every row is inflated from one layout and filled
 * from an AnnounceListItem. A row tap starts AnnouncementDetailActivity with the row's id and
 * position, and an avatar tap passes the creator id to UserContactDetailActivity.runActivity.
 * onCreateViewHolder builds a ViewHolder that adds an attachment grid to its content area.
 * onBindViewHolder then resets every view of that holder from the item at the bound position, so
 * recycled rows carry nothing over. The adapter keeps the caller's list by reference and the given
 * context, which must be an Activity because it is cast to one when rows are created.
 */
package com.pelvara.app.oa.announce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.design.widget.AttachmentView.NineGridView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.view.AttachmentContainer;

import java.util.List;

public class AnnouncementListAdapter extends BaseRecyclerAdapter{

    /**
     * Used to inflate rows and to start the detail and contact screens, and cast to Activity for
     * each holder. Passing a context that is not an Activity makes row creation throw
     * ClassCastException.
     */
    private Context context;
    /**
     * This is the caller's own list, not a copy, so the rows show changes to it only after the
     * caller notifies the adapter.
     */
    private List<AnnounceListItem> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        bindItem((ViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is passed on, but every row gets the same layout.
        return inflateViewHolder(parent, viewType);
    }

    public AnnouncementListAdapter(Context context, List<AnnounceListItem> items){
        this.context = context;
        this.items = items;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType){
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // the layout params.
        View itemView = layoutInflater.inflate(R.layout.announcement_list_item,parent,false);

        return new ViewHolder(itemView,(Activity)context);
    }
    public void bindItem(final ViewHolder holder,int position){
        // Reads by the bound position, which is valid even while adapter updates are pending.
        final AnnounceListItem item = items.get(position);
        // Kept on the holder so the row click reads the id of whichever item is bound at that
        // moment.
        holder.announcementId = item.id;
        TextView createTime = holder.createTime;

        createTime.setText(DateUtils.formatSmartDate(item.createdAt));

        final UserMeta createdBy = item.createdByIdInfo;
        // Name and avatar are only set when the creator info is present. Otherwise they are
        // cleared so a recycled row never keeps an earlier creator.
        if (createdBy!=null){
            holder.username.setText(createdBy.fullname);
            holder.avatar.setImageURI(ImageUtil.getImageUrl(createdBy.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        }else{
            holder.username.setText("");
            holder.avatar.setImageURI((Uri) null);
        }
        // A new listener is set on each bind and captures this bind's item. When creator info is
        // missing, it falls back to createdById.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserContactDetailActivity.runActivity(context,createdBy==null?item.createdById:createdBy.id);
            }
        });
        // The icon follows newAttachments, not the attachments list that feeds the grid. INVISIBLE
        // keeps the icon's space, so the row layout does not shift.
        if (item.newAttachments!=null && item.newAttachments.size()>0){
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        }else{
            holder.attachmentIcon.setVisibility(View.INVISIBLE);
        }
        holder.reportTo.setText(UserMetaUtils.joinFullNames(item.scopeInfo));
        holder.title.setText(item.title);

        String content = item.content;
        if (!TextUtils.isEmpty(content)){
            // Caps the preview at 300 characters: content of 1000 characters shows the first 300,
            // and content of 120 characters shows all 120.
            int contentPreviewSize = 300;
            content = content.substring(0,content.length()<=contentPreviewSize?content.length():contentPreviewSize);
            holder.content.setText(content);
        }else{
            holder.content.setText("");
        }
        // Paths from attachments feed the grid, which the holder set up with setMaxSize(4).
        holder.attachmentContainer.setImagePaths(item.attachments);

        if(item.tagList != null && !item.tagList.isEmpty()) {
            holder.labelView.setDataList(item.tagList);
            holder.labelView.setVisibility(View.VISIBLE);
        } else {
            // Unlike the icon, GONE gives up the space, and it also hides labels left over from a
            // previous item.
            holder.labelView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,AnnouncementDetailActivity.class);
                intent.putExtra("announcementId",holder.announcementId);
                // The position is read at click time and can be NO_POSITION (-1) once the row's
                // item has been removed.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so binding never reads from it.
        return items==null?0:items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{

        public String announcementId;
        public TextView createTime;
        public SimpleDraweeView avatar;
        public TextView username;
        public ImageView attachmentIcon;
        public TextView reportTo;
        public TextView title;
        public TextView content;
        public AttachmentContainer attachmentContainer;
        public LinearLayout contentContainer;
        public LabelView labelView;

        public ViewHolder(View itemView ,Activity activity) {
            super(itemView);
            // Each holder gets its own container built from the Activity. Its grid view is added
            // to content_container once, here, and not on every bind.
            attachmentContainer = new AttachmentContainer(activity,false);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            createTime = (TextView) itemView.findViewById(R.id.create_time);
            title = (TextView) itemView.findViewById(R.id.title);
            reportTo = (TextView) itemView.findViewById(R.id.tv_report_to);
            content = (TextView) itemView.findViewById(R.id.content);
            attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_icon);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
            NineGridView nineGridView = attachmentContainer.getGridView();
            nineGridView.setMaxSize(4);
            contentContainer.addView(nineGridView);
            labelView = (LabelView) itemView.findViewById(R.id.label_view);
        }
    }
}
