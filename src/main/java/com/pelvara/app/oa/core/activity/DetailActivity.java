/*
 * Provides a shared base screen for one work item's detail: a comment list whose header holds the
 * subclass's content, a like row and attachments. onCreate builds the views, then loadData shows
 * any detail and comments cached in WorkDetailsDao, runs the subclass's loadDetail, and fetches
 * fresh comments from the server. Fresh comments replace the cached ones on screen and are written
 * back to the store. objectId and objectType identify the item for every request, cache lookup,
 * like, collect and delete. The numeric objectType also decides the delete path, the collect call
 * and which events a like posts.
 */
package com.pelvara.app.oa.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateManager;
import com.pelvara.app.oa.collection.CollectionUtil;
import com.pelvara.app.oa.comment.CommentLongClickListener;
import com.pelvara.app.oa.comment.CommentMapUtils;
import com.pelvara.app.oa.comment.ReferenceInfo;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.database.WorkDetailsDao;
import com.pelvara.app.oa.core.dialog.LikersDialog;
import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.core.util.LikeUtils;
import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.pelvara.app.oa.core.views.customlistview.HeaderAdapter;
import com.pelvara.app.oa.outdoor.model.OutdoorDetail;
import com.pelvara.app.oa.report.model.DeleteEvent;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.listener.ScrollListener;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.view.AttachmentContainer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * 所有详情类都要实现的方法
 */
