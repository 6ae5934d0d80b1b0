/*
 * Shows one shared post with its comments, likes, attachments, votes and labels, on top of a
 * detail-screen base class. onCreate picks the post id from the launching intent and sets base
 * fields before the base class runs, and createContentView builds the header that refreshViews
 * later fills. loadDetail fetches the post from "posts/<id>" and loadFromCache parses a saved JSON
 * copy; both end in refreshViews, which binds the model to the header and also patches the comment
 * and like counts of the matching entry in the cached share list. A scroll listener and a delayed
 * check show an attachment count while the attachment list is off screen.
 */
package com.pelvara.app.oa.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.model.VoteModel;
import com.pelvara.app.oa.comment.ReferenceInfo;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.elements.LabelView;
import com.pelvara.app.oa.core.elements.models.LabelModel;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.app.oa.share.event.OnRefreshEvent;
import com.pelvara.app.oa.share.model.ShareListItem;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Deep-link route for this screen; onCreate takes the id from the "id" extra only when the boolean
 * "is_deep_link_flag" extra is true.
 */
@DeepLink("qywzk://share/detail")
public class ShareDetailActivity extends DetailActivity {

    private SimpleDraweeView avatarView;
    private TextView createNameView, accepterView, createTimeView, contentView;
    private LinearLayout attachmentContainer;
    private VoteView voteView;

    /**
     * Last loaded post, from the server or from cache; it stays null until one of them succeeds,
     * and refreshViews does nothing while it is null.
     */
    private BasicDetailModel detailModel;
    private LabelView labelView;

