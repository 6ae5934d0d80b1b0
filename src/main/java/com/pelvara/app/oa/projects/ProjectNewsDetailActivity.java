/*
 * Shows one project news item with its author, text, attachments, votes, likes and comments, built
 * on the shared DetailActivity. The item id is read from the intent before the base class is
 * created. loadDetail fetches the item, renderDetail fills the header and the result is
 * cached, while loadFromCache can fill the same views from stored JSON. onCommentBarClick opens the
 * comment editor with a request code that onActivityResult matches to reload both the item and its
 * comments. A scroll listener and a delayed check keep a floating attachment count visible only
 * while the attachment list is off screen.
 */
package com.pelvara.app.oa.projects;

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
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.core.activity.DetailActivity;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.views.VoteView;
import com.pelvara.app.oa.projects.model.ProjectNewsDetail;
import com.pelvara.app.oa.projects.utils.ProjectRouter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.contact.ContactSpanHelper;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.file.view.AttachmentContainer;

import java.util.List;

@DeepLink("qywzk://project/news")
public class ProjectNewsDetailActivity extends DetailActivity {
    private ProjectNewsDetail newsDetail;
    private TextView projectNameView;
    private TextView createdByView;
    private TextView createdTimeView;
    private TextView contentView;
    private SimpleDraweeView avatarView;
    private VoteView voteView;
    private LinearLayout attachmentContainer;

    public static void ActionIntent(Context context, String postId) {
        Intent intent = new Intent(context, ProjectNewsDetailActivity.class);
        intent.putExtra("postId", postId);
        context.startActivity(intent);
    }

    /**
     * When formProject is true, renderDetail leaves the project name line untouched, so no link
     * back to the project is shown.
     */
    public static void ActionIntentFormProject(Context context, String postId, boolean formProject) {
        Intent intent = new Intent(context, ProjectNewsDetailActivity.class);
        intent.putExtra("postId", postId);
        intent.putExtra("isFromProject", formProject);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //deeplink
        Intent intent = getIntent();
        // Deep-link launches carry the id under "id", normal launches under "postId"; either way
        // objectId is already set when super.onCreate runs.
        boolean isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLink) {
            objectId = getIntent().getStringExtra("id");
        } else {
            objectId = intent.getStringExtra("postId");
        }

