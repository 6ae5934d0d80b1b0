/*
 * Shows a list of favorited items in a RecyclerView and picks one of several row layouts for each
 * item. Each item's object type string is parsed and looked up in a static table to get a view
 * type. onCreateViewHolder uses that view type to inflate a layout and wrap it in the matching
 * holder subclass, and onBindViewHolder uses it again to cast the holder and fill its
 * type-specific views. Every holder extends one base class, and the private bind helpers fill its
 * avatar, creator and time views the same way on every row. setItems supplies the list, and
 * binding reads it directly by position.
 */
package com.pelvara.app.oa.collection;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.collection.model.CollectionModel;
import com.pelvara.app.oa.collection.model.Consts;
import com.pelvara.design.emoticon.EmoticonsTextView;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.util.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps no per-row state outside the holders. The click and long-click listeners are the
 * onItemClickListener and onItemLongClickListener fields of BaseRecyclerAdapter, and they are read
 * each time a row is bound.
 */
public class FavoritesAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * The backing list, stored by reference from setItems. The positions passed to binding and to
     * the click callbacks index into it.
     */
    private List<CollectionModel> items;
    /**
     * Used to get the LayoutInflater for every row and to read the unsupported-type string
     * resource.
     */
    private Context context;

    FavoritesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and asks for a full redraw, so every visible row is bound again. The
     * caller's list object is kept as is, so later changes to it only appear after the next notify
     * call.
     */
    public void setItems(ArrayList<CollectionModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // Maps the favorite object type to the adapter's view type
    private static final SparseIntArray viewTypeMap = new SparseIntArray() {{
        // Keys are the parsed favoriteObjectType values and values are view types 0 to 12. Two
        // keys can end up on one layout: 105 and 602 give 3 and 12, and both go to the post
        // layout. SparseIntArray.get returns 0 for a missing key, so any object type not listed
        // here becomes view type 0 and is drawn with the report layout.
        put(101, Consts.COLLECTION_REPORT);
        put(103, Consts.COLLECTION_TASK);
        put(104, Consts.COLLECTION_ANNOUCEMENT);
        put(105, Consts.COLLECTION_POST);

        put(106, Consts.COLLECTION_OUTDOOR);

        put(108, Consts.COLLECTION_IMTEXT);
        put(109, Consts.COLLECTION_IMAUDIO);
        put(110, Consts.COLLECTION_PICTURE);
        put(111, Consts.COLLECTION_ATTACHEMENT);
        put(112, Consts.COLLECTION_LINKS);
        put(113, Consts.COLLECTION_MSGCARD); //名片
        put(114, Consts.COLLECTION_POSITION); //位置
        // To add a type, add a key here and a case in both onCreateViewHolder and
        // onBindViewHolder, because both switches cast holders by this number.
        put(602, Consts.COLLECTION_PROJECT_NEWS);
    }};

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CollectionViewHolder viewHolder = null;

        switch (viewType) {
            case Consts.COLLECTION_REPORT:
                viewHolder = new ReportViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_report, parent, false));
                break;

            case Consts.COLLECTION_TASK:
                viewHolder = new TaskViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_task, parent, false));
                break;

            case Consts.COLLECTION_ANNOUCEMENT:
                viewHolder = new AnnouncementViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_announcement, parent, false));
                break;

            case Consts.COLLECTION_POST:
            // Posts and type 602 share one layout and one binding branch.
            case Consts.COLLECTION_PROJECT_NEWS:
                viewHolder = new PostViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_post, parent, false));
                break;

            case Consts.COLLECTION_OUTDOOR:
                viewHolder = new OutdoorViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_outdoor, parent, false));
                break;

            case Consts.COLLECTION_IMTEXT:
                viewHolder = new ImTextViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_imtext, parent, false));
                break;

            case Consts.COLLECTION_IMAUDIO:
                viewHolder = new ImAudioViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_imaudio, parent, false));
                break;

            case Consts.COLLECTION_PICTURE:
                viewHolder = new PictureViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_picture, parent, false));
                break;

            case Consts.COLLECTION_ATTACHEMENT:
                viewHolder = new AttachmentViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_attachment, parent, false));
                break;

            case Consts.COLLECTION_LINKS:
            // Links, cards (113) and locations (114) share the links layout. onBindViewHolder
            // tells them apart by view type and sets the icon and title for each.
            case Consts.COLLECTION_MSGCARD:
            case Consts.COLLECTION_POSITION:
                viewHolder = new LinksViewHolder(LayoutInflater.from(context).inflate(R.layout.collection_layout_item_links, parent, false));
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final CollectionModel item = items.get(position);

        final int viewType = getItemViewType(position);

        // Every holder made by onCreateViewHolder extends CollectionViewHolder, and this cast
        // depends on that.
        final CollectionViewHolder viewHolder = (CollectionViewHolder) holder;

        bindAvatar(viewHolder.avatar, item.objectCreatedByIdInfo);
        bindCreator(viewHolder.creatorName, item.objectCreatedByIdInfo);
        bindCreateTime(viewHolder.createTime, item.createdAt);

        // The position is read with getAdapterPosition when the click happens, not taken from the
        // bind argument. So the callback gets the row's current index even if items above it were
        // inserted or removed without a rebind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            });
        }

        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onItemLongClickListener.onItemLongClick(view, holder.getAdapterPosition());
                    // Returning true reports the long press as consumed, so no click follows it
                    // on release.
                    return true;
                }
            });
        }

        switch (viewType) {
            case Consts.COLLECTION_REPORT:
                ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
                // Report rows show the title view only when the favorite has a work object. The
                // body text is shown only when that object has non-empty content. The image and
                // attachment strips are always hidden for reports.
                if (item.favoriteWorkObject != null) {
                    reportViewHolder.title.setVisibility(View.VISIBLE);
                    bindTitle(reportViewHolder.title, item.favoriteWorkObject.title);
                } else {
                    reportViewHolder.title.setVisibility(View.GONE);
                    bindTitle(reportViewHolder.title, "");
                }

                if (null != item.favoriteWorkObject && !TextUtils.isEmpty(item.favoriteWorkObject.content)) {
                    reportViewHolder.attachmentLayout.setVisibility(View.GONE);
                    reportViewHolder.imagesLayout.setVisibility(View.GONE);
                    reportViewHolder.content.setVisibility(View.VISIBLE);
                    reportViewHolder.content.setText(item.favoriteWorkObject.content);

                } else {
                    reportViewHolder.attachmentLayout.setVisibility(View.GONE);
                    reportViewHolder.imagesLayout.setVisibility(View.GONE);
                    reportViewHolder.content.setVisibility(View.GONE);
                }
                break;

            case Consts.COLLECTION_TASK:
                TaskViewHolder taskViewHolder = (TaskViewHolder) holder;
                if (item.favoriteWorkObject != null) {
                    taskViewHolder.title.setVisibility(View.VISIBLE);
                    bindTitle(taskViewHolder.title, item.favoriteWorkObject.title);
                } else {
                    taskViewHolder.title.setVisibility(View.GONE);
                    bindTitle(taskViewHolder.title, "");
                }

                // When there is no due date, or no work object at all, the label gets fixed
                // placeholder text instead of a formatted date, so the line is never blank.
                if (null != item.favoriteWorkObject && !TextUtils.isEmpty(item.favoriteWorkObject.dueDate)) {
                    taskViewHolder.dueDate.setText("截止时间: " + DateUtils.formatDateDefault(item.favoriteWorkObject.dueDate));

                } else {
                    taskViewHolder.dueDate.setText("截止时间: " + "未限制");
                }
                break;

            case Consts.COLLECTION_ANNOUCEMENT:
                AnnouncementViewHolder announcementViewHolder = (AnnouncementViewHolder) holder;
                // Announcements follow the same rules as reports. Title visibility depends on the
                // work object and the body on its content, and the image and attachment strips are
                // never shown.
                if (item.favoriteWorkObject != null) {
                    announcementViewHolder.title.setVisibility(View.VISIBLE);
                    bindTitle(announcementViewHolder.title, item.favoriteWorkObject.title);
                } else {
                    announcementViewHolder.title.setVisibility(View.GONE);
                    bindTitle(announcementViewHolder.title, "");
                }

                if (null != item.favoriteWorkObject && !TextUtils.isEmpty(item.favoriteWorkObject.content)) {
                    announcementViewHolder.attachmentLayout.setVisibility(View.GONE);
                    announcementViewHolder.imagesLayout.setVisibility(View.GONE);
                    announcementViewHolder.content.setVisibility(View.VISIBLE);
                    announcementViewHolder.content.setText(item.favoriteWorkObject.content);

                } else {
                    announcementViewHolder.attachmentLayout.setVisibility(View.GONE);
                    announcementViewHolder.imagesLayout.setVisibility(View.GONE);
                    announcementViewHolder.content.setVisibility(View.GONE);
                }
                break;

            case Consts.COLLECTION_POST:
            case Consts.COLLECTION_PROJECT_NEWS:
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                // Post rows have three blocks that are decided separately: body text, an image
                // strip and an attachment strip. With no work object, all three are hidden.
                if (item.favoriteWorkObject != null) {
                    if (!TextUtils.isEmpty(item.favoriteWorkObject.content)) {
                        postViewHolder.content.setVisibility(View.VISIBLE);
                        postViewHolder.content.setText(item.favoriteWorkObject.content);
                    } else {
                        postViewHolder.content.setVisibility(View.GONE);
                    }

                    // The image strip takes its count from attachmentSize and uses the first entry
                    // of attachments as the thumbnail, requested at the small image size. For
                    // example, a count of 3 shows the first image and a label with the number 3.
                    if (item.attachmentSize() > 0) {
                        postViewHolder.imagesLayout.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(item.favoriteWorkObject.attachments[0])) {
                            postViewHolder.image.setImageURI(ImageUtil.getImageUrl(item.favoriteWorkObject.attachments[0], ImageUtil.ImageType.IAMGAE_SMALL));
                        } else {
                            // When the first entry is empty, the thumbnail falls back to a fixed
                            // local resource URI instead of a network image.
                            postViewHolder.image.setImageURI(Uri.parse("res:///" + R.drawable.favorite_attachment_placeholder));
                        }
                        postViewHolder.imageCount.setText("包含" + item.attachmentSize() + "张图片");
                    } else {
                        postViewHolder.imagesLayout.setVisibility(View.GONE);
                    }

                    // The attachment count comes from newAttachmentSize, which is separate from
                    // the image count, so one post can show both strips.
                    if (item.newAttachmentSize() > 0) {
                        postViewHolder.attachmentLayout.setVisibility(View.VISIBLE);
                        postViewHolder.attachmentCount.setText("包含" + item.newAttachmentSize() + "个附件");
                    } else {
                        postViewHolder.attachmentLayout.setVisibility(View.GONE);
                    }

                } else {
                    postViewHolder.content.setVisibility(View.GONE);
                    postViewHolder.attachmentLayout.setVisibility(View.GONE);
                    postViewHolder.imagesLayout.setVisibility(View.GONE);
                }
                break;

            case Consts.COLLECTION_OUTDOOR:
                OutdoorViewHolder outdoorViewHolder = (OutdoorViewHolder) holder;
                // Outdoor rows hide the title when the work object or its title is missing. The
                // place line is always shown, with fixed text when no place is recorded.
                if (item.favoriteWorkObject != null && !TextUtils.isEmpty(item.favoriteWorkObject.title)) {
                    outdoorViewHolder.title.setVisibility(View.VISIBLE);
                    outdoorViewHolder.title.setText(item.favoriteWorkObject.title);
                } else {
                    outdoorViewHolder.title.setVisibility(View.GONE);
                    outdoorViewHolder.title.setText("");
                }

                if (null != item.favoriteWorkObject && !TextUtils.isEmpty(item.favoriteWorkObject.place)) {
                    outdoorViewHolder.place.setVisibility(View.VISIBLE);
                    outdoorViewHolder.place.setText(item.favoriteWorkObject.place);
                } else {
                    outdoorViewHolder.place.setText("无法获取被破解设备的位置信息");
                    outdoorViewHolder.place.setVisibility(View.VISIBLE);
                }
                break;

            case Consts.COLLECTION_IMTEXT:
                ImTextViewHolder imTextViewHolder = (ImTextViewHolder) holder;
                // IM text, audio, picture and attachment rows read from msgObject rather than
                // favoriteWorkObject. Each of their fields is cleared when the value is
                // missing.
                if (null != item.msgObject && !TextUtils.isEmpty(item.msgObject.text)) {
                    imTextViewHolder.text.setText(item.msgObject.text);
                } else {
                    imTextViewHolder.text.setText("");
                }
                break;

            case Consts.COLLECTION_IMAUDIO:
                ImAudioViewHolder imAudioViewHolder = (ImAudioViewHolder) holder;
                if (null != item.msgObject && !TextUtils.isEmpty(item.msgObject.duration)) {
                    // The duration string is passed to StringUtils.formatSecondsChinese for
                    // display.
                    imAudioViewHolder.duration.setText(StringUtils.formatSecondsChinese(item.msgObject.duration));
                } else {
                    imAudioViewHolder.duration.setText("");
                }
                break;

            case Consts.COLLECTION_PICTURE:
                PictureViewHolder pictureViewHolder = (PictureViewHolder) holder;
                if (null != item.msgObject && !TextUtils.isEmpty(item.msgObject.url)) {
                    // The picture is requested at the small image size. Without a URL it uses the
                    // same fixed resource URI as the post thumbnail.
                    pictureViewHolder.image2.setImageURI(ImageUtil.getImageUrl(item.msgObject.url, ImageUtil.ImageType.IAMGAE_SMALL));
                } else {
                    pictureViewHolder.image2.setImageURI(Uri.parse("res:///" + R.drawable.favorite_attachment_placeholder));
                }
                break;

            case Consts.COLLECTION_ATTACHEMENT:
                AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder) holder;
                if (null != item.msgObject && !TextUtils.isEmpty(item.msgObject.name)) {
                    attachmentViewHolder.name.setText(item.msgObject.name);
                } else {
                    attachmentViewHolder.name.setText("");
                }
                if (null != item.msgObject && !TextUtils.isEmpty(item.msgObject.length)) {
                    // The length string is parsed with StringUtils.toLong and then formatted by
                    // FileUtils. For example, "2048" becomes the number 2048 before formatting.
                    // The holder field is named duration, but here it holds the file size.
                    attachmentViewHolder.duration.setText(FileUtils.formatFileSize(StringUtils.toLong(item.msgObject.length)));
                } else {
                    attachmentViewHolder.duration.setText("");
                }
                break;

            case Consts.COLLECTION_LINKS:
            case Consts.COLLECTION_MSGCARD:
            case Consts.COLLECTION_POSITION:
                LinksViewHolder linksViewHolder = (LinksViewHolder) holder;
                // Plain links (9) show the linksObject title when it is non-empty, else a blank
                // title. Cards (10) always take their title from getMsgCardTitle. Locations (11)
                // take getPositionTitle and use their own background and icon.
                if (viewType == Consts.COLLECTION_LINKS) {
                    linksViewHolder.icon.setBackgroundResource(R.drawable.shape_bfbfbf_radius_4_left);
                    linksViewHolder.icon.setImageResource(R.drawable.collection_links_img);
                    if (null != item.linksObject && !TextUtils.isEmpty(item.linksObject.title)) {
                        linksViewHolder.title.setText(item.linksObject.title);
                    } else {
                        linksViewHolder.title.setText("");
                    }
                } else if (viewType == Consts.COLLECTION_MSGCARD) {
                    linksViewHolder.icon.setBackgroundResource(R.drawable.shape_bfbfbf_radius_4_left);
                    linksViewHolder.icon.setImageResource(R.drawable.collection_links_img);
                    linksViewHolder.title.setText(item.getMsgCardTitle());
                } else {
                    linksViewHolder.title.setText(item.getPositionTitle());
                    linksViewHolder.icon.setBackgroundResource(R.drawable.shape_f76c6c_radius_4_left);
                    linksViewHolder.icon.setImageResource(R.drawable.collection_position_img);
                }
                break;

            default:
                // Handles any view type not matched above: it casts the holder to the links holder
                // and shows the not-supported string resource as the title.
                linksViewHolder = (LinksViewHolder) holder;
                linksViewHolder.title.setText(context.getString(R.string.not_support_collection_type));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the items through ListUtils.sizeOf, with a raw Collection cast.
        return ListUtils.sizeOf((Collection) items);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a favoriteObjectType of "110" parses to 110, which the table maps to 7,
        // giving the picture layout. The string is parsed again with StringUtils.toInt on every
        // call, and RecyclerView calls this for each position it lays out.
        final CollectionModel item = items.get(position);
        return viewTypeMap.get(StringUtils.toInt(item.favoriteObjectType));
    }

    /**
     * Base holder with the header views every layout has, plus the optional image and attachment
     * strips. Subclass constructors fill these fields using their own layout's ids. Layouts
     * without strips leave those fields null, so only the report, announcement and post holders
     * set them, and only those binding branches touch them.
     */
    private static class CollectionViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView creatorName;
        TextView createTime;

        LinearLayout imagesLayout;
        SimpleDraweeView image;
        TextView imageCount;

        LinearLayout attachmentLayout;
        TextView attachmentCount;

        CollectionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Report layout holder: header, title, body text and both strips.
     */
    private class ReportViewHolder extends CollectionViewHolder {

        private TextView title;
        private TextView content;

        ReportViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_report);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_report);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_report);
            title = (TextView) itemView.findViewById(R.id.title_collection_report);
            content = (TextView) itemView.findViewById(R.id.content_collection_report);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.layout_imgs_collection_report);
            image = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_report);
            imageCount = (TextView) itemView.findViewById(R.id.textview_img_num_collection_report);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_attachment_collection_report);
            attachmentCount = (TextView) itemView.findViewById(R.id.textview_attachment_num_collection_report);
        }
    }

    /**
     * Task layout holder: header, title and due date line, with no strips.
     */
    private class TaskViewHolder extends CollectionViewHolder {

        private TextView title;
        private TextView dueDate;

        TaskViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_task);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_task);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_task);
            title = (TextView) itemView.findViewById(R.id.title_collection_task);
            dueDate = (TextView) itemView.findViewById(R.id.deadtime_collection_task);
        }
    }

    /**
     * Announcement layout holder, with the same views as the report holder under announcement ids.
     */
    private class AnnouncementViewHolder extends CollectionViewHolder {

        private TextView title;
        private TextView content;

        AnnouncementViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_announcement);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_announcement);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_announcement);
            title = (TextView) itemView.findViewById(R.id.title_collection_announcement);
            content = (TextView) itemView.findViewById(R.id.content_collection_announcement);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.layout_imgs_collection_announcement);
            image = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_announcement);
            imageCount = (TextView) itemView.findViewById(R.id.textview_img_num_collection_announcement);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_attachment_collection_announcement);
            attachmentCount = (TextView) itemView.findViewById(R.id.textview_attachment_num_collection_announcement);
        }
    }

    /**
     * Post layout holder: header, body text and both strips, with no title view.
     */
    private class PostViewHolder extends CollectionViewHolder {

        private TextView content;

        PostViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_post);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_post);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_post);
            content = (TextView) itemView.findViewById(R.id.content_collection_post);
            imagesLayout = (LinearLayout) itemView.findViewById(R.id.layout_imgs_collection_post);
            image = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_post);
            imageCount = (TextView) itemView.findViewById(R.id.textview_img_num_collection_post);
            attachmentLayout = (LinearLayout) itemView.findViewById(R.id.layout_attachment_collection_post);
            attachmentCount = (TextView) itemView.findViewById(R.id.textview_attachment_num_collection_post);
        }
    }

    /**
     * Outdoor layout holder: header, title and place line.
     */
    private class OutdoorViewHolder extends CollectionViewHolder {

        private TextView title;
        private TextView place;

        OutdoorViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_outdoor);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_outdoor);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_outdoor);
            title = (TextView) itemView.findViewById(R.id.title_collection_outdoor);
            place = (TextView) itemView.findViewById(R.id.place_collection_outdoor);
        }
    }

    /**
     * IM text holder. Its body is an EmoticonsTextView, so the message text is shown through that
     * widget.
     */
    private class ImTextViewHolder extends CollectionViewHolder {

        private EmoticonsTextView text;

        ImTextViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_imtext);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_imtext);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_imtext);
            text = (EmoticonsTextView) itemView.findViewById(R.id.textview_collection_imtext);
        }
    }

    /**
     * IM audio holder: header and a duration label.
     */
    private class ImAudioViewHolder extends CollectionViewHolder {

        private TextView duration;

        ImAudioViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_imaudio);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_imaudio);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_imaudio);
            duration = (TextView) itemView.findViewById(R.id.textview_collection_audio_duration);
        }
    }

    /**
     * Picture holder. Its image goes in image2, which is separate from the inherited strip
     * thumbnail image; that inherited field stays null here.
     */
    private class PictureViewHolder extends CollectionViewHolder {

        private SimpleDraweeView image2;

        PictureViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_picture);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_picture);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_picture);
            image2 = (SimpleDraweeView) itemView.findViewById(R.id.imageview_collection_picture);
        }
    }

    /**
     * Attachment holder: header, a file name label, and a second label that binding fills with the
     * formatted file size.
     */
    private class AttachmentViewHolder extends CollectionViewHolder {

        private TextView name;
        private TextView duration;

        AttachmentViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_attachment);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_attachment);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_attachment);
            name = (TextView) itemView.findViewById(R.id.textview_collection_attachment);
            duration = (TextView) itemView.findViewById(R.id.textview_collection_attachment_duration);
        }
    }

    /**
     * Links holder shared by plain links, cards and locations. Binding sets both the icon's
     * background and its image.
     */
    private class LinksViewHolder extends CollectionViewHolder {

        private ImageView icon;
        private TextView title;

        LinksViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar_collection_links);
            creatorName = (TextView) itemView.findViewById(R.id.createrName_collection_links);
            createTime = (TextView) itemView.findViewById(R.id.creatTime_collection_links);
            title = (TextView) itemView.findViewById(R.id.textview_collection_links);
            icon = (ImageView) itemView.findViewById(R.id.imageview_collection_links);
        }
    }

    /**
     * The header helpers clear their view when the input is missing, so a null creator or an
     * empty timestamp leaves the view blank.
     */
    private void bindAvatar(SimpleDraweeView avatar, UserMeta creator) {
        if (creator != null) {
            // The avatar URL is built from creator.avatar at the small image size.
            avatar.setImageURI(ImageUtil.getImageUrl(creator.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
        } else {
            avatar.setImageURI((Uri) null);
        }
    }

    private void bindCreator(TextView creatorName, UserMeta creator) {
        if (creator != null) {
            creatorName.setText(creator.fullname);
        } else {
            creatorName.setText("");
        }
    }

    private void bindCreateTime(TextView createTime, String createdAt) {
        if (!TextUtils.isEmpty(createdAt)) {
            // The raw createdAt string is passed to DateUtils.formatSmartDate.
            createTime.setText(DateUtils.formatSmartDate(createdAt));
        } else {
            createTime.setText("");
        }
    }

    /**
     * Sets the title for non-empty text. Passing an empty string, as the no-work-object
     * branches do, clears it.
     */
    private void bindTitle(TextView title, String text) {
        if (!TextUtils.isEmpty(text)) {
            title.setText(text);
        } else {
            title.setText("");
        }
    }
}
