/*
 * Renders project activity posts in a list, using three row layouts chosen from each post's
 * version field: user posts (version 0 and any unknown value), system change records (versions 1
 * and 2) and relation entries that point at other records (version 3). getView asks
 * getItemViewType for the row type and hands the row to one of three binder methods. Each binder
 * inflates its layout only for a fresh row, and reuses the view holder stored in the tag of a
 * recycled row. The adapter keeps its own list of posts, which setData replaces or extends. A like
 * toggle changes the post object in place and then refreshes the whole list.
 */
package com.pelvara.app.oa.projects.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.AdditionModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.app.oa.projects.ProjectNewsDetailActivity;
import com.pelvara.app.oa.projects.model.ProjectPost;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.AttachmentView.ImageGridView;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserContactDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Row types must stay in step across getViewTypeCount, getItemViewType and getView, because
 * ListView only recycles a row into another row of the same type.
 */
public class ProjectPostsAdapter extends BaseAdapter {

    /**
     * Built once in the constructor from the host activity and used by all three binders.
     */
    private final LayoutInflater mInflater;

    /**
     * Held as an Activity rather than a plain Context because the comment tap calls
     * startActivityForResult on it.
     */
    private Activity mContext;

    /**
     * Adapter-owned list: the constructor and setData copy element references into it, so later
     * changes to the caller's list are not seen. The post objects themselves are shared, and the
     * like callback mutates them.
     */
    private List<ProjectPost> mPosts = new ArrayList<>();
    /**
     * Captured once at construction. It tags new likers and finds the user's own likes on unlike,
     * while isLikedByMe queries Account on each call instead.
     */
    private String mUserID;

