/*
 * Feeds a ListView with the comment stream of an item, where each entry is a normal comment, a
 * like entry, or a system comment that records a task status change. setChatList copies the
 * comments into mDataList, which drives the count and the row type, while getView reads the same
 * positions back from chatList. For normal comments getView fills in the avatar, name, time, reply
 * text, mentions, attachments and an optional quoted comment. The quoted comment is looked up in
 * the map given by setCommentMataData, and setCommentReferenceView builds that quoted block and
 * sends every tap on it to the listener set with setOnCommentClickListener. System comments show a
 * status icon, a date, and text with one highlighted range taken from the comment's parsed
 * additions.
 */
package com.pelvara.app.oa.core.views.customlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentMapUtils;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceRecyclerView;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.file.preview.FilePreviewHelper;
import com.pelvara.design.widget.listviewfilter.PinnedHeaderAdapter;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.model.FileListBuilder;
import com.lanritor.file.view.AttachmentContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeaderAdapter extends BaseAdapter implements PinnedHeaderAdapter {

    public static final int TYPE_COMMETN = 0;                           // 评论
    public static final int TYPE_LIKE = 1;                              // 赞
    public static final int TYPE_SYSTEM_COMMENT = 2;                     // 系统发表的评论（任务状态变更的评论）
    /**
     * getView compares these three codes against a system comment's systemCommentType to pick its
     * status icon.
     */
    public static final String TASK_STATUS_RESTART = "0";                // 任务状态重新启动标识
    public static final String TASK_STATUS_CHANGE_COMMENT = "1";         // 任务状态开始标识
    public static final String TASK_STATUS_COMPLETE = "2";               // 任务状态完成

    private static final String TAG = HeaderAdapter.class.getSimpleName();
    protected LayoutInflater layoutInflater;
    private Activity mContext;

    /**
     * Holds the entries in display order. getCount, getItem and getItemViewType read this list, so
     * it must stay aligned position by position with chatList.
     */
    private List<Object> mDataList;
    private List<Comment> chatList;
    /**
     * Maps ids to comments so that a quoted comment can be resolved from commentToId;
     * setCommentMataData replaces it as a whole.
     */
    private HashMap<String, Comment> mCommentMataMap;
    private OnCommentClickListener mCommentClickListener;

    public HeaderAdapter(Activity context) {
        super();
        init(context);
    }

    private void init(Activity context) {
        mContext = context;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = new ArrayList<>();
        mCommentMataMap = new HashMap<>();
    }

    public List<Comment> getChatList() {
        return chatList;
    }

    public void setChatList(List<Comment> chatList) {
        // Keeps the caller's list as chatList and refills mDataList with its elements; a null list
        // leaves the adapter empty. No observers are notified here, so the caller must trigger the
        // refresh.
        this.chatList = chatList;
        mDataList.clear();
        if (null != chatList) {
            mDataList.addAll(chatList);
        }
    }

    public void setCommentMataData(HashMap<String, Comment> data) {
        mCommentMataMap = data;
    }

    @Override
    public int getCount() {
        return (null != mDataList) ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null Comment with isSystemComment "1" is TYPE_SYSTEM_COMMENT. A Comment with any
        // other value, empty included, falls through to TYPE_COMMETN, as does a null entry. Any
        // non-null object that is not a Comment is TYPE_LIKE.
        final Object item = mDataList.get(position);
        if (item != null) {
            if (item instanceof Comment) {      // 说明是评论数据
                if (!TextUtils.isEmpty(((Comment) item).isSystemComment) && ((Comment) item).isSystemComment.equals("0")) {      // 非系统评论，系统评论标示为0
                    return TYPE_COMMETN;
                } else if (!TextUtils.isEmpty(((Comment) item).isSystemComment) && ((Comment) item).isSystemComment.equals("1")) {
                    return TYPE_SYSTEM_COMMENT;
                }
            } else {
                return TYPE_LIKE;
            }
        }
        return TYPE_COMMETN;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, which are 0, 1 and 2, because ListView
        // recycles a view only into rows of the same type.
        return 3;
    }

    /**
     * Holds the child views of one row. Only the fields for the row's own type are set; the rest
     * stay null.
     */
    static class ViewHolder {
        SimpleDraweeView avatarView;
        ImageView unreadTip;
        TextView usernameView, createTimeView, contentView;
        FrameLayout attachmentLayout;
        AttachmentContainer attachmentContainer;
        ViewStub referenceStub;
        /**
         * Stays null until the quoted-comment stub is first inflated. A ViewStub can inflate only
         * once, so the inflated view is cached here and then shown or hidden on later binds.
         */
        View referenceView;
        View atLayout;
        TextView atUsersView;


        // 系统评论，即任务状态修改的评论
        ImageView statusIcon;
        TextView statusUserView;
        TextView statusDateView;
    }

    
    /**
     * Looks up the list inside an inflated quoted-comment block.
     */
    private static class ReferenceHolder {
        CommentReferenceRecyclerView recyclerView;
        ReferenceHolder(View view) {
            recyclerView = (CommentReferenceRecyclerView) view.findViewById(R.id.rv_comment_ref);
        }
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        mCommentClickListener = listener;
    }

    /**
     * Receives the quoted comment whenever any part of its block is tapped.
     */
    public interface OnCommentClickListener {
        void onCommentClick(Comment comment);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final int itemViewType = getItemViewType(position);
        // New rows are built per type and tagged with their holder. Recycled rows are taken to
        // match the type because getItemViewType and getViewTypeCount make ListView hand back only
        // same-type views.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (itemViewType == TYPE_COMMETN) {
                // 评论数据
                convertView = layoutInflater.inflate(R.layout.comment_item, parent, false);
                // 头像，评论者姓名，时间，评论内容，参照评论区域，@
                viewHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
                viewHolder.unreadTip = (ImageView) convertView.findViewById(R.id.unread_tip);
                viewHolder.usernameView = (TextView) convertView.findViewById(R.id.username);
                viewHolder.createTimeView = (TextView) convertView.findViewById(R.id.creatTime);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.comment_content);
                viewHolder.attachmentLayout = (FrameLayout) convertView.findViewById(R.id.attachment_list);
                viewHolder.attachmentContainer = new AttachmentContainer(mContext, false);
                viewHolder.attachmentLayout.addView(viewHolder.attachmentContainer.getLayout());
                viewHolder.referenceStub = (ViewStub) convertView.findViewById(R.id.vs_reference);
                viewHolder.atLayout = convertView.findViewById(R.id.at_layout);
                viewHolder.atUsersView = (TextView) convertView.findViewById(R.id.at_users);
            } else if (itemViewType == TYPE_LIKE) {
                // 点赞数据
                convertView = layoutInflater.inflate(R.layout.like_list_item, parent, false);
            } else if (itemViewType == TYPE_SYSTEM_COMMENT) {
                convertView = layoutInflater.inflate(R.layout.task_comment_change_status, parent, false);
                viewHolder.statusIcon = (ImageView) convertView.findViewById(R.id.task_status_change_img);
                viewHolder.statusUserView = (TextView) convertView.findViewById(R.id.task_status_change_user_tv);
                viewHolder.statusDateView = (TextView) convertView.findViewById(R.id.task_status_change_date_tv);
            }
            // Like rows keep an empty holder, and nothing is bound to them below, so they show the
            // layout as inflated.
            if (null != convertView)
                convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (itemViewType == TYPE_COMMETN) {
            // Indexing chatList by position matches mDataList because setChatList copied the same
            // elements in the same order.
            final Comment item = chatList.get(position);
            // An unread value of "0" hides the tip; any other value shows it.
            viewHolder.unreadTip.setVisibility(item.unread.equals("0") ? View.GONE : View.VISIBLE);
            if (item.createdByIdInfo != null) {                             // 头像，创建人
                viewHolder.avatarView.setImageURI(ImageUtil.getImageUrl(item.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
                viewHolder.usernameView.setText(item.createdByIdInfo.fullname);
            } else {
                // With no creator info the row shows a fixed placeholder name and an empty image
                // URI.
                viewHolder.usernameView.setText("佚名");
                viewHolder.avatarView.setImageURI("");
            }

            viewHolder.createTimeView.setText(DateUtils.formatSmartDateTime(item.createdAt));    //创建时间

            // The content line is hidden only when there is neither a reply target nor text; a
            // reply with no text still shows its prefix.
            if ((item.replyToIdInfo == null) && (item.content == null || TextUtils.isEmpty(item.content))) {
                viewHolder.contentView.setVisibility(View.GONE);
            } else {                                            //评论内容
                viewHolder.contentView.setVisibility(View.VISIBLE);
                if (item.replyToIdInfo != null) {
                    String content = (item.content == null) ? "" : item.content;
                    String target = item.replyToIdInfo.fullname;
                    String allContent = "回复" + target + ": " + content;

                    // from = 2 skips the two-character reply prefix, so the colored range covers
                    // just the target name. For target "AB" and content "ok" the text is "回复AB:
                    // ok", and the range 2 to 4 colors "AB".
                    int from = 2;
                    int to = target.length() + from;
                    SpannableStringBuilder ssb = StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), allContent, from, to);
                    // Mention highlighting is then applied on top of the colored reply text.
                    ContactSpanHelper.setHighlightedSpannable(mContext, viewHolder.contentView, mContext.getResources().getColor(R.color.replay_to_color),
                            ssb, item.atUserInfo, item.atGroupInfo);
                } else {
                    ContactSpanHelper.setHighlightedText(mContext, viewHolder.contentView, mContext.getResources().getColor(R.color.replay_to_color), item.content,
                            item.atUserInfo, item.atGroupInfo);
                }
            }

            // 引用的评论
            if (!TextUtils.isEmpty(item.commentToId)) {
                Comment referenceComment = CommentMapUtils.findComment(mCommentMataMap, item.commentToId);
                // The stub is inflated only for the first quoted comment this row shows; later
                // binds reuse the cached view.
                if (viewHolder.referenceView == null)
                    viewHolder.referenceView = viewHolder.referenceStub.inflate();
                // If the quoted id is not in the map, the block is hidden rather than left showing
                // stale data.
                if (referenceComment == null) {
                    viewHolder.referenceView.setVisibility(View.GONE);
                } else {
                    setCommentReferenceView(viewHolder.referenceView, referenceComment);
                    viewHolder.referenceView.setVisibility(View.VISIBLE);
                }
            } else if (viewHolder.referenceView != null) {
                // Rows without a quote hide any block left over from a recycled row.
                viewHolder.referenceView.setVisibility(View.GONE);
            }
            // The listener is set again on each bind, so it always opens the contact of this row's
            // creator.
            viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, UserMetaUtils.getUserId(item.createdByIdInfo));
                }
            });
            // Both setters run on every bind, so a recycled row never keeps the previous comment's
            // attachments.
            viewHolder.attachmentContainer.setPendingFiles(item.newAttachments);
            viewHolder.attachmentContainer.setImagePaths(item.attachments);

            if (item.validAtInfo != null && item.validAtInfo.size() > 0) {
                viewHolder.atLayout.setVisibility(View.VISIBLE);
                String atPrefix = null;
                if (!TextUtils.isEmpty(item.objectType)) {
                    // Object types 101, 103, 106 and 107 take the copy_to label, and types 104 and
                    // 105 take the scope_object label. Any other type, or an empty objectType,
                    // leaves atPrefix null and hides the @ row.
                    switch (StringUtils.toInt(item.objectType)) {
                        case 101:
                        case 103:
                        case 106:
                        case 107:
                            // The text "%1$s" is passed in as the first format argument, so that
                            // slot still reads %1$s after formatting and only the second slot
                            // receives the label.
                            atPrefix = String.format(mContext.getString(R.string.atuser_prefix), "%1$s", mContext.getString(R.string.copy_to));
                            break;
                        case 104:
                        case 105:
                            atPrefix = String.format(mContext.getString(R.string.atuser_prefix), "%1$s", mContext.getString(R.string.scope_object));
                            break;
                    }
                }
                if (atPrefix != null) {
                    SpannableStringBuilder originText = ContactSpanHelper.buildUserMetaSpans(mContext.getResources().getColor(R.color.color_white), atPrefix, item.validAtInfo);
                    viewHolder.atUsersView.setText(originText);
                } else {
                    viewHolder.atLayout.setVisibility(View.GONE);
                }
            } else {
                viewHolder.atLayout.setVisibility(View.GONE);
            }
        } else if(itemViewType == TYPE_SYSTEM_COMMENT){

            final Comment item = chatList.get(position);
            String status = item.systemCommentType;        // 0 重新开始，1 开始任务状态更改，2 完成
            // An empty status sets no icon, and an unmatched code leaves the icon unchanged.
            if (!TextUtils.isEmpty(status))
                switch (status) {
                    case TASK_STATUS_RESTART:
                        viewHolder.statusIcon.setImageResource(R.drawable.task_status_restart_log_icon);
                        break;
                    case TASK_STATUS_CHANGE_COMMENT:
                        viewHolder.statusIcon.setImageResource(R.drawable.task_status_change_log_icon);
                        break;
                    case TASK_STATUS_COMPLETE:
                        viewHolder.statusIcon.setImageResource(R.drawable.task_status_complete_log_icon);
                        break;
                }

            viewHolder.statusDateView.setText(DateUtils.formatSmartDateTime(item.createdAt));

            // Without parsed additions the text is shown plain; otherwise only the first addition
            // is used.
            if (null == item.parsingObj() || item.parsingObj().size() <= 0) {
                viewHolder.statusUserView.setText(item.content);
            } else {
                final AdditionModel additionModel = item.parsingObj().get(0);
                String content = item.content;
                int from = additionModel.from;
                int to = additionModel.from + additionModel.len;
                // The range runs from "from" up to, but not including, from + len, and it must lie
                // within content. For example, from 3 and len 4 on a 10-character text give 3 to
                // 7, which is highlighted. From 8 and len 4 give 12, so that text is shown plain.
                if (from < 0 || from > item.content.length() || to < 0 || to > item.content.length()) {
                    viewHolder.statusUserView.setText(item.content);
                } else {
                    // Types 51 and 52 turn the range into an underlined link that previews the
                    // file at additionModel.link; any other type only colors the range gray.
                    if (additionModel.type == 52 || additionModel.type == 51) {
                        SpannableStringBuilder ssb = StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), content, from, to);
                        ssb.setSpan(new UnderlineSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(mContext.getResources().getColor(R.color.replay_to_color));
                                ds.setUnderlineText(true);
                            }
                            // 设置文字的点击事件
                            @Override
                            public void onClick(View widget) {
                                FilePreviewHelper.preview(mContext, FileListBuilder.create().addFile(additionModel.link));
                            }
                        }, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 点击时不显示高亮背景
                        viewHolder.statusUserView.setHighlightColor(Color.TRANSPARENT);
                        // LinkMovementMethod is what delivers taps to the ClickableSpan; without
                        // it onClick never runs.
                        viewHolder.statusUserView.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.statusUserView.setText(ssb);
                    } else {
                        SpannableStringBuilder ssb = StringUtils.colorRange(mContext.getResources().getColor(R.color.task_home_txt_color_gray), content, from, to);
                        viewHolder.statusUserView.setText(ssb);
                    }
                }
            }
        }
        return convertView;
    }

    private void setCommentReferenceView(View view, final Comment referenceComment) {
        // A fresh holder, adapter and layout manager are built on every bind, so the block always
        // reflects the current referenceComment.
        ReferenceHolder holder = new ReferenceHolder(view);
        CommentReferenceAdapter adapter = new CommentReferenceAdapter(mContext, referenceComment);
        // An item tap reports the quoted comment as a whole, not the tapped item, and is logged
        // even when no listener is set.
        adapter.setOnCommentClickListener(new CommentReferenceAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(View view, Comment comment) {
                if (mCommentClickListener != null) {
                    mCommentClickListener.onCommentClick(referenceComment);
                }
                Logger.log(TAG, "recycler view item which has no click event clicked" );
            }
        });
        // Uses 100 spans, and CommentReferenceSpanSizeLookUp decides each item's share from the
        // adapter's items.
        CommentReferenceGridLayoutManager linearLayoutManager = new CommentReferenceGridLayoutManager(mContext, 100);
        // Auto-measure lets the RecyclerView size itself to its content inside a list row.
        linearLayoutManager.setAutoMeasureEnabled(true);
        linearLayoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()));
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        holder.recyclerView.setAdapter(adapter);
        // Taps on empty list area and on the block itself report the same quoted comment, so every
        // tap on the block reaches the listener.
        holder.recyclerView.setOnTapNonItemListener(new CommentReferenceRecyclerView.OnTapNonItemListener() {
            @Override
            public void onTapNonItem() {
                if (mCommentClickListener != null)
                    mCommentClickListener.onCommentClick(referenceComment);
                Logger.log(TAG,"recycler view no item area clicked");
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentClickListener != null)
                    mCommentClickListener.onCommentClick(referenceComment);
                Logger.log(TAG,"recycler view parent clicked");
            }
        });
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Gives the same state for every position.
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {

    }
}
