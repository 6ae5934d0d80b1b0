/*
 * Renders one comment inside a detail page's comment list: author avatar and name, smart-formatted
 * time, body text with reply-to and @ highlights, attachments, an optional quoted comment and an
 * @-recipient line. The constructor inflates the layout, binds the views and mounts an attachment
 * container, but nothing is drawn until setComment stores the comment and the id-to-comment map
 * and re-runs the user and content setters. The map is used only to resolve commentToId into the
 * quoted comment. That quoted comment is drawn through a lazily inflated stub holding a grid
 * RecyclerView. Taps on the quoted area report the quoted comment to the listener given to
 * setOnCommentClickListener.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.CommentMapUtils;
import com.pelvara.app.oa.comment.CommentReferenceAdapter;
import com.pelvara.app.oa.comment.CommentReferenceGridLayoutManager;
import com.pelvara.app.oa.comment.CommentReferenceRecyclerView;
import com.pelvara.app.oa.comment.CommentReferenceSpanSizeLookUp;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.design.link.LinkConsumableTextView;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import java.util.HashMap;

/**
 * 通用详情页：评论列表
 */
public class CommonCommentView extends FrameLayout{

    @BindView(R.id.root_view)
    View mRootView;
    @BindView(R.id.photoView)
    SimpleDraweeView mPhotoView;
    @BindView(R.id.unread_tip)
    ImageView mUnreadTipIV;
    @BindView(R.id.username)
    TextView mUserNameTV;
    @BindView(R.id.creatTime)
    TextView mCreateTimeTV;
    @BindView(R.id.imageview_reply)
    ImageView mReplyIV;
    @BindView(R.id.comment_content)//评论内容
    LinkConsumableTextView mCommentContentTV;
    @BindView(R.id.at_users)
    TextView mAtUsersTV;
    @BindView(R.id.attachment_list)
    FrameLayout mAttachmentFrameLayout;
    @BindView(R.id.vs_reference)
    ViewStub mViewStub;
    @BindView(R.id.at_layout)//@用户信息
    View mAtLayout;


    private Comment mComment;//评论内容
    private Context mContext;
    /**
     * Id-to-comment lookup used to resolve commentToId into the quoted comment; it stays null
     * until setComment or setCommentMataData supplies it.
     */
    private HashMap<String, Comment> mCommentMataData;
    public AttachmentContainer mAttachmentContainer;
    /**
     * Inflated from mViewStub for the first comment that quotes another and then kept, because a
     * ViewStub can be inflated only once; later comments show or hide this same view.
     */
    public View mRefereCommentView;//引用的评论内容
    private CommentClickListener mCommentClickListener;//获取到当前回复的评论内容

    public interface CommentClickListener{
        void onCommentClick(Comment comment);
    }

    public CommonCommentView(Context context) {
        this(context, null);
    }