        title = "动态详情";
        super.onCreate(savedInstanceState);
        setTitle("动态详情");
        // The same value 602 is returned by getBizType and passed to CommentActivity, so these
        // three places must stay in step.
        objectType = String.valueOf(602);
        StatisticFacade.trackEvent("M00066");//统计进入动态详情
        bottomLayoutView.setText(getResources().getString(R.string.input_comment));
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once scrolling settles: a pending jump to the attachments is carried
                // out while scrollOffset is negative, and the request is dropped as soon as the
                // offset is zero or more.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (scrollToAttachments && scrollOffset < 0) {
                        scrollToAttachments();
                    } else if (scrollOffset >= 0) {
                        scrollToAttachments = false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recomputed on every scroll callback, so the floating count appears and hides as
                // the attachment list crosses the visible band.
                int viewY = getViewYLocationOnScreen(attachmentContainer2.getFileListView());
                setAttachCountViewVisible(computeAttachCountVisibility(viewY));
            }
        });

        // Opening from a collection narrows the menu: renderDetail then sets menu flags only when
        // the current user is the item's creator.
        if ("collection".equals(getIntent().getStringExtra("from"))) {
            collected=true;
        }

        // After the delay the count visibility is computed once more, so it is set even if the
        // user never scrolls once the content has loaded.
        AppHelper.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                int viewY = getViewYLocationOnScreen(attachmentContainer2.getFileListView());
                setAttachCountViewVisible(computeAttachCountVisibility(viewY));
            }
        }, 1000);
    }

    @Override
    protected int getBizType() {
        return 602;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.project_news_detail_header, headerContainer, false);
        projectNameView = (TextView) contentView.findViewById(R.id.projectName);
        createdByView = (TextView) contentView.findViewById(R.id.textview_create_name);
        createdTimeView = (TextView) contentView.findViewById(R.id.textview_createtime);
        this.contentView = (TextView) contentView.findViewById(R.id.textview_work_content);
        avatarView = (SimpleDraweeView) contentView.findViewById(R.id.contributor_avatar);

        // attachmentContainer2 is inherited and read by the scroll listener and the delayed check.
        // Its layout is nested inside this header's attachment_container, which later also
        // receives the vote view.
        attachmentContainer2 = new AttachmentContainer(this, false);
        attachmentContainer = (LinearLayout) contentView.findViewById(R.id.attachment_container);
        attachmentContainer.addView(attachmentContainer2.getLayout());

        // The list header stays invisible until renderDetail has data, then renderDetail makes it
        // visible and hides the progress bar.
        listHeaderView.setVisibility(View.INVISIBLE);

        return contentView;
    }

    @Override
    protected void loadDetail() {
        PelvaraRestClient.getWithResultCallback(this, "project/projects/news/" + objectId, null, new ResponseCallback<WbgResponse<ProjectNewsDetail>>() {
            @Override
            public void onError(String errCode, String message) {
                Toast.makeText(ProjectNewsDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                // Every error is shown as a toast; only error code "60023" also closes the screen
                // and passes the object type to handleDeleted.
                if ("60023".equals(errCode)) {
                    finish();
                    handleDeleted(objectType);
                }
            }

            @Override
            public void onSuccess(WbgResponse<ProjectNewsDetail> response) {
                // The comment bar and its divider are shown here after a successful fetch, and not
                // in loadFromCache.
                bottomLayoutView.setVisibility(View.VISIBLE);
                commentLayoutLine.setVisibility(View.VISIBLE);
                newsDetail = response.data;
                renderDetail();
                // Caching after rendering means a stored copy exists only for items that were
                // fetched successfully.
                cacheDetail(objectId, objectType, newsDetail);
            }
        });

    }

    @Override
    protected void loadFromCache(String result) {
        // Empty cache text is skipped. A parse or render failure is printed and swallowed, leaving
        // the header hidden until the network result arrives.
        try {
            if (!TextUtils.isEmpty(result)) {
                newsDetail = JsonUtils.fromJson(result, ProjectNewsDetail.class);
                renderDetail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void renderDetail() {
        if (newsDetail != null) {
            likers = newsDetail.likeList;
            creatorId = newsDetail.createdById;
            // Menu flags 2 are set for every view not opened from a collection. From a collection
            // they are set only when the current user created the item; otherwise the flags are
            // left unchanged.
            if (collected && Account.getInstance().isCurrentUserId(creatorId)){
                setMenuFlags(2);
            }else if(!collected) {
                setMenuFlags(2);
            }

            if (!getIntent().getBooleanExtra("isFromProject", false)) {
                projectNameView.setVisibility(View.VISIBLE);
                projectNameView.setText(getString(R.string.task_detail_projecttask, newsDetail.projectName));
                projectNameView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The listener reads newsDetail at click time, so after a reload it opens
                        // the project of the latest data; a missing project id makes the click do
                        // nothing.
                        if (newsDetail == null || TextUtils.isEmpty(newsDetail.projectId)) {
                            return;
                        }
                        ProjectRouter.openProjectDetail(newsDetail.projectId);
                    }
                });
            }
            createdByView.setText(newsDetail.getCreatedByName());
            avatarView.setImageURI(ImageUtil.getImageUrl(newsDetail.getCreatedByAvatar(), ImageUtil.ImageType.IAMGAE_SMALL));
            createdTimeView.setText(DateUtils.formatSmartDate(newsDetail.createdAt));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserContactDetailActivity.runActivity(ProjectNewsDetailActivity.this, newsDetail.getCreatedById());
                }
            });
            // Text is highlighted with the at-mentioned users and groups; empty content leaves the
            // view at its layout visibility.
            if (!TextUtils.isEmpty(newsDetail.content)) {
                contentView.setVisibility(View.VISIBLE);
                ContactSpanHelper.setHighlightedText(this, contentView, getResources().getColor(R.color.replay_to_color),
                        newsDetail.content, newsDetail.atUserInfo, newsDetail.atGroupInfo);
            }
            // URL attachments and newAttachments are applied independently, so one item can show
            // both kinds.
            if (newsDetail.attachments.length > 0) {
                setAttachmentUrls(newsDetail.attachments);
            }
            if (newsDetail.newAttachments != null) {
                showAttachments(newsDetail.newAttachments);
            }
            if (!TextUtils.isEmpty(newsDetail.likeCount)) {
                likeLayout.setVisibility(View.VISIBLE);
                parentObjectType = newsDetail.likeCount;
                likeContentView.setText(String.format(getResources().getString(R.string.text_like_count),
                        newsDetail.likeCount));

                bindLikerList(this, likeContentView, newsDetail.likeList);
            }
            // The like icon is set on every render, including after returning from comments, so it
            // follows isLikedByCurrentUser.
            if (isLikedByCurrentUser()) {
                likeButton.setImageResource(R.drawable.work_liked_bg);
            } else {
                likeButton.setImageResource(R.drawable.work_unlike_bg);
            }

            if (newsDetail.elementsObject != null) {
                List<VoteModel> votes = newsDetail.elementsObject.getVotes();
                if (votes != null) {
                    // The vote view is created once and added to the attachment container. Later
                    // renders, such as a cache load followed by a network load, clear and refill
                    // it instead of adding a second view.
                    if (voteView == null) {
                        voteView = new VoteView();
                        voteView.setEditable(false);
                        attachmentContainer.addView(voteView.createView(attachmentContainer));
                    } else {
                        voteView.clearVotes();
                    }

                    voteView.addVotes(votes);
                }
            }

            listHeaderView.setVisibility(View.VISIBLE);
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCommentBarClick() {
        // Request code 1000 and the list position (default -1) go to CommentActivity;
        // onActivityResult checks for the same code.
        startActivityForResult(CommentActivity.getIntent(this, objectId,
                602, getIntent().getIntExtra("position", -1)), 1000);
    }

    // Shows the floating attachment count while the attachment list is off screen and has a positive count
    private int computeAttachCountVisibility(int viewY) {
        // Example: with a screen height of 1920 and a bottom bar 120 high, the list counts as
        // below the band when viewY exceeds 1800. With an app bar of 168 and a status bar of 72, a
        // list at viewY -500 that is 200 high ends at -300, which is under 240, so it counts as
        // above. In either case a count text of "3" gives VISIBLE, while "0", "" or "3 files" give
        // GONE.
        if (viewY > AndroidUtils.getScreenHeight(this) - bottomLayoutView.getHeight()
                || viewY + attachmentContainer2.getFileListView().getHeight() < appBarLayout.getHeight() + AndroidUtils.getStatusBarHeight(this)) {
            String textNum = attachmentCountView.getText().toString().trim();
            if (!textNum.equals("") && textNum.matches("^\\d+$")) {
                return StringUtils.toInt(textNum) <= 0 ? View.GONE : View.VISIBLE;
            }
        }

        return View.GONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from comments reloads anything; the detail fetch runs again so
        // the likes and header refresh along with the comment list.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            loadDetail();
            loadComments();
        }
    }

    @Override
    protected BasicDetailModel getBasicDetail() {
        // Null until the fetch or a cache load has produced a detail.
        return newsDetail;
    }
}
