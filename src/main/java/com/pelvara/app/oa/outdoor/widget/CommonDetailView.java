/*
 * Builds a detail screen as a ListView whose non-selectable header is a CommonHeaderDetailView and
 * whose rows are comments from OutdoorDetailAdapter, plus a bottom bar that opens CommentActivity.
 * Callers use setData for the object id, type and flag, which rebuilds the long-press option
 * helper and loads comments. Comments come first from the WorkDetailsDao cache, then from the
 * comments/list/withLog request, whose result is written back to the cache on a background thread.
 * setDetail fills the header and reveals the bottom bar. Taps start CommentActivity for result
 * with code COMMENTFLAG, and header updates reach the RefreshCallback until onDestroy.
 */
package com.pelvara.app.oa.outdoor.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.comment.model.Comment;
import com.pelvara.app.oa.core.database.WorkDetailsDao;
import com.pelvara.app.oa.core.model.ActivitiesDetail;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.app.oa.outdoor.moudle.detail.CommentOptionHelper;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailAdapter;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.WbgResponse;

import java.util.HashMap;
import java.util.List;

/**
 * 通用模块详情页面
 */
public class CommonDetailView extends FrameLayout {

    @BindView(R.id.mListView)
    ListView mListView;
    @BindView(R.id.bottom_layout)
    TextView mBottomView;
    @BindView(R.id.comment_layout_line) //分割线
            View mBottomLine;

    private Context mContext;
    private long mObjectId;
    private int mObjectType;
    private RefreshCallback mRefreshCallBack;
    private CommonHeaderDetailView mHeaderDetailView;
    private CommentOptionHelper mCommentLongClicklistener;

    /**
     * The default flag is 106 until setData replaces it; it is passed to CommentActivity for a new
     * comment and when replying to a comment.
     */
    private int mCommonFlag = 106;
    private BasicDetailModel mOutdoorDetail;
    private OutdoorDetailAdapter mAdapter;

    /**
     * Request code passed to startActivityForResult for both new comments and replies, so the
     * hosting Activity can recognise the result in onActivityResult.
     */
    public static final int COMMENTFLAG = 1000;

    public CommonDetailView(Context context) {
        this(context, null);
    }