    public CommonCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View rootLayout = LayoutInflater.from(context).inflate(R.layout.comment_item, this, true);
        ButterKnife.bind(this, rootLayout);
        // The context must be an Activity, since the container is built from a cast. When the
        // container has a layout, it goes into the attachment frame, so setContentInfoView only
        // has to feed it file lists.
        mAttachmentContainer = new AttachmentContainer((Activity) mContext, false);
        if (mAttachmentContainer.getLayout()!=null){
            mAttachmentFrameLayout.addView(mAttachmentContainer.getLayout());
        }
        // mComment is still null here, so both setters skip their work and the views stay as
        // inflated until setComment is called.
        initView();
    }

    private void initView(){
        //评论者信息
        setUserInfoView(mComment);
        //评论内容
        setContentInfoView(mComment);
    }

    private void setContentInfoView(final Comment comment) {
        if(comment != null){
            //评论创建时间
            mCreateTimeTV.setText(DateUtils.formatSmartDateTime(comment.createdAt));
            //评论内容
            if(comment.replyToIdInfo != null || (comment.content != null && !TextUtils.isEmpty(comment.content))){
                mCommentContentTV.setVisibility(View.VISIBLE);
                if(comment.replyToIdInfo != null){//处理回复某人的评论
                    SpannableStringBuilder builder = getReplyBuilder(comment.replyToIdInfo.fullname, comment.content);
                    // The reply prefix is already colored by getReplyBuilder; this call adds
                    // highlights for the comment's @ users and @ groups on top of it.
                    ContactSpanHelper.setHighlightedSpannable(mContext, mCommentContentTV, mContext.getResources().getColor(R.color.replay_to_color),
                            builder, comment.atUserInfo, comment.atGroupInfo);
                }else{
                    ContactSpanHelper.setHighlightedText(mContext, mCommentContentTV, mContext.getResources().getColor(R.color.replay_to_color),
                            comment.content, comment.atUserInfo, comment.atGroupInfo);
                }
            }else{
                mCommentContentTV.setVisibility(View.GONE);
            }
            //附件信息
            mAttachmentContainer.setPendingFiles(comment.newAttachments);
            mAttachmentContainer.setImagePaths(comment.attachments);
            //如果该评论引入了其他评论
            if(!TextUtils.isEmpty(comment.commentToId)){
                // If the quoted id is not in the map, the stub is still inflated below but then
                // hidden.
                final Comment replyComment = CommentMapUtils.findComment(mCommentMataData, comment.commentToId);
                //找到第一级引入评论时再initViewStub
                if(mRefereCommentView==null){//setComment执行时 mRefereCommentView 不一定为null
                    mRefereCommentView = mViewStub.inflate();
                }
                if(replyComment==null){
                    mRefereCommentView.setVisibility(GONE);
                }else{
                    mRefereCommentView.setVisibility(VISIBLE);
                    setCommentReferenceView(mRefereCommentView, replyComment);
                }
            }else if(mRefereCommentView!=null){//复用第一级引入评论
                mRefereCommentView.setVisibility(GONE);
            }
            //处理评论上的@用户信息
            if(comment.validAtInfo != null && comment.validAtInfo.size() > 0){
                mAtLayout.setVisibility(View.VISIBLE);
                String atInfoPrefix = null;
                if(!TextUtils.isEmpty(comment.objectType)){
                    // Cases 101, 103, 106 and 107 take the copy_to label and 104 and 105 take
                    // scope_object. Any other number, or an empty objectType, leaves the prefix
                    // null and the @ line hidden.
                    int objectType = StringUtils.toInt(comment.objectType);
                    switch (objectType){
                        case 101:
                        case 103:
                        case 106:
                        case 107:
                            // The first format argument is the literal "%1$s", so wherever the
                            // resource uses its first placeholder the output still contains "%1$s"
                            // after formatting.
                            atInfoPrefix = String.format(mContext.getString(R.string.atuser_prefix), "%1$s", mContext.getString(R.string.copy_to));
                            break;
                        case 104:
                        case 105:
                            atInfoPrefix = String.format(mContext.getString(R.string.atuser_prefix), "%1$s", mContext.getString(R.string.scope_object));
                            break;
                    }
                }
                if(atInfoPrefix != null){
                    // The spans are built from validAtInfo in white, using the prefix chosen
                    // above.
                    SpannableStringBuilder builder = ContactSpanHelper.buildUserMetaSpans(mContext.getResources().getColor(R.color.color_white), atInfoPrefix, comment.validAtInfo);
                    mAtUsersTV.setText(builder);
                }else{
                    mAtLayout.setVisibility(View.GONE);
                }
            }else{
                mAtLayout.setVisibility(View.GONE);
            }

        }
    }
    /***
     * 创建回复某人的评论
     * @param name
     * @param content
     * @return
     */
    private SpannableStringBuilder getReplyBuilder(String name, String content){
        // start is 2, the length of the "回复" prefix, so the colored range begins at the name. With
        // name "ab" and content "hi" the text is "回复ab:hi" and end becomes 4, coloring indexes 2
        // and 3, which is the name without its colon. With an empty name nothing is appended and
        // end stays 0.
        int start = 2, end = 0;
        StringBuilder contentBuilder = new StringBuilder();
        contentBuilder.append("回复");
        if(!TextUtils.isEmpty(name)){
            //人
            contentBuilder.append(name).append(":");
            end+= start + name.length();
        }
        if(!TextUtils.isEmpty(content)){
            contentBuilder.append(content);
        }
        return StringUtils.colorRange(mContext.getResources().getColor(R.color.replay_to_color), contentBuilder.toString(), start, end);
    }

    private void setUserInfoView(final Comment comment) {
        // Without an author record, the avatar, name and click handler keep whatever an earlier
        // bind left in them.
        if(comment != null && comment.createdByIdInfo != null){
            mPhotoView.setImageURI(ImageUtil.getImageUrl(comment.createdByIdInfo.avatar, ImageUtil.ImageType.IAMGAE_SMALL));
            mUserNameTV.setText(comment.createdByIdInfo.fullname);
            // The listener is replaced on each bind, so a tap opens the profile of the comment
            // bound last.
            mPhotoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(mContext, comment.createdByIdInfo.id);
                }
            });
        }
    }

    public void setComment(Comment comment, HashMap<String, Comment> metaData){
        // The map must be stored before initView, because setContentInfoView reads it to resolve
        // the quoted comment.
        mComment = comment;
        mCommentMataData = metaData;
        initView();
    }

    /**
     * Swaps the lookup map without redrawing; the next setComment overwrites it with its own
     * argument.
     */
    public void setCommentMataData(HashMap<String, Comment> mCommentMataData) {
        this.mCommentMataData = mCommentMataData;
    }

    /***
     * 设置评论引用的评论
     * @param refView
     * @param replyComment
     */
    private void setCommentReferenceView(View refView, final Comment replyComment){
        // A new holder, adapter and layout manager are built on each bind, replacing those from
        // any earlier comment shown in this view.
        CommentReferenceHolder holder = new CommentReferenceHolder(refView);
        CommentReferenceAdapter adapter = new CommentReferenceAdapter(mContext, replyComment);
        // All three click paths (an item with no handler of its own, empty RecyclerView space, and
        // the parent view) report replyComment, the quoted comment, rather than the comment this
        // view shows; the callback's own arguments are ignored.
        adapter.setOnCommentClickListener(new CommentReferenceAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(View child, Comment comment) {
                //空白位置点击事件
                if (mCommentClickListener != null){
                    mCommentClickListener.onCommentClick(replyComment);
                }
                Logger.d("comment", "recycler view item which has no click event clicked");
            }
        });
        // The grid has 100 spans, and CommentReferenceSpanSizeLookUp, built from the adapter's
        // items, decides how many spans each item takes.
        CommentReferenceGridLayoutManager layoutManager = new CommentReferenceGridLayoutManager(mContext, 100);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSpanSizeLookup(new CommentReferenceSpanSizeLookUp(adapter.getItems()));
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
        holder.recyclerView.setOnTapNonItemListener(new CommentReferenceRecyclerView.OnTapNonItemListener() {
            @Override
            public void onTapNonItem() {
                //这里也有可能点击的是非空区域
                if (mCommentClickListener != null){
                    mCommentClickListener.onCommentClick(replyComment);
                }
                Logger.d("comment", "recycler view no item area clicked");
            }
        });
        //给 recyclerview 的父view 加事件
        refView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCommentClickListener != null){
                    mCommentClickListener.onCommentClick(replyComment);
                }
                Logger.d("comment", "recycler view parent clicked");
            }
        });
    }

    /**
     * Looks up rv_comment_ref inside the inflated stub layout; the cast requires that view to be a
     * CommentReferenceRecyclerView.
     */
    private static class CommentReferenceHolder{
        CommentReferenceRecyclerView recyclerView;

        CommentReferenceHolder(View view){
            this.recyclerView = (CommentReferenceRecyclerView) view.findViewById(R.id.rv_comment_ref);
        }
    }

    /***
     * 获取到当前回复的评论内容
     */
    public void setOnCommentClickListener(CommentClickListener listener){
        // The listener is held in a field and read at click time, so it can be set before or after
        // setComment.
        this.mCommentClickListener = listener;
    }
}
