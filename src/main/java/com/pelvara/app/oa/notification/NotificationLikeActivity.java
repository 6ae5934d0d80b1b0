/*
 * Shows a paged list of like notifications and opens the liked item's detail screen when a row is
 * tapped. onCreate builds the views and then requests the first page. Pull-to-refresh empties the
 * likes list and requests offset 0 again, and reaching the end of the list requests the next page
 * at the current list size. Each page is appended to the likes list, which the adapter renders
 * directly. The loading flag lets only one request run at a time, and each result sets the footer
 * state and chooses between the list and the empty view.
 */
package com.pelvara.app.oa.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.calendar.activity.ScheduleDetailActivity;
import com.pelvara.app.oa.notification.model.LikeData;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.emptyView.EmptyView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.StatisticFacade;
import com.lanritor.module.Router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The DeepLinkDispatch annotation lets this screen open from this URI as well as from an explicit
 * intent.
 */
@DeepLink("qywzk://notify/praise")
public class NotificationLikeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private RecyclerView recyclerView;
    private NotificationLikeAdapter adapter;
    private CustomSwipeRefreshView swipeRefreshView;
    private EmptyView emptyView;

    /**
     * The adapter holds this same list object, so appending to it or clearing it changes what the
     * rows show, and its size is the offset for the next page.
     */
    private List<LikeData> likes = new ArrayList<>();

    /**
     * Set when a request starts and cleared in onFinish; while it is true, loadLikes and onRefresh
     * return without doing anything.
     */
    private boolean loading = false;

    /**
     * Sent as the limit parameter, so each request asks for at most this many items.
     */
    private int pageSize = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_list_layout);
        // initView must run before initData, because loadLikes uses swipeRefreshView as soon as it
        // is called.
        initToolbar2();
        initView();
        initData();
    }

    public void initData() {
        loadLikes(0);
    }

    public void initView() {
        setTitle(R.string.notification_like_title);

        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        adapter = new NotificationLikeAdapter(this, likes);
        adapter.setItemClickListener(new NotificationLikeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes likes directly, which works because the adapter renders
                // this same list in the same order.
                LikeData data = likes.get(position);
                openDetail(data.objectType, data.objectId);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
    }

    /**
     * Requests one page that starts at offset. The first page uses 0, and later pages pass the
     * number already loaded; for example, after two full pages of 10 the offset is 20.
     */
    private void loadLikes(final int offset) {
        if (loading) {
            return;
        }
        swipeRefreshView.setState(LoadingFooter.State.Loading);

        // Set before the request is sent, so another scroll or refresh that arrives while waiting
        // is ignored instead of fetching the same offset twice.
        loading = true;

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(pageSize));
        PelvaraRestClient.getBuilder("notifications/subject/like")
                .tag(this)
                .params(params)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<LikeData>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<LikeData>> response) {
                        WbgListModel<LikeData> listModel = response.data;
                        // A missing or empty page marks the end: the footer shows TheEnd and
                        // nothing is appended.
                        if (listModel == null || listModel.items == null || listModel.items.isEmpty()) {
                            swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            likes.addAll(listModel.items);
                            swipeRefreshView.setState(LoadingFooter.State.Normal);
                        }
                        // This tests the whole list gathered so far, not just this page, so an
                        // empty later page still leaves the earlier items on screen.
                        if (ListUtils.isListEmpty(likes)) {
                            showEmpty();
                        } else {
                            showList();
                        }
                    }

                    @Override
                    public void onError(String msg, String data) {
                        // On failure the error screen replaces the list, even if pages were
                        // already loaded, and the callback's data string becomes the message.
                        swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                        showError(data);
                    }

                    @Override
                    public void onFinish() {
                        // Clearing the flag here makes loading and refreshing possible again;
                        // without it, every later call to loadLikes would return early.
                        loading = false;
                        swipeRefreshView.dissmissLoading();
                    }
                });
    }

    /**
     * Turns the numeric object type of a like into the detail screen for that item and passes
     * itemId under a screen-specific extra or route id. A type with no case here does nothing.
     */
    private void openDetail(String objectType, String itemId) {
        int type = StringUtils.toInt(objectType);
        switch (type) {
            case 104:
                Intent noticeIntent = new Intent(NotificationLikeActivity.this, AnnouncementDetailActivity.class);
                noticeIntent.putExtra("announcementId", itemId);
                startActivity(noticeIntent);
                break;
            case 105:
                Intent shareIntent = new Intent(NotificationLikeActivity.this, ShareDetailActivity.class);
                shareIntent.putExtra("postId", itemId);
                startActivity(shareIntent);
                break;
            // This case opens its screen through a Router URL rather than an intent, and also
            // records a custom statistics event.
            case 103:
                new Router.Builder()
                        .setContext(NotificationLikeActivity.this)
                        .setUrl("qywzk://task/detail")
                        .setId(itemId)
                        .go();
                StatisticFacade.trackCustomEvent("M00098");
                break;
            case 107:
                Intent intent = new Intent(NotificationLikeActivity.this, ScheduleDetailActivity.class);
                intent.putExtra("id", itemId);
                startActivity(intent);
                break;
            case 101:
                ReportDetailActivity.runActivity(NotificationLikeActivity.this, itemId);
                break;
            // Types 102 and 106 open the same outdoor detail route with the item id.
            case 102:
                new Router.Builder()
                        .setContext(NotificationLikeActivity.this)
                        .setUrl("qywzk://outdoor/detail")
                        .setId(itemId)
                        .go();
                break;
            case 106:
                new Router.Builder()
                        .setContext(NotificationLikeActivity.this)
                        .setUrl("qywzk://outdoor/detail")
                        .setId(itemId)
                        .go();
                break;
            case 109:
                Intent intent1 = new Intent(NotificationLikeActivity.this, ODPlanDetailActivity.class);
                intent1.putExtra("planId", itemId);
                startActivity(intent1);
                break;
            // Codes 211 to 219 all open ApprovalDetailActivity and differ only in the category
            // string passed with the id.
            case 212:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "general");
                break;
            case 214:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "overtime");
                break;
            case 211:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "conference");
                break;
            case 213:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "outgoing");
                break;
            case 218:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "vacate");
                break;
            case 217:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "vehicle");
                break;
            case 216:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "travel");
                break;
            case 215:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "purchase");
                break;
            case 219:
                ApprovalDetailActivity.navApprovalDetailActivity(NotificationLikeActivity.this, itemId, "reimburese");
                break;
        }
    }

    /**
     * Called when no likes are loaded at all. If the layout has no empty view, nothing changes and
     * the refresh view stays visible.
     */
    private void showEmpty() {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_like);
            emptyView.setMessage("暂时还没有收到赞哦～");
            emptyView.setVisibility(View.VISIBLE);
            hideView(swipeRefreshView);
        }
    }

    /**
     * Uses the same empty view as showEmpty, but with the network-error image and the given
     * message.
     */
    private void showError(String msg) {
        if (emptyView != null) {
            emptyView.setImage(R.drawable.empty_network_error);
            emptyView.setMessage(msg);
            emptyView.setVisibility(View.VISIBLE);
            hideView(swipeRefreshView);
        }
    }

    /**
     * Undoes showEmpty and showError by showing the refresh view again and hiding the empty view.
     */
    private void showList() {
        showView(swipeRefreshView);
        hideView(emptyView);
    }

    @Override
    public void onRefresh() {
        // While a request is pending the refresh is dropped. Otherwise the list is cleared before
        // offset 0 is loaded, so the new first page does not land after old items.
        if (loading) {
            return;
        }
        likes.clear();
        loadLikes(0);
    }

    @Override
    public void onLoad() {
        // The next page starts right after the items already held; for example, with 10 loaded it
        // requests offset 10.
        loadLikes(likes.size());
    }
}