    public CommonDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        try {
            // If inflation or binding throws, the host Activity is finished. The context must be
            // an Activity both for that cast and for the later startActivityForResult calls.
            View rootView = LayoutInflater.from(context).inflate(R.layout.common_detail_view, this, true);
            ButterKnife.bind(this, rootView);
        } catch (Exception e) {
            e.printStackTrace();
            ((Activity) mContext).finish();
        }
        initView();
    }

    private void initView() {
        mAdapter = new OutdoorDetailAdapter(mContext);
        mHeaderDetailView = new CommonHeaderDetailView(mContext);
        mHeaderDetailView.setHeaderDetailCallback(new CommonHeaderDetailView.OnHeaderDetailCallback() {
            @Override
            public void onUpdated() {
                if (mRefreshCallBack != null) {
                    mRefreshCallBack.onRefresh();
                }
            }
        });
        // The header is added before the adapter is set and marked not selectable, so list
        // position 0 is the header and comment i sits at position i + 1.
        mListView.addHeaderView(mHeaderDetailView, null, false);
        mListView.setAdapter(mAdapter);
        // The helper is built while mObjectId and mObjectType are still 0; setData builds it again
        // with the real id and type.
        mCommentLongClicklistener = new CommentOptionHelper(mContext, String.valueOf(mObjectId), String.valueOf(mObjectType));
        // mObjectId and mCommonFlag are read on each click, so taps after setData use the real
        // values.
        mBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //发评论
                ((Activity) mContext).startActivityForResult(CommentActivity.getIntent(mContext, null, String.valueOf(mObjectId), mCommonFlag), COMMENTFLAG);
            }
        });
        mAdapter.setScollerCall(new OutdoorDetailAdapter.ScrollCallback() {
            @Override
            public void onScroll(Comment scollComment, int position) {
                if (scollComment != null) {
                    // Example: a comment at index 3 of the adapter list is scrolled to position 4.
                    // A comment not in the list gives index -1 and scrolls to the header at 0.
                    int index = mAdapter.getAllComments().indexOf(scollComment);
                    mListView.setSelection(index + 1);//header 占一位
                }
            }
        });
        mAdapter.setOnCommentClickListener(new OutdoorDetailAdapter.CommentClickCallback() {
            @Override
            public void onCommentClick(Comment comment) {
                if (comment != null) {
                    ((Activity) mContext).startActivityForResult(CommentActivity.getIntent(mContext, comment, String.valueOf(mObjectId), mCommonFlag), COMMENTFLAG);
                }

            }

            @Override
            public void onCommentLongClick(View anchor, Comment comment) {
                // The field is read at long-press time, so this uses the helper most recently
                // built by setData.
                mCommentLongClicklistener.showOptions(anchor, mAdapter.getAllComments(), comment);
            }
        });
        mCommentLongClicklistener.setListener(new CommentOptionHelper.CommentListener() {
            @Override
            public void onCommentsChanged(List<Comment> comments) {
                updateCommentView(comments);
            }
        });

    }


    private void initData() {
        // The cache is read synchronously on the caller's thread before the request is sent, so
        // cached comments show until the network result replaces them.
        initDataCache();
        HashMap<String, String> params = new HashMap<>(2);
        params.put("objectType", String.valueOf(mObjectType));
        params.put("objectId", String.valueOf(mObjectId));
        PelvaraRestClient.getBuilder("comments/list/withLog").context(mContext).params(params).execute(new ResponseCallback<WbgResponse<List<Comment>>>() {
            @Override
            public void onSuccess(final WbgResponse<List<Comment>> response) {
                super.onSuccess(response);
                // A null response, or a response whose data is null, reaches updateCommentView as
                // null and leaves the current comments on screen.
                if (response != null) {
                    updateCommentView(response.data);
                    // The JSON is written to the cache on a new thread, using the same id and type
                    // strings as the cache query, so the database write stays off the callback's
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            WorkDetailsDao.getInstance().updateComments(String.valueOf(mObjectId), String.valueOf(mObjectType), JsonUtils.toJson(response.data));
                        }
                    }).start();
                } else {
                    updateCommentView(null);
                }
            }
        });
    }

    private void initDataCache() {
        ActivitiesDetail activitiesDetail = WorkDetailsDao.getInstance().queryDetail(String.valueOf(mObjectId), String.valueOf(mObjectType));
        ////缓存local comments
        if (activitiesDetail != null && !TextUtils.isEmpty(activitiesDetail.detail) && !TextUtils.isEmpty(activitiesDetail.comments)) {
            try {
                List<Comment> data = JsonUtils.fromJson(activitiesDetail.comments, new TypeToken<List<Comment>>() {
                }.getType());
                updateCommentView(data);
            } catch (Exception e) {
                Logger.d("JsonParse", "parse local comments", e);
            }
        }
    }

    private void updateCommentView(List<Comment> data) {
        // Null never clears the list; only a non-null list, even an empty one, replaces the
        // adapter's comments.
        if (data != null) {
            mAdapter.setAllComments(data);
        }
    }

    /**
     * 获取数据，展示view
     *
     * @param objectId
     * @param objectType
     * @param commonFlag CommentActivity 使用
     */
    public void setData(long objectId, int objectType, int commonFlag) {
        // The fields are set before the helper is rebuilt and initData runs, because both build
        // their ids from them; each call issues a new request.
        mObjectId = objectId;
        mObjectType = objectType;
        mCommonFlag = commonFlag;
        mCommentLongClicklistener = new CommentOptionHelper(mContext, String.valueOf(mObjectId), String.valueOf(mObjectType));
        mCommentLongClicklistener.setListener(new CommentOptionHelper.CommentListener() {
            @Override
            public void onCommentsChanged(List<Comment> comments) {
                updateCommentView(comments);
            }
        });
        initData();
    }

    public void setDetail(BasicDetailModel detail) {
        // The comment entry bar and its divider are made visible only once a detail model is
        // present.
        mOutdoorDetail = detail;
        mHeaderDetailView.setBasicDetailModel(mOutdoorDetail);
        mBottomView.setVisibility(VISIBLE);
        mBottomLine.setVisibility(VISIBLE);
    }

    public void onDestroy() {
        // Dropping the refresh callback means header updates after this no longer reach the
        // caller.
        mHeaderDetailView.onDestory();
        mRefreshCallBack = null;
    }

    public interface RefreshCallback {
        void onRefresh();
    }

    public void setRefreshCallBack(RefreshCallback callBack) {
        mRefreshCallBack = callBack;
    }
}