public abstract class DetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code used whenever CommentActivity is opened from a comment click or a comment row
     * tap.
     */
    public static final int COMMENTFLAG = 1000;
    public static final int RESULTCODE = 101;
    protected LayoutInflater layoutInflater;
    protected AppBarLayout appBarLayout;
    protected LinearLayout headerContainer;
    protected TextView attachmentCountView;
    protected ImageView likeButton;//点赞
    protected TextView likeContentView;//点赞内容
    protected TextView expendTipView;//展开更多
    protected View expendCommentLayout;
    protected ImageView commentArrowView;//展开更多
    protected ProgressBar loadProgressBar;//加载动画
    protected View listHeaderView;
    /**
     * Set to true when the attachment count badge is tapped, just before the list scrolls.
     */
    protected boolean scrollToAttachments;
    /**
     * Pixel distance the badge tap scrolls the list. It stays 0 until getViewYLocationOnScreen
     * computes it, and a 0 offset makes the tap scroll nowhere.
     */
    protected int scrollOffset;
    /**
     * Bit mask; onPrepareOptionsMenu only checks the bit with value 2. The default of 1 leaves the
     * inflated menu items as they are.
     */
    protected int menuFlags = 1;
    protected View likeLayout; //包含点赞人
    /**
     * Read by isLikedByCurrentUser; a null list counts as not liked.
     */
    protected ArrayList<BasicDetailModel.Liker> likers;
    protected TextView bottomLayoutView;//评论的地方
    /**
     * When true, onPrepareOptionsMenu hides the collect item, provided bit 2 of menuFlags is set.
     */
    protected boolean collected = false;
    protected String objectId, objectType, title, creatorId, parentObjectType;//objectId: 当前评论或点赞对象的id值  objectType:当前评论或者点赞对象的type类型值;title 详情页标题，创建人Id
    protected HeaderAdapter commentAdapter;
    protected ListView commentListView;
    protected View noCommentView;
    /**
     * Set only by showAttachments; setAttachCountViewVisible does nothing while it is false.
     */
    protected boolean hasAttachments;
    /**
     * Created lazily on the first tap of the liker view, then reused for later taps.
     */
    protected LikersDialog likerDialog;
    protected View commentLayoutLine;
    protected TextView emptyTextView;
    /**
     * Never assigned here. showAttachments and setAttachmentUrls dereference it, so a subclass
     * must assign it before calling either.
     */
    protected AttachmentContainer attachmentContainer2;//使用的公共附件控件
    protected AssociateManager associateManager;//关联评论相关管理类
    /**
     * Replaced with a fresh map from CommentMapUtils on every non-empty bind, then handed to the
     * adapter.
     */
    private Map<String, Comment> commentMetaMap = new HashMap<String, Comment>();//评论的表情元数据，目前在评论组件中会用到
    /**
     * Comments whose unread field equals "1", rebuilt on each bind and used to choose the folded
     * view.
     */
    private List<Comment> unreadComments = new ArrayList<>();
    /**
     * The same list instance is given to CommentLongClickListener. bindComments clears and refills
     * it rather than replacing it, so the listener always sees the current comments.
     */
    protected ArrayList<Comment> allComments = new ArrayList<>();
    /**
     * The folded subset the adapter shows by default; the expand toggle swaps between this and
     * allComments.
     */
    protected ArrayList<Comment> visibleComments = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_work_detail);
        layoutInflater = LayoutInflater.from(this);
        // Association features are built but disabled; the manager is still kept so onDestroy can
        // unregister it.
        associateManager = new AssociateManager.Builder(this).setEnabled(false).build();//关闭关联评论的功能
        // Views come first because loadData binds cached and fetched comments into views that
        // initViews looks up.
        initViews();
        initToolbar2();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against an onCreate that failed before the manager was built.
        if (associateManager != null) {
            associateManager.unregister();
        }
    }

    /**
     * Subclass hook for the detail body. The default null makes setHeaderView keep whatever the
     * layout already holds.
     */
    protected View createContentView() {
        return null;
    }

    protected void initViews() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Inflated with no parent and added as a non-selectable header. List position 0 is
        // therefore this header, and comment rows start at 1.
        listHeaderView = getLayoutInflater().inflate(R.layout.detail_activity_header, null);
        commentListView = (ListView) findViewById(R.id.listview_comment);
        commentListView.addHeaderView(listHeaderView, null, false);
        headerContainer = (LinearLayout) findViewById(R.id.my_detail_header);
        noCommentView = findViewById(R.id.tv_no_conment);
        emptyTextView = (TextView) noCommentView.findViewById(R.id.empty_text);
        bottomLayoutView = (TextView) findViewById(R.id.bottom_layout);
        bottomLayoutView.setOnClickListener(this);
        commentLayoutLine = findViewById(R.id.comment_layout_line);
        likeLayout = findViewById(R.id.layout_like);
        likeButton = (ImageView) findViewById(R.id.btn_like);
        likeButton.setOnClickListener(this);
        likeContentView = (TextView) findViewById(R.id.textview_like_content);
        likeContentView.setOnClickListener(this);
        expendTipView = (TextView) findViewById(R.id.textview_expend_tip);
        expendCommentLayout = findViewById(R.id.layout_expend_comment);
        commentArrowView = (ImageView) findViewById(R.id.imageview_comment_arrow);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progress_bar);
        attachmentCountView = (TextView) findViewById(R.id.attachment_count);
        attachmentCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before scrolling; the scroll distance comes from scrollOffset,
                // not from this flag.
                scrollToAttachments = true;
                scrollToAttachments();
            }
        });
        // Scrolling down hides the attachment count badge and scrolling up shows it again.
        commentListView.setOnScrollListener(new ScrollListener(new ScrollListener.ScrollCallback() {
            @Override
            public void onScrollDirection(AbsListView listView, boolean down) {
                if (down) {
                    hideView(attachmentCountView);
                } else {
                    showView(attachmentCountView);
                }
            }
        }));
        commentAdapter = new HeaderAdapter(this);
        commentAdapter.setOnCommentClickListener(new HeaderAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment chat) {
                // Reply taps inside a comment open the same screen as a row tap, with the same
                // request code.
                startActivityForResult(CommentActivity.getIntent(DetailActivity.this, chat, objectId, getBizType()), COMMENTFLAG);
            }
        });
        commentListView.setAdapter(commentAdapter);
        /**
         * 点击 item
         */
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter from adapterView is the header-wrapping one, so getItem(position)
                // already accounts for the header row.
                final Comment comment = (Comment) adapterView.getAdapter().getItem(position);
                // Only rows the adapter reports as view type 0 open the reply screen; rows of any
                // other type are ignored.
                if (adapterView.getAdapter().getItemViewType(position) == 0) {
                    startActivityForResult(CommentActivity.getIntent(DetailActivity.this, comment, objectId, getBizType()), COMMENTFLAG);//显示回复界面
                }
            }
        });
        /**
         * 长按 item 弹出overflow 窗口
         */
        CommentLongClickListener commentlistener = new CommentLongClickListener(this, objectId, objectType, allComments);
        // The listener keeps objectId and objectType as they are when initViews runs, along with
        // the live allComments list. Its change callback rebinds through bindComments, so folding
        // is recomputed after each edit.
        commentlistener.setOnCommentsChangeListener(new CommentLongClickListener.OnCommentsChangeListener() {
            @Override
            public void onCommentsChanged(List<Comment> comments) {
                bindComments(comments);
            }
        });
        commentListView.setOnItemLongClickListener(commentlistener);
        // Called last, so a subclass building its content can already use every view found above.
        View headerView = createContentView();
        setHeaderView(headerView);
    }

    public void setHeaderView(View headerView) {
        // A null view keeps the existing header children. Otherwise all children are replaced by
        // the single view.
        if (headerView != null) {
            headerContainer.removeAllViews();
            headerContainer.addView(headerView);
        }
    }
    /**
     * 显示附件
     */
    protected void scrollToAttachments() {
        // Scrolls relative to the current position by scrollOffset over 500 ms.
        commentListView.smoothScrollBy(scrollOffset, 500);
    }
    /** 是否显示 More menu 记录调用需要展示的 menu */
    protected void setMenuFlags(int menuFlags) {
        this.menuFlags = menuFlags;
        // Visibility is applied only in onPrepareOptionsMenu, so the menu must be invalidated for
        // a flag change to show.
        invalidateOptionsMenu();//让系统重新调用 onPrepareOptionsMenu
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Example: menuFlags 3 gives 3 & 2 = 2, so collect, delete and more are adjusted.
        // menuFlags 1 gives 0, so they keep their inflated visibility.
        if ((menuFlags & 2) == 2) {
            MenuItem collectMenu = menu.findItem(R.id.collect);
            collectMenu.setVisible(!collected);
            // Delete is offered only when the current account's id matches creatorId.
            boolean canDelete = Account.getInstance().isCurrentUserId(creatorId);
            MenuItem deleteMenu = menu.findItem(R.id.delete);
            deleteMenu.setVisible(canDelete);
            MenuItem moreMenu = menu.findItem(R.id.more);
            //如果collectMenu, deleteMenu均不可见,就把More menu置为不可见
            moreMenu.setVisible(collectMenu.isVisible() || deleteMenu.isVisible());
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /** 添加menu item */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * OnOptionItemSelected 方法被按过当前所属活动的任何一个 item 时触发,
     * 在这个方法中可利用 getItemId()来判断选中的哪个菜单项
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.collect) {
            // getBasicDetail returns null unless overridden, and collectActivity reads its fields
            // for the supported types. A subclass that shows the collect item must therefore
            // return a model.
            collectActivity(getBasicDetail());
        } else if (item.getItemId() == R.id.delete) {
            // A confirmation dialog with the item title formatted into its message; deleteActivity
            // runs only from the callback registered on this builder.
            new MaterialDialog.Builder(DetailActivity.this)
                    .content(String.format(getString(R.string.activity_delete_dialog), title))
                    .positiveText(getString(R.string.confirm))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteActivity();
                        }
                    })
                    .build()
                    .show();
        }
        // The superclass result is returned even when collect or delete was handled above.
        return super.onOptionsItemSelected(item);
    }

    private void loadData() {
        // Cache first, so stored content shows immediately. Then the subclass's loadDetail, then the
        // comment request, whose result overwrites the cached comments.
        loadLocalData();
        loadDetail();
        loadComments();
    }

    /**
     * Receives the stored detail string; only called when that string is non-empty.
     */
    protected abstract void loadFromCache(String detail);

    protected BasicDetailModel getBasicDetail() {
        return null;
    }

    /**
     * Passed to CommentActivity whenever a comment is opened.
     */
    protected abstract int getBizType();

    /**
     * Called at startup and again after every like change to reload the detail.
     */
    protected abstract void loadDetail();//加载详情时调用

    protected abstract void onCommentBarClick();//点击底部评论栏时调用

    /**
     * 根据 type 类型获得路径
     *
     * @param type
     * @return
     */
    protected String getApiPath(String type) {

        String objecttype = null;
        // Maps the numeric type to a REST path. For example, "105" gives "posts", so deleting uses
        // "posts/" plus objectId. Any other value returns null, and deleteActivity then does
        // nothing.
        if (StringUtils.toInt(type) == 101) {
            objecttype = "reports";
        } else if (StringUtils.toInt(type) == 104) {
            objecttype = "announcements";
        } else if (StringUtils.toInt(type) == 105) {
            objecttype = "posts";
        } else if (StringUtils.toInt(type) == 106) {
            objecttype = "outdoor";
        } else if (StringUtils.toInt(type) == 103) {
            objecttype = "project/v2/tasks";
        } else if (StringUtils.toInt(type) == 602) {
            objecttype = "project/projects/news";
        }
        return objecttype;
    }
    //获取数据库，查找本地存储的信息
    private void loadLocalData() {
        WorkDetailsDao dao = WorkDetailsDao.getInstance();
        // The DAO singleton may be null, in which case nothing is loaded from cache.
        if (dao != null) {
            ActivitiesDetail entity = dao.queryDetail(objectId, objectType);
            // Cached comments are read only when a non-empty cached detail exists for the same
            // objectId and objectType.
            if (entity != null && !TextUtils.isEmpty(entity.detail)) {
                loadFromCache(entity.detail);

                if (!TextUtils.isEmpty(entity.comments)) {
                    try {
                        // A parse failure is only logged. The cached detail is already shown and
                        // the network comments will still load.
                        List<Comment> cacheComments = (List<Comment>) JsonUtils.fromJson(entity.comments, new TypeToken<List<Comment>>() {
                        }.getType());
                        bindComments(cacheComments);
                    } catch (Exception e) {
                        Logger.error("JsonParse", "parse local comments", e);
                    }
                }
            }
        }
    }
    //获取评论列表
    protected void loadComments() {
        HashMap<String, String> params = new HashMap<>(2);
        params.put("objectType", objectType);
        params.put("objectId", objectId);
        // Only onSuccess is overridden, so a failed request leaves the cached comments on screen.
        PelvaraRestClient.get(this, "comments/list/withLog", params, new ResponseCallback<WbgResponse<List<Comment>>>() {
            @Override
            public void onSuccess(final WbgResponse<List<Comment>> response) {
                // Bound on screen first. The store write below is wrapped in a Callable passed to
                // Task.a rather than run inline.
                bindComments(response.data);

                Task.callInBackground(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        // Uses the objectId and objectType fields as they are when the callback
                        // runs.
                        cacheComments(objectId, objectType, response.data);
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only when StringUtils.canTrigger() returns true.
        if (StringUtils.canTrigger()) {
            switch (view.getId()) {
                case R.id.bottom_layout:
                    // The bottom comment bar delegates to the subclass's onCommentBarClick instead of
                    // opening a screen here.
                    onCommentBarClick();
                    break;
                case R.id.btn_like:
                    toggleLike();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 删除工作信息
     */
    public void deleteActivity() {

        String path = getApiPath(objectType);
        // No progress dialog and no request when objectType has no known path.
        if (!TextUtils.isEmpty(path)) {
            showDialog();

            PelvaraRestClient.delete(this, path + "/" + objectId, null, null, new ResponseCallback<WbgResponse<String>>() {
                @Override
                public void onError(String code, String message) {
                    // The progress dialog is dismissed on both outcomes; errors show the server
                    // message.
                    dismissDialog();
                    Toast.makeText(DetailActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(WbgResponse<String> response) {
                    dismissDialog();
                    Toast.makeText(DetailActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                    // handleDeleted calls finish(), but finish() does not stop this method. The
                    // broadcast and the DeleteEvent below are still sent after it.
                    handleDeleted(objectType);
                    Intent intent = new Intent("crm.weibangong.ai.action.task");
                    LocalBroadcastManager.getInstance(DetailActivity.this).sendBroadcast(intent);
                    DeleteEvent deleteEvent = new DeleteEvent(objectId, objectType);
                    EventBus.getDefault().post(deleteEvent);
                    Logger.debug("delete detail", getApiPath(objectType));
                }
            });
        }
    }
    //删除之后处理
    protected void handleDeleted(String type) {
        // Removes the cached detail first, so a reopened screen will not show the deleted item
        // from the store. It then runs the refresh hook and returns result code 10002.
        WorkDetailsDao.getInstance().deleteDetail(objectId, objectType);
        onRefreshResult(type);
        setResult(10002);
        finish();
    }
    //刷新结果
    protected void onRefreshResult(String type) {

    }
    //缓存评论
    protected void cacheComments(String objectId, String objectType, List<Comment> comments) {
        // Null or empty lists are not written, so earlier cached comments survive when the server
        // returns none.
        if (comments != null && !comments.isEmpty()) {
            WorkDetailsDao dao = WorkDetailsDao.getInstance();
            dao.updateComments(objectId, objectType, JsonUtils.toJson(comments));
        }
    }

    protected void toggleLike() {
        // The current liked state comes from likers, which LikeUtils uses to decide whether to
        // like or unlike. The callback reports the resulting state.
        LikeUtils.setLiked(this, isLikedByCurrentUser(), objectId, objectType, new LikeUtils.LikeListener() {
            @Override
            public void onLikeChanged(String activityId, boolean liked) {
                if (liked) {
                    likeButton.setImageResource(R.drawable.work_liked_bg);
                    Toast.makeText(DetailActivity.this, R.string.like_success, Toast.LENGTH_SHORT).show();
                } else {
                    likeButton.setImageResource(R.drawable.work_unlike_bg);
                    Toast.makeText(DetailActivity.this, R.string.unliked, Toast.LENGTH_SHORT).show();
                }

                // Types 104 and 105 post a detailed ReferenceInfo; types 101, 106, 107 and 602
                // post a bare one. Other types post nothing.
                int objType = StringUtils.toInt(objectType);
                if (objType == 104 || objType == 105) {
                    // The event is posted only when the launching intent carried a "position"
                    // extra; the default -1 suppresses it.
                    int position = getIntent().getIntExtra("position", -1);
                    ReferenceInfo referenceInfo = new ReferenceInfo(objectId, position);
                    int tempLikeCount = 0;
                    if (!TextUtils.isEmpty(parentObjectType)) {
                        // endTime is derived from parentObjectType parsed as a number. For
                        // example, "4" with selected true gives 5, and with selected false gives
                        // 3. An empty parentObjectType starts from 0.
                        tempLikeCount = StringUtils.toInt(parentObjectType);
                    }
                    // Computed from likers as they stand before loadDetail reloads the
                    // detail below.
                    referenceInfo.selected = !isLikedByCurrentUser();
                    if (referenceInfo.selected) {
                        referenceInfo.endTime = tempLikeCount + 1;
                    } else {
                        referenceInfo.endTime = tempLikeCount - 1;
                    }
                    referenceInfo.count = 2;
                    referenceInfo.description = objectType;
                    if (position != -1) {
                        EventBus.getDefault().post(referenceInfo);
                    }
                } else if (objType == 101
                        || objType == 106
                        || objType == 107
                        || objType == 602) {
                    // These types always post with position -1, whether or not the intent had a
                    // position.
                    EventBus.getDefault().post(new ReferenceInfo(objectId, -1));
                }
                // The detail and comments are reloaded after every like change so likers and
                // counts come from the server.
                loadDetail();
                loadComments();
            }
        });
    }

    protected void bindComments(List<Comment> comments) {

        // Null and empty lists both fall through to the no-comments view.
        if (comments != null && comments.size() > 0) {
            noCommentView.setVisibility(View.GONE);
            // Refilling rather than replacing keeps the list instance shared with the long-click
            // listener.
            allComments.clear();
            allComments.addAll(comments);
            //评论集合元数据，主要是为了评论绑定自定义表情对象 ,
            commentMetaMap.clear();
            commentMetaMap = CommentMapUtils.buildCommentMap(allComments);//添加元数据

            unreadComments.clear();
            visibleComments.clear();

            // Hidden first; it is shown again below only if some comments end up folded.
            expendCommentLayout.setVisibility(View.GONE);
            //未读评论可能为空
            for (int i=0;i<allComments.size();i++) {
                if ("1".equals(allComments.get(i).unread)) {
                    unreadComments.add(allComments.get(i));
                }
            }
            // Folding rule: three or fewer comments show all. Otherwise more than two unread shows
            // every unread comment, else only the last three. Example: 10 comments with 4 unread
            // shows 4 and folds 6; 10 comments with 1 unread shows indices 7 to 9 and folds 7.
            if (allComments.size() <= 3) {
                visibleComments.addAll(allComments);
            } else {
                if (unreadComments.size() > 2) {
                    visibleComments.addAll(unreadComments);
                } else {
                    for (int i = allComments.size() - 3; i < allComments.size(); i++) {
                        visibleComments.add(allComments.get(i));
                    }
                }
            }
            // Never negative, because visibleComments is always a subset of allComments.
            final int hiddenCommentCount = allComments.size() - visibleComments.size();
            if (hiddenCommentCount > 0) {  //如果有隐藏的(折叠的)历史评论，就显示展开的按钮
                expendCommentLayout.setVisibility(View.VISIBLE);
                expendTipView.setText(String.format(getString(R.string.text_scan_history_comment), "" + hiddenCommentCount));
                // A new listener is set on every bind that folds comments. Each listener captures
                // that bind's hidden count for the tip text.
                expendCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The current state is read from the adapter's list size. A size equal to
                        // visibleComments means folded, so this tap expands.
                        if (commentAdapter.getChatList().size() == visibleComments.size()) {
                            commentArrowView.setImageResource(R.drawable.detail_icon_up);
                            expendTipView.setText(getString(R.string.text_hide_history_comment));

                            int firstVisible = commentListView.getFirstVisiblePosition();
                            Logger.logFormat(TAG, "first visible position:%d", +firstVisible);
                            // The comment at the top of the screen is remembered so the view can
                            // stay on it after the full list is swapped in.
                            Comment topComment = commentAdapter.getChatList().get(Math.max(firstVisible - 1, 0));

                            commentAdapter.setChatList(allComments);
                            commentAdapter.notifyDataSetChanged();
                            Logger.logFormat(TAG, "scroll to position:%d", +allComments.indexOf(topComment));

                            int commentIndex = allComments.indexOf(topComment);
                            // The added 1 skips the header view, which occupies list position 0.
                            commentListView.setSelection(commentIndex + 1);
                        } else {
                            commentArrowView.setImageResource(R.drawable.detail_icon_down);
                            expendTipView.setText(String.format(getString(R.string.text_scan_history_comment), "" + hiddenCommentCount));
                            // Collapsing swaps the folded list back in without restoring the
                            // scroll position.
                            commentAdapter.setChatList(visibleComments);
                            commentAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
            //自定义表情
            commentAdapter.setCommentMataData((HashMap<String, Comment>) commentMetaMap);
            // Every bind starts folded, even if the user had expanded before the rebind.
            commentAdapter.setChatList(visibleComments);
            commentAdapter.notifyDataSetChanged();
        } else {
            noCommentView.setVisibility(View.VISIBLE);
            // The adapter gets null rather than an empty list when there are no comments.
            commentAdapter.setChatList(null);
            commentAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 收藏文件
     */
    private void collectActivity(BasicDetailModel model) {
        // Only types 101, 104, 105, 602 and 106 can be collected; any other type makes the menu
        // item do nothing.
        switch (StringUtils.toInt(objectType)) {
            case 101: //日志
            case 104: //公告
            case 105: //帖子
            case 602: //项目动态
                CollectionUtil.collectRAP(this, loadProgressBar, objectType,
                        model.id, model.createdById, model.title, model.content, model.attachments, model.newAttachments);
                break;
            case 106: //外出
                // The model is cast to OutdoorDetail here, so getBasicDetail must return that type
                // for outdoor items.
                CollectionUtil.collectOutdoor(this, loadProgressBar, model.id, model.createdById, model.title,
                        ((OutdoorDetail) model).place, ((OutdoorDetail) model).poi,
                        "" + ((OutdoorDetail) model).endAt,
                        model.attachments, model.newAttachments, ((OutdoorDetail) model).startToEnd);
                break;
        }
    }

    public int getViewYLocationOnScreen(final View view) {
        int y = 0;
        // Returns 0 and leaves scrollOffset unchanged until the attachment container and its file
        // list exist.
        if (attachmentContainer2 != null && attachmentContainer2.getFileListView() != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Offset is the view's screen y minus the file list height and the status bar height.
            // Example: y 1200, list 300 and status bar 60 give 840.
            scrollOffset = location[1] - (attachmentContainer2.getFileListView().getHeight() + AndroidUtils.getStatusBarHeight(DetailActivity.this));
            y = location[1];
        }
        return y;
    }

    /**
     * 显示或隐藏附件数量
     *
     * @param visibility
     */
    public void setAttachCountViewVisible(int visibility) {
        // Ignored until showAttachments has found at least one file.
        if (hasAttachments && attachmentCountView != null) {
            attachmentCountView.setVisibility(visibility);
            if (attachmentCountView.getParent() != null) {
                // The parent is asked to lay out again so the badge's visibility change takes
                // effect.
                attachmentCountView.getParent().requestLayout();
            }
        }
    }

    protected void showAttachments(List<CommonFileModel> attachments) {
        // A null list leaves hasAttachments as it was, while an empty list sets it to false.
        if (attachments != null) {
            int attachCount = attachments.size();
            if (attachCount > 0) {
                hasAttachments = true;
                attachmentCountView.setText(String.valueOf(attachCount));
                // Attachments here are read-only; each file is queued and the container is
                // refreshed once after the loop.
                attachmentContainer2.setEditable(false);
                for (CommonFileModel en : attachments) {
                    attachmentContainer2.addPendingFile(en);
                }
                attachmentContainer2.refresh();
            } else {
                hasAttachments = false;
            }
        }
    }

    protected void setAttachmentUrls(String[] newAttachments) {
        // A null array leaves the container untouched.
        if (newAttachments != null) {
            attachmentContainer2.setImagePaths(Arrays.asList(newAttachments));
            attachmentContainer2.refresh();
        }
    }
    /**
     * 点赞处理
     *
     * @param activity
     * @param liker
     * @param likers
     */
    protected void bindLikerList(final Activity activity, View liker, final ArrayList<BasicDetailModel.Liker> likers) {
        // The likers passed in are captured at bind time, not read from the field on tap. Taps
        // with no likers do nothing.
        liker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likers != null && likers.size() > 0) {
                    // The first tap creates the dialog. Later taps refresh and reopen it only when
                    // it is not already showing.
                    if (likerDialog == null) {
                        likerDialog = new LikersDialog(activity);
                        likerDialog.setLikers(likers);
                        likerDialog.show();
                    } else if (!likerDialog.isShowing()) {
                        likerDialog.updateLikers(likers);
                        likerDialog.show();
                    }
                }
            }
        });
    }
    /**
     * 该人是否赞过
     *
     * @return
     */
    protected boolean isLikedByCurrentUser() {
        // True as soon as any liker's createdById is the current account; a null or empty list
        // gives false.
        if (likers != null) {
            for (BasicDetailModel.Liker liker : likers) {
                if (Account.getInstance().isCurrentUserId(liker.createdById)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both cache methods store a string under objectId and objectType; this one stores the raw
     * JSON, the next one the model serialized with JsonUtils.
     */
    protected void cacheJson(String objectId, String objectType, JSONObject jsonObject) {
        WorkDetailsDao detailsDao = WorkDetailsDao.getInstance();
        detailsDao.saveDetail(objectId, objectType, jsonObject.toString());
    }

    protected void cacheDetail(String objectId, String objectType, BasicDetailModel jsonObject) {
        WorkDetailsDao detailsDao = WorkDetailsDao.getInstance();
        detailsDao.saveDetail(objectId, objectType, JsonUtils.toJson(jsonObject));
    }

    protected void bindUserMeta(List<UserMeta> metaList, TextView nameTv, View view) {
        // An empty joined name hides the whole given view instead of showing a blank label.
        final String fullNames = UserMetaUtils.joinFullNames(metaList);
        if (!TextUtils.isEmpty(fullNames)) {
            nameTv.setText(fullNames);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    protected List<UserMeta> mergeUserMeta(List<UserMeta> metaList, List<UserMeta> originMetaList) {
        List<UserMeta> userList;
        // With both lists present, a new list holds metaList entries first and then
        // originMetaList, with duplicates dropped by equals. For example, [A, B] and [B, C] give
        // [A, B, C].
        if (metaList != null && originMetaList != null) {
            userList = new ArrayList<>();
            ArrayList<UserMeta> metas = new ArrayList<>(metaList.size() + originMetaList.size());
            metas.addAll(metaList);
            metas.addAll(originMetaList);

            for (UserMeta meta : metas) {
                if (!userList.contains(meta)) {
                    userList.add(meta);
                }
            }
        } else if (metaList == null) {
            // With one list null, the other list instance is returned as is. With both null, an
            // immutable empty list is returned.
            if (originMetaList != null) {
                userList = originMetaList;
            } else {
                userList = Collections.emptyList();
            }
        } else {
            userList = metaList;
        }
        return userList;
    }
}