    /**
     * In-app launch: the id goes under "postId", the key onCreate reads when the deep-link flag is
     * absent or false.
     */
    public static void ActionIntent(Context context, String id) {
        Intent intent = new Intent(context, ShareDetailActivity.class);
        intent.putExtra("postId", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A deep-link launch carries the id under "id", an in-app launch under "postId"; objectId
        // must be set before super.onCreate, which may use it to load.
        Intent intent = getIntent();
        boolean flag = intent.getBooleanExtra("is_deep_link_flag", false);
        if (flag) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("postId");
        }
        // True only when the "from" extra equals "collection"; refreshViews uses it to decide the
        // menu flags.
        collected = "collection".equals(intent.getStringExtra("from"));
        title = getResources().getString(R.string.work_share);
        super.onCreate(savedInstanceState);
        StatisticFacade.trackEvent("");
        setTitle(R.string.post_detail);
        // Content stays hidden until refreshViews shows a loaded post, so a failed load leaves
        // only the loading view.
        listHeaderView.setVisibility(View.INVISIBLE);
        // The string form of the same 105 that getBizType returns and onCommentBarClick sends; it
        // keys the detail cache, the deletion handling and the label event.
        objectType = String.valueOf(105);
        bottomLayoutView.setText(getResources().getString(R.string.input_comment));
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list settles, a pending scroll to the attachments is retried while
                // scrollOffset is negative; once scrollOffset is zero or more the flag is cleared,
                // so later idle states do nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollToAttachments && scrollOffset < 0) {
                        scrollToAttachments();
                    } else {
                        if (scrollOffset >= 0) {
                            scrollToAttachments = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Every scroll recomputes the attachment count badge from the current on-screen Y
                // of the attachment file list.
                setAttachCountViewVisible(computeAttachVisibility(getViewYLocationOnScreen(attachmentContainer2.getFileListView())));
            }
        });
        // The same check run once after one second covers the initial layout, when no scroll
        // callback may have fired yet.
        AppHelper.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                setAttachCountViewVisible(computeAttachVisibility(getViewYLocationOnScreen(attachmentContainer2.getFileListView())));
            }
        },1000);
    }

    @Override
    protected int getBizType() {
        return 105;
    }

    @Override
    protected View createContentView() {
        // Inflated with headerContainer but not attached, so the base class decides where the header
        // goes.
        View headerView = LayoutInflater.from(this).inflate(R.layout.post_detail_header, headerContainer, false);
        createNameView = (TextView) headerView.findViewById(R.id.textview_create_name);
        accepterView = (TextView) headerView.findViewById(R.id.textview_accepter);
        createTimeView = (TextView) headerView.findViewById(R.id.textview_createtime);
        contentView = (TextView) headerView.findViewById(R.id.textview_work_content);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.contributor_avatar);
        // attachmentContainer2 must exist before the first scroll callback or the delayed check, both of
        // which read its file list view.
        attachmentContainer2 = new AttachmentContainer(this, false);
        attachmentContainer = (LinearLayout) headerView.findViewById(R.id.attachment_container);
        // The AttachmentContainer's own layout is nested inside the header's attachment
        // LinearLayout; refreshViews later appends the vote view to the same LinearLayout.
        attachmentContainer.addView(attachmentContainer2.getLayout());
        labelView = (LabelView) headerView.findViewById(R.id.label_view);
        return headerView;
    }

    @Override
    protected void loadDetail() {
        PelvaraRestClient.getWithResultCallback(this, "posts/" + objectId, null, new ResponseCallback<WbgResponse<BasicDetailModel>>() {
            @Override
            public void onError(String errorCode, String msg) {
                Toast.makeText(ShareDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                // Codes 40002, 60021 and 40017 close the screen after the toast, 40012 goes to
                // handleDeleted with the object type, and any other code only shows the message.
                if ("40002".equals(errorCode) || "60021".equals(errorCode) || "40017".equals(errorCode)) {
                    finish();
                }
                if ("40012".equals(errorCode)) {
                    handleDeleted(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<BasicDetailModel> response) {
                // The comment bar and its divider become visible only on a server success, not on
                // a cache load.
                bottomLayoutView.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                detailModel = response.data;
                refreshViews();
                // The fresh model is cached under objectId and objectType so parseDetail can show
                // it on the next open.
                cacheDetail(objectId, objectType, detailModel);
            }
        });
    }

    @Override
    protected void loadFromCache(String json) {
        try {
            // A null or empty cache string is ignored, and a parse failure is only printed, so in
            // both cases the views keep their current state.
            if (!TextUtils.isEmpty(json)) {
                detailModel = JsonUtils.fromJson(json, BasicDetailModel.class);
                refreshViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds detailModel to the header, like and label widgets, then syncs the share list cache. It
     * runs for both cache and server loads, so it can run twice on the same views; this is why the
     * vote view is reused and cleared instead of added again.
     */
    private void refreshViews() {
        if (detailModel != null) {
            likers = detailModel.likeList;
            creatorId = detailModel.createdById;
            // A post opened from the collection gets menu flags 2 only when the current user
            // created it; a post opened any other way always gets them.
            if (collected && Account.getInstance().isCurrentUserId(creatorId)) {
                setMenuFlags(2);
            } else if (!collected) {
                setMenuFlags(2);
            }
            createNameView.setText(detailModel.getCreatedByName("佚名"));
            avatarView.setImageURI(ImageUtil.getImageUrl(detailModel.getCreatedByAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            createTimeView.setText(DateUtils.formatSmartDateTime(detailModel.createdAt));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar opens the creator's contact page only when createdByIdInfo is
                    // present; otherwise a toast reports that the server data is wrong.
                    if (detailModel.createdByIdInfo != null) {
                        UserContactDetailActivity.runActivity(ShareDetailActivity.this, detailModel.getCreatedById());
                    } else {
                        AppHelper.showToast("服务器数据不正确~");
                    }
                }
            });
            // Recipients are the scope and @-scope user lists merged, then joined into one string
            // of full names.
            String acceptUserNames = UserMetaUtils.joinFullNames(mergeUserMeta(detailModel.scopeInfo, detailModel.atScopeInfo));
            accepterView.setText(acceptUserNames);
            // Visibility is only ever set to VISIBLE here; with empty content the view keeps
            // whatever visibility it already had.
            if (!TextUtils.isEmpty(detailModel.content)) {
                contentView.setVisibility(View.VISIBLE);
                ContactSpanHelper.setHighlightedText(this, contentView, getResources().getColor(R.color.replay_to_color),
                        detailModel.content, detailModel.atUserInfo, detailModel.atGroupInfo);
            }
            // The old attachment array and newAttachments are handled independently, so a post can
            // show both.
            if (detailModel.attachments.length > 0) {
                setAttachmentUrls(detailModel.attachments);
            }
            if (detailModel.newAttachments != null) {
                showAttachments(detailModel.newAttachments);
            }
            // The like row appears only when likeCount is a non-empty string; its text is the
            // text_like_count format filled with that count.
            if (!TextUtils.isEmpty(detailModel.likeCount)) {
                likeLayout.setVisibility(View.VISIBLE);
                parentObjectType = detailModel.likeCount;
                likeContentView.setText(String.format(getResources().getString(R.string.text_like_count), detailModel.likeCount));
                bindLikerList(this, likeContentView, detailModel.likeList);
            }
            if (isLikedByCurrentUser()) {
                likeButton.setImageResource(R.drawable.work_liked_bg);
            } else {
                likeButton.setImageResource(R.drawable.work_unlike_bg);
            }

            if (detailModel.elementsObject != null) {
                List<VoteModel> voteModels = detailModel.elementsObject.getVotes();
                if (voteModels != null) {
                    // The VoteView is created once and appended to the attachment container; a
                    // later refresh clears its votes and adds the new ones, so a cache load
                    // followed by a server load does not stack a second vote view.
                    if (voteView == null) {
                        voteView = new VoteView();
                        voteView.setEditable(false);
                        attachmentContainer.addView(voteView.createView(attachmentContainer));
                    } else {
                        voteView.clearVotes();
                    }
                    voteView.addVotes(voteModels);
                }
            }

            // The creator gets an editable label view that saves to "posts/<id>"; anyone else sees
            // a read-only view only when the post has at least one tag, and otherwise the view
            // keeps its layout state.
            if (Account.getInstance().isCurrentUserId(detailModel.createdById)) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setEditable(true);
                labelView.setUpdatePath("posts/" + detailModel.id);
                findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
                labelView.setOnDataChangeListener(new LabelView.OnDataChangeListener() {
                    @Override
                    public void onDataChanged(List<LabelModel> listModel) {
                        // The title is label_add when the list is null or empty and label
                        // otherwise. A ReferenceInfo carrying the post id, the list position from
                        // the intent (-1 when absent), count 4, the object type and the new labels
                        // then goes out on EventBus.
                        if (listModel == null || listModel.isEmpty()) {
                            labelView.setTitle(R.string.label_add);
                        } else {
                            labelView.setTitle(R.string.label);
                        }
                        int position = getIntent().getIntExtra("position", -1);
                        ReferenceInfo info = new ReferenceInfo(objectId, position);
                        info.count = 4;
                        info.description = objectType;
                        info.labels = listModel;
                        EventBus.getDefault().post(info);
                    }
                });
                labelView.setDataList(detailModel.tagList);
            } else if (detailModel.tagList != null && !detailModel.tagList.isEmpty()) {
                labelView.setVisibility(View.VISIBLE);
                labelView.setEditable(false);
                labelView.setDataList(detailModel.tagList);
                findViewById(R.id.label_view_divider).setVisibility(View.VISIBLE);
            }

            ShareListItem listItem = null;
            // Only the first cached entry whose id equals the post id is updated; if the cache
            // list is null or holds no match, nothing is written or posted.
            List<ShareListItem> workList = NetCacheStore.getInstance().getListData("share_list_cache");
            if (workList != null) {
                for (ShareListItem work : workList) {
                    if (work.id.equals(detailModel.id)) {
                        listItem = work;
                        break;
                    }
                }
                // 更新列表的缓存
                if (listItem != null) {
                    listItem.commentCount = StringUtils.toLong(detailModel.commentCount);
                    listItem.likeCount = StringUtils.toLong(detailModel.likeCount);
                    NetCacheStore.getInstance().putListData("share_list_cache", workList);
                    // After the counts are converted with StringUtils.toLong and the whole list is
                    // written back, an OnRefreshEvent is posted with forceRefresh set to false.
                    OnRefreshEvent refreshEvent = new OnRefreshEvent();
                    refreshEvent.forceRefresh = false;
                    EventBus.getDefault().post(refreshEvent);
                }
            }

            // The header appears and the progress bar hides only after every binding above has
            // run.
            listHeaderView.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected BasicDetailModel getBasicDetail() {
        // Null until a load has succeeded.
        return detailModel;
    }

    @Override
    protected void onRefreshResult(String objectType) {
        super.onRefreshResult(objectType);
        // The base class handles the refresh first; only for object type 105 is an OnRefreshEvent
        // with default fields posted as well.
        if (StringUtils.toInt(objectType) == 105) {
            EventBus.getDefault().post(new OnRefreshEvent());
        }
    }

    @Override
    protected void onCommentBarClick() {
        // Request code 1000 is the one onActivityResult checks to reload; the list position from
        // the intent (-1 when absent) is passed through.
        startActivityForResult(CommentActivity.getIntent(this, objectId, 105, getIntent().getIntExtra("position", -1)),
                1000);
    }

    /**
     * 附件列表滚出可见区域且附件数大于 0 时显示附件数
     */
    private int computeAttachVisibility(int attachPos) {
        // The badge may show only when the file list lies wholly outside the visible band: its top
        // is below the screen height minus the bottom bar, or its bottom (top plus height) is
        // above the app bar plus status bar. Example: screen 1920, bottom bar 120, list top 1850
        // gives 1850 > 1800, so the list is off screen.
        if (attachPos > AndroidUtils.getScreenHeight(this) - bottomLayoutView.getHeight()
                || attachmentContainer2.getFileListView().getHeight() + attachPos < appBarLayout.getHeight() + AndroidUtils.getStatusBarHeight(this)) {
            String input = attachmentCountView.getText().toString().trim();
            // The count text must be all digits and above zero; empty text, "0" or any non-digit
            // text gives GONE.
            if (!input.equals("") && input.matches("^\\d+$") && StringUtils.toInt(input) > 0) {
                return View.VISIBLE;
            }
        }
        return View.GONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the comment screen with code 1000 reloads both the post
        // and its comments.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadDetail();
            loadComments();
        }
    }
}