    /**
     * A null posts list leaves the adapter empty instead of failing.
     */
    public ProjectPostsAdapter(Activity context, List<ProjectPost> posts) {
        mContext = context;
        if (posts != null) {
            mPosts.addAll(posts);
        }
        mUserID = Account.getInstance().getUserId();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Values must cover exactly 0 to getViewTypeCount() - 1, because ListView uses them as indexes
     * into its recycle pools.
     */
    public static final int TYPE_COMMETN = 0;
    public static final int TYPE_SYSTEM_COMMENT = 1;
    public static final int TYPE_RELATION = 2;

    /**
     * With isClear true the list is replaced, and with false the new posts are appended after the
     * existing ones. A null posts list throws from addAll, after any clearing has already
     * happened.
     */
    public void setData(boolean isClear, List<ProjectPost> posts) {
        if (isClear) {
            mPosts.clear();
        }
        mPosts.addAll(posts);

        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is three.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Version 0 maps to a user post, 1 and 2 to a system record, and 3 to a relation. A null
        // post or any other version, for example 5, falls through to the user-post layout.
        ProjectPost post = mPosts.get(position);
        if (post != null) {
            if (post.version == 0) {
                return TYPE_COMMETN;
            } else if (post.version == 1 || post.version == 2) {
                return TYPE_SYSTEM_COMMENT;
            } else if (post.version == 3) {
                return TYPE_RELATION;
            }
        }
        return TYPE_COMMETN;
    }

    @Override
    public int getCount() {
        return mPosts.size();
    }

    @Override
    public Object getItem(int position) {
        return mPosts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The default branch cannot be reached, because getItemViewType only yields the three
        // handled constants.
        int viewType = getItemViewType(position);
        View item;
        switch (viewType) {
            case TYPE_COMMETN:
                item = setPostInfo(position, convertView, parent);
                break;
            case TYPE_SYSTEM_COMMENT:
                item = setSystemComment(position, convertView, parent);
                break;
            case TYPE_RELATION:
                item = setRelationItem(position, convertView, parent);
                break;
            default:
                item = convertView;
                break;
        }
        return item;
    }

    /**
     * Binds a system record row. Version 2 posts use a compact layout, and all other versions that
     * reach here use a before/after layout with the old text struck through.
     */
    private View setSystemComment(final int position, View convertView, ViewGroup parent) {
        SystemViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_project_system_post, parent, false);
            holder = SystemViewHolder.fromView(convertView);
        } else {
            holder = (SystemViewHolder) convertView.getTag();
        }
        final ProjectPost post = mPosts.get(position);
        if (null != post) {
            // Version 2 hides the right-hand date and both descriptions and shows the bottom date.
            // Version 1 does the reverse. Both dates get the same text, so switching layouts on a
            // recycled row only flips visibility.
            boolean isChange;
            if (post.version == 2) {
                isChange = true;
            } else {
                isChange = false;
            }
            holder.rightDate.setVisibility(isChange ? View.GONE : View.VISIBLE);
            holder.bottomDate.setVisibility(isChange ? View.VISIBLE : View.GONE);
            holder.newDesc.setVisibility(isChange ? View.GONE : View.VISIBLE);
            holder.oldDesc.setVisibility(isChange ? View.GONE : View.VISIBLE);
            holder.rightDate.setText(DateUtils.formatSmartDateTime(post.createdAt));
            holder.bottomDate.setText(DateUtils.formatSmartDateTime(post.createdAt));

            // Descriptions are filled only when visible, and each empty value falls back to the
            // no-data placeholder string.
            if (!isChange) {
                holder.newDesc.setText(TextUtils.isEmpty(post.content) ? mContext.getString(R.string.task_no_data) : post.content);
                if (!TextUtils.isEmpty(post.oldContent)) {
                    SpannableString ss = new SpannableString(post.oldContent);
                    // Strikes through the entire old text, from index 0 to its length.
                    ss.setSpan(new StrikethroughSpan(), 0, post.oldContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.oldDesc.setText(ss);
                } else {
                    holder.oldDesc.setText(mContext.getString(R.string.task_no_data));
                }
            }

            // Styles the title only when the first addition's range fits inside it: from and from
            // + len must both lie in [0, title.length()]. For example, with a 10-character title,
            // from 3 and len 4 gives the span 3 to 7, while from 8 and len 5 gives 13, which is
            // past the end, so the plain title is shown. Only the first addition is ever used.
            if (!(null == post.addition || post.addition.size() <= 0 || TextUtils.isEmpty(post.title)
                    || post.addition.get(0).from < 0 || post.addition.get(0).from > post.title.length()
                    || post.addition.get(0).from + post.addition.get(0).len < 0
                    || post.addition.get(0).from + post.addition.get(0).len > post.title.length())) {
                final AdditionModel addition = post.addition.get(0);
                int from = addition.from;
                int to = from + addition.len;
                // Addition types 53 and 405 only recolor the range grey. Type 59 turns it into a
                // tappable underlined link, and any other type leaves the title unstyled.
                if (addition.type == 53 || addition.type == 405) {
                    SpannableStringBuilder spannableStringBuilder = StringUtils.colorRange(mContext.getResources().getColor(R.color.color_666666), post.title, from, to);
                    holder.title.setText(spannableStringBuilder);
                } else if (addition.type == 59) { // 可点击，显示成链接
                    SpannableStringBuilder spannableStringBuilder = StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), post.title, from, to);
                    spannableStringBuilder.setSpan(new UnderlineSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A ClickableSpan would otherwise draw with the link color from the theme, so
                    // updateDrawState forces the reply color and the underline to match the
                    // colorRange styling.
                    spannableStringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(mContext.getResources().getColor(R.color.replay_to_color));
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View widget) {
                            // Taps do nothing when the addition carries no link target.
                            if (addition.link != null) {
                                ProjectRouter.openTaskDetail(mContext, addition.link.id);
                            }
                        }
                    }, from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The transparent highlight suppresses the colored press background.
                    // LinkMovementMethod is what routes touches to the ClickableSpan, and without
                    // it the span is never clicked.
                    holder.title.setHighlightColor(Color.TRANSPARENT);
                    holder.title.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.title.setText(spannableStringBuilder);
                } else {
                    holder.title.setText(post.title);
                }
            } else {
                holder.title.setText(post.title);
            }
        }

        return convertView;
    }

    /**
     * Binds a user post row: author, time, text or an upload hint, images, like and reply
     * counters, and click targets for the row and its controls.
     */
    private View setPostInfo(final int position, View convertView, ViewGroup parent) {
        PostViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_project_post, parent, false);
            holder = PostViewHolder.fromView(convertView);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }
        // 保存位置，方便回调的时候获取位置
        holder.position = position;
        final ProjectPost post = mPosts.get(position);

        if (null != post) {
            // The time is set only for a non-empty createdAt.
            if (!TextUtils.isEmpty(post.createdAt)) {
                holder.createdTime.setText(DateUtils.formatSmartDateTime(post.createdAt));
            }

            // Tapping the avatar opens the contact detail for the post's creator.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, post.createdById);
                }
            });
            // Name and avatar come from the contact looked up by creator id, not from the post
            // itself.
            Contact contact = Contact.fromId(post.createdById);
            holder.userName.setText(contact.getFullName());
            if (!TextUtils.isEmpty(contact.getAvatar())) {
                // Requests the small image variant of the contact's avatar.
                holder.avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                holder.avatar.setImageURI("");
            }
            // Attachments live in the newAttachments list, while images live in the attachments
            // array; see hasAttachments and hasImages. Three attachments, for example, show the
            // text "3个附件".
            if (hasAttachments(post)) {
                holder.attachmentCountText.setVisibility(View.VISIBLE);
                holder.attachmentCountText.setText(post.newAttachments.size() + "个附件");
            } else {
                holder.attachmentCountText.setVisibility(View.GONE);
            }
            // An empty text swaps the content view for a hint that names what was uploaded.
            if (TextUtils.isEmpty(post.content)) {
                holder.content.setVisibility(View.GONE);
                holder.attachmentHint.setVisibility(View.VISIBLE);
                // With no text and neither images nor attachments, the hint is shown with empty
                // text.
                if (hasAttachments(post) && hasImages(post)) {
                    holder.attachmentHint.setText("上传了图片和附件");
                } else if (hasAttachments(post)) {
                    holder.attachmentHint.setText("上传了附件");
                } else if (hasImages(post)) {
                    holder.attachmentHint.setText("上传了图片");
                } else {
                    holder.attachmentHint.setText("");
                }
            } else {
                holder.content.setText(post.content);
                holder.content.setVisibility(View.VISIBLE);
                holder.attachmentHint.setVisibility(View.GONE);
            }
            if (hasImages(post)) {
                // Exactly one image uses the single-image view, and a tap previews a one-item list
                // at index 0. Two or more images use the grid instead.
                if (post.attachments.length == 1) {
                    holder.singleImage.setVisibility(View.VISIBLE);
                    holder.contentImageGrid.setVisibility(View.GONE);

                    holder.singleImage.setImageURI(ImageUtil.getImageUrl(post.attachments[0], ImageUtil.ImageType.IAMGAE_SMALL));
                    final String firstImage = post.attachments[0];
                    holder.singleImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<String> imageUrls = new ArrayList<String>();
                            imageUrls.add(firstImage);
                            ScanImagesActivity.ActionForPreview(mContext, imageUrls, 0);
                        }
                    });
                } else {
                    holder.singleImage.setVisibility(View.GONE);
                    holder.contentImageGrid.setVisibility(View.VISIBLE);
                    if (post.attachments != null && post.attachments.length > 0) {
                        holder.contentImageGrid.setImageUrls(Arrays.asList(post.attachments));
                    }
                    // Grid taps preview the grid's own URL list starting at the tapped index.
                    holder.contentImageGrid.setOnImageClickListener(new ImageGridView.ImageItemListener() {

                        @Override
                        public void onImageClick(View view, List<String> urls, int position) {
                            ScanImagesActivity.ActionForPreview(mContext, urls, position);
                        }
                    });
                }
            } else {
                holder.singleImage.setVisibility(View.GONE);
                holder.contentImageGrid.setVisibility(View.GONE);
            }

            // The icon state is recomputed from likeList on every bind, so it follows the
            // mutations made by the like callback.
            if (isLikedByMe(post.likeList)) {
                holder.praiseIcon.setImageResource(R.drawable.project_praised_icon);
            } else {
                holder.praiseIcon.setImageResource(R.drawable.project_praise_icon);
            }

            // A zero count shows the label "赞" instead of the number.
            int praiseCount = post.likeCount;
            if (praiseCount != 0) {
                holder.praiseCount.setText(String.valueOf(praiseCount));
            } else {
                holder.praiseCount.setText("赞");
            }

            holder.praiseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current liked state, so LikeUtils decides whether to like or
                    // unlike. The callback then patches the local post instead of reloading it.
                    LikeUtils.setLiked(mContext, isLikedByMe(post.likeList), post.id, Integer.toString(602), new LikeUtils.LikeListener() {
                        @Override
                        public void onLikeChanged(String likeID, boolean isLiked) {
                            if (isLiked) {
                                Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                                // On like, the count goes up by one and a Liker carrying the
                                // user's id is appended, creating the list first if it is null.
                                post.likeCount += 1;
                                BasicDetailModel.Liker liker;
                                liker = new BasicDetailModel.Liker();
                                liker.createdById = mUserID;
                                if (post.likeList == null) {
                                    post.likeList = new ArrayList<BasicDetailModel.Liker>();
                                }
                                post.likeList.add(liker);

                            } else {
                                Toast.makeText(mContext, R.string.unliked, Toast.LENGTH_SHORT).show();
                                // On unlike, the count goes down by one but never below zero: a
                                // count of 0 stays 0.
                                if (post.likeCount != 0) {
                                    post.likeCount -= 1;
                                } else {
                                    post.likeCount = 0;
                                }

                                int size = (post.likeList == null) ? 0 : post.likeList.size();
                                if (size > 0) {
                                    // Walks backwards so that removing index i does not shift
                                    // entries still to be visited. Every entry with the user's id
                                    // is removed, not just the first.
                                    for (int i = size - 1; i >= 0; i--) {
                                        String temp = post.likeList.get(i).createdById;
                                        if (mUserID.equals(temp)) {
                                            post.likeList.remove(i);
                                        }
                                    }
                                }
                            }
                            // Rebinding every visible row redraws this row's icon and counter from
                            // the mutated post.
                            ProjectPostsAdapter.this.notifyDataSetChanged();
                        }
                    });
                }
            });

            int commentCount = post.commentCount;
            if (commentCount != 0) {
                holder.commentCount.setText(String.valueOf(commentCount));
            } else {
                holder.commentCount.setText("回复");
            }
            // The click reads holder.position at tap time. A recycled holder has been rebound to a
            // new position by then, so the value sent is the row's latest position, not the one
            // captured here.
            PostViewHolder postHolder = holder;
            holder.commentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no replies, this opens the comment editor for a result with request
                    // code 1000, passing the post id, the value 602 and the holder's position.
                    // With replies, it opens the post detail page instead.
                    if (post.commentCount == 0) {
                        mContext.startActivityForResult(CommentActivity.getIntent(mContext, post.id, 602, postHolder.position), 1000);
                    } else {
                        ProjectNewsDetailActivity.ActionIntentFormProject(mContext, post.id, true);
                    }
                }
            });

            // Tapping anywhere else on the row opens the post detail page.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectNewsDetailActivity.ActionIntentFormProject(mContext, post.id, true);
                }
            });
        }

        return convertView;
    }

    /**
     * Binds a relation row that shows a link to another record, with a colored tag, a description
     * and type-specific content.
     */
    private View setRelationItem(final int position, View convertView, ViewGroup parent) {
        RelationViewHolder holder;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_project_relation, parent, false);
            holder = RelationViewHolder.fromView(convertView);
        } else {
            holder = (RelationViewHolder) convertView.getTag();
        }
        final ProjectPost post = mPosts.get(position);

        if (null != post) {
            if (!TextUtils.isEmpty(post.createdAt)) {
                holder.createdTime.setText(DateUtils.formatSmartDateTime(post.createdAt));
            }

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, post.createdById);
                }
            });
            Contact contact = Contact.fromId(post.createdById);
            holder.userName.setText(contact.getFullName());
            if (!TextUtils.isEmpty(contact.getAvatar())) {
                holder.avatar.setImageURI(ImageUtil.getImageUrl(contact.getAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            } else {
                holder.avatar.setImageURI("");
            }

            // The post title goes into the content view, and the title view gets a description
            // built from relatedType and type.
            holder.content.setText(post.title);
            holder.title.setText(getDesByType(post.relatedType, post.type));
            // The tag text is set only when the type has a name. For unknown types the recycled
            // tag keeps its previous text.
            if (!TextUtils.isEmpty(getTypeNameByType(post.relatedType))) {
                holder.relationTag.setText(getTypeNameByType(post.relatedType));
            }

            // The tag's background is recolored only when it is a GradientDrawable. Other
            // backgrounds keep their color.
            Drawable drawable = holder.relationTag.getBackground();
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(mContext.getResources().getColor(getBgColorByType(post.relatedType, post.type)));
            }

            // The content view is hidden when content is empty. Its text is set either way, and
            // the branches below may replace it.
            holder.relationContent.setVisibility(TextUtils.isEmpty(post.content) ? View.GONE : View.VISIBLE);
            holder.relationContent.setText(post.content);
            // Compound drawables need bounds before setCompoundDrawables. Here the bounds come
            // from the icon's minimum size, with 5dp of padding beside the text.
            if (post.relatedType == 2) {
                // 外勤的时候需要设置图标
                Drawable icon = mContext.getResources().getDrawable(R.drawable.project_relation_outdoor_icon);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                holder.relationContent.setCompoundDrawables(icon, null, null, null);
                holder.relationContent.setCompoundDrawablePadding(AndroidUtils.dipToPx(5.0F));
            } else if (post.relatedType == 3) {
                // Clears any icon left on a recycled row, as the final else branch does.
                holder.relationContent.setCompoundDrawables(null, null, null, null);
                if (!TextUtils.isEmpty(post.content)) {
                    // Content is read as two times separated by '#'. For "A#B", A is shown as the
                    // start and B as the end, each as short date, weekday and default format. With
                    // no '#', the raw content set above stays. Any parts after the second one are
                    // ignored.
                    String[] times = post.content.split("#");
                    StringBuilder sb = new StringBuilder();
                    if (times.length > 1) {
                        sb.append("开始时间: ");
                        sb.append(DateUtils.formatDateShort(times[0]))
                                .append(" ")
                                .append(DateUtils.getWeekdayName(times[0]))
                                .append(" ")
                                .append(DateUtils.formatDefault(times[0]));
                        sb.append("\n");

                        sb.append("结束时间: ");
                        sb.append(DateUtils.formatDateShort(times[1]))
                                .append(" ")
                                .append(DateUtils.getWeekdayName(times[1]))
                                .append(" ")
                                .append(DateUtils.formatDefault(times[1]));
                        holder.relationContent.setText(sb.toString());
                    }
                }
            } else {
                holder.relationContent.setCompoundDrawables(null, null, null, null);
            }
            // Tapping the row routes by relatedType to the linked record.
            convertView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onClickRelated(post.relatedType, post.objectId, post.type);
                }
            });
        }
        return convertView;
    }

    /**
     * Maps relatedType 1 to 6 onto a router call. Only approvals, type 4, also receive the type
     * string. Unknown values do nothing.
     */
    private void onClickRelated(int relatedType, String relatedId, String type) {
        switch (relatedType) {
            case 1:
                // 汇报
                ProjectRouter.openReportDetail(mContext, relatedId);
                break;
            case 2:
                // 外勤
                ProjectRouter.openOutdoorDetail(mContext, relatedId);
                break;
            case 3:
                // 日程
                ProjectRouter.openScheduleDetail(mContext, relatedId);
                break;
            case 4:
                // 审批
                ProjectRouter.openApprovalDetail(mContext, relatedId, type);
                break;
            case 5:
                ProjectRouter.openCustomerDetail(mContext, relatedId);
                break;
            case 6:
                ProjectRouter.openContractDetail(mContext, relatedId);
                break;
            default:
                break;
        }

    }

    /**
     * Returns a color resource id, not a color. Type 1 and unknown types keep the report color.
     * For type 6, a type of "1" selects one color and every other value selects the other.
     */
    private int getBgColorByType(int relatedType, String type) {
        int color = R.color.project_relation_report_tag;
        switch (relatedType) {
            case 2: // 外勤
                color = R.color.project_relation_field_tag;
                break;
            case 3: // 日程
                color = R.color.project_relation_schedule_tag;
                break;
            case 4: // 审批
                color = R.color.project_relation_approval_tag;
                break;
            case 5: // 客户
                color = R.color.project_relation_custom_tag;
                break;
            case 6: // 合同
                color = TextUtils.equals(type, "1") ? R.color.color_2cb694 : R.color.color_e18b4f;
                break;
            default:
                break;
        }

        return color;
    }

    /**
     * Returns an empty string for unknown types. For type 6, the contract string is formatted with
     * the payment title when type is "1", and with the receive title otherwise.
     */
    private String getDesByType(int relatedType, String type) {
        String des = "";
        switch (relatedType) {
            case 1: // 汇报
                des = mContext.getString(R.string.project_relation_report);
                break;
            case 2: // 外勤
                des = mContext.getString(R.string.project_relation_field);
                break;
            case 3: // 日程
                des = mContext.getString(R.string.project_relation_schedule);
                break;
            case 4: // 审批
                des = mContext.getString(R.string.project_relation_approval);
                break;
            case 5: // 客户
                des = mContext.getString(R.string.project_relation_custom);
                break;
            case 6: // 合同
                des = mContext.getString(R.string.project_relation_contract, TextUtils.equals(type, "1") ? mContext.getString(R.string.contract_payment_title) : mContext.getString(R.string.contract_receive_title));
                break;
            default:
                break;
        }
        return des;
    }

    /**
     * Returns an empty string for unknown types, which tells the caller to leave the tag text
     * unchanged.
     */
    private String getTypeNameByType(int relatedType) {
        String content = "";
        switch (relatedType) {
            case 1: // 汇报
                content = mContext.getString(R.string.work_notice);
                break;
            case 2: // 外勤
                content = mContext.getString(R.string.work_outside);
                break;
            case 3: // 日程
                content = mContext.getString(R.string.work_schedule);
                break;
            case 4: // 审批
                content = mContext.getString(R.string.plus_approval);
                break;
            case 5: // 客户
                content = mContext.getString(R.string.project_custom);
                break;
            case 6: // 合同
                content = mContext.getString(R.string.contract_title);
                break;
            default:
                break;

        }
        return content;
    }

    /**
     * Linear scan that stops at the first liker matching the current account. A null or empty list
     * yields false.
     */
    private boolean isLikedByMe(List<BasicDetailModel.Liker> likeList) {
        int size = (likeList == null) ? 0 : likeList.size();
        boolean isLiked = false;
        for (int i = 0; i < size; i++) {
            String temp = likeList.get(i).createdById;
            if (Account.getInstance().isCurrentUserId(temp)) {
                isLiked = true;
                break;
            }
        }
        return isLiked;
    }

    /**
     * Attachments are counted from the newAttachments list. A null or empty list counts as none.
     */
    private boolean hasAttachments(ProjectPost post) {
        return (post.newAttachments != null && !post.newAttachments.isEmpty());
    }

    /**
     * Images are counted from the attachments array of URLs. A null or empty array counts as none.
     */
    private boolean hasImages(ProjectPost post) {
        return (post.attachments != null && post.attachments.length > 0);
    }

    /**
     * Caches the child views of a post row. fromView stores the holder as the row's tag, and a
     * recycled row reads it back from there.
     */
    private static class PostViewHolder {
        public SimpleDraweeView avatar;
        public TextView userName;
        public TextView createdTime;
        public TextView content;
        public TextView praiseCount;
        public ImageView praiseIcon;
        public TextView commentCount;
        public SimpleDraweeView singleImage;
        public ImageGridView contentImageGrid;
        public View praiseButton;
        /**
         * Rewritten on every bind with the position the row currently shows, and read later by the
         * reply click.
         */
        public int position;
        public TextView attachmentCountText;
        public TextView attachmentHint;

        public static PostViewHolder fromView(View convertView) {
            PostViewHolder holder = new PostViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.createdTime = (TextView) convertView.findViewById(R.id.creatTime);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.praiseCount);
            holder.praiseButton = convertView.findViewById(R.id.praise_btn);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.praise_icon);
            holder.commentCount = (TextView) convertView.findViewById(R.id.commentCount);
            holder.singleImage = (SimpleDraweeView) convertView.findViewById(R.id.single_image);
            holder.contentImageGrid = (ImageGridView) convertView.findViewById(R.id.content_image_grid);
            holder.attachmentCountText = (TextView) convertView.findViewById(R.id.main_att_desc);
            holder.attachmentHint = (TextView) convertView.findViewById(R.id.helpTitle);
            convertView.setTag(holder);
            return holder;
        }
    }

    /**
     * Caches the child views of a system record row. fromView stores the holder as the row's tag.
     */
    private static class SystemViewHolder {
        public TextView title;
        public TextView rightDate;
        public TextView bottomDate;
        public TextView oldDesc;
        public TextView newDesc;

        public static SystemViewHolder fromView(View convertView) {
            SystemViewHolder holder = new SystemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.titleStr);
            holder.rightDate = (TextView) convertView.findViewById(R.id.right_date);
            holder.bottomDate = (TextView) convertView.findViewById(R.id.bottom_date);
            holder.oldDesc = (TextView) convertView.findViewById(R.id.old_desc);
            holder.newDesc = (TextView) convertView.findViewById(R.id.new_desc);
            convertView.setTag(holder);
            return holder;
        }
    }

    /**
     * Caches the child views of a relation row. Its title field points at the same view id that
     * PostViewHolder uses for its upload hint.
     */
    private static class RelationViewHolder {
        public TextView content;
        public SimpleDraweeView avatar;
        public TextView userName;
        public TextView title;
        public TextView createdTime;
        public TextView relationTag;
        public TextView relationContent;
        public ImageView deleteMark;

        public static RelationViewHolder fromView(View convertView) {
            RelationViewHolder holder = new RelationViewHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.photoView);
            holder.deleteMark = (ImageView) convertView.findViewById(R.id.delete_mark);
            holder.userName = (TextView) convertView.findViewById(R.id.username);
            holder.title = (TextView) convertView.findViewById(R.id.helpTitle);
            holder.createdTime = (TextView) convertView.findViewById(R.id.creatTime);
            holder.relationTag = (TextView) convertView.findViewById(R.id.relation_tag);
            holder.relationContent = (TextView) convertView.findViewById(R.id.relation_content);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
            return holder;
        }
    }
}
