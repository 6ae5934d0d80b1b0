/*
 * Shows a paged list of announcements with pull-to-refresh and load-more, and offers a create
 * button only to admins. onCreate binds the views, wires up the list and then loads the first 20
 * items; pull-to-refresh and OnRefreshEvent reload that first page, and the search menu opens a
 * separate screen. Both kinds of load feed updateList, which replaces the shared announceItems
 * list after a first-page load and appends to it after a load-more. The adapter renders that same
 * list instance.
 */
package com.pelvara.app.oa.announce.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.announce.adapter.AnnouncementListAdapter;
import com.pelvara.app.oa.announce.event.OnRefreshEvent;
import com.pelvara.app.oa.announce.model.AnnounceListItem;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.pelvara.lib.sdk.net.http.ResponseCallback;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgListModel;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.qiyu.wbg.AnimUtils;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;
import com.lanritor.module.Router;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@DeepLink("qywzk://announce/list")
public class AnnounceListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    View mEmptyView;

    @BindView(R.id.fab)
    View mFab;

    /**
     * Shared by reference with the adapter; it is only cleared and refilled, never reassigned, so
     * the adapter always sees the current data.
     */
    private List<AnnounceListItem> announceItems = new ArrayList<>();
    private BaseRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_list);
        // Binding must run before the two hooks below, because both of them use the bound views.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
        // Runs after the list is set up, so the first response already has an adapter and an empty
        // view to update.
        refreshList();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_announcement, menu);
        menu.findItem(R.id.search).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // The search flag is set before routing to the search screen with type 4; any
                // other item falls through to the base class handling.
                setBooleanIsSearch(true);
                Router.builder(this).setUrl("qywzk://work/searchbytype").addParam("type", 4).go();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void initView() {
        setTitle("公告中心");
        initToolbar2();
        UserObj userObj = ContactManager.getCurrentUser();
        // The create button stays hidden unless the current user is an admin or an announcement
        // admin; a click opens the create screen with a slide-up transition.
        if (userObj.isAdmin() || userObj.isAnnounceAdmin()) {
            mFab.setVisibility(View.VISIBLE);
            mFab.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    AnnouncementCreateActivity.runActivity(AnnounceListActivity.this);
                    overridePendingTransition(AnimUtils.getAnimId("push_up_in"), AnimUtils.getAnimId("no_anim"));
                }
            });
        }

        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is wrapped in a header/footer adapter so that the swipe view can show its
        // loading footer below the items.
        adapter = new AnnouncementListAdapter(this, announceItems);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(
                new HeaderAndFooterRecyclerViewAdapter(adapter));
        initEmptyView();
        // Stays hidden until a response arrives; from then on updateList decides whether it shows.
        mEmptyView.setVisibility(View.GONE);
    }

    private void refreshList() {
        // Always requests offset 0 with limit 20 and passes isNewData true, so the list is reset;
        // this path serves the first load, pull-to-refresh and refresh events.
        mSwipeRefreshView.showLoading();
        PelvaraRestClient.get("announcements")
                .tag(this)
                .param("offset", String.valueOf(0))
                .param("limit", String.valueOf(20))
                .cacheKey("announcements_list_cache")
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new ResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        WbgListModel<AnnounceListItem> jsonListModel = response.data;
                        if (jsonListModel != null) {
                            // The toast only appears on first-page loads; a load-more that returns
                            // an empty page stays silent.
                            if (jsonListModel.items.size() == 0) {
                                showToast(R.string.list_empty_no_data_text);
                            }
                            updateList(true, jsonListModel.items);
                        }
                    }

                    @Override
                    public void onCacheSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        // A cached page takes the same path as a network page, so in
                        // first-cache-then-request mode the list is filled from the cache first
                        // and then replaced by the fresh result.
                        onSuccess(response);
                    }

                    @Override
                    public void onFinish() {
                        // The loading indicator is dismissed on finish, whether or not the request
                        // succeeded.
                        mSwipeRefreshView.dissmissLoading();
                    }
                });
    }

    private void updateList(boolean isNewData, List<AnnounceListItem> items) {
        mSwipeRefreshView.setRefreshing(false);
        // The footer is set to its end state when a load, first-page or load-more, returns fewer
        // than a full page of 20 items; otherwise more can still be loaded.
        mSwipeRefreshView.setState(items.size() < 20 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
        if (isNewData) {
            announceItems.clear();
        }
        announceItems.addAll(items);
        adapter.notifyDataSetChanged();
        mEmptyView.setVisibility(announceItems.size() == 0 ? View.VISIBLE : View.GONE);//数据为空时展示空白页面
    }

    protected void initEmptyView() {
        ImageView ivEmpty = (ImageView) findViewById(R.id.empty_image);
        ivEmpty.setImageResource(R.drawable.empty_announcement);
        TextView tvEmptyTitle = (TextView) findViewById(R.id.tv_empty_title);
        tvEmptyTitle.setText("暂无公告");
        TextView tvEmptyHint = (TextView) findViewById(R.id.tv_empty_hint);
        tvEmptyHint.setText("还没有公告内容哦~");
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void onLoad() {
        // The offset is the number of items already held, so after one full page of 20 it asks for
        // items from 20 onward; this request uses no cache, and the result is appended to the
        // list.
        PelvaraRestClient.get("announcements")
                .tag(this)
                .param("offset", String.valueOf(announceItems.size()))
                .param("limit", String.valueOf(20))
                .execute(new ResponseCallback<WbgResponse<WbgListModel<AnnounceListItem>>>() {
                    @Override
                    public void onSuccess(WbgResponse<WbgListModel<AnnounceListItem>> response) {
                        WbgListModel<AnnounceListItem> jsonListModel = response.data;
                        if (jsonListModel != null) {
                            updateList(false, jsonListModel.items);
                        }
                    }
                });
    }

    /**
     * Any OnRefreshEvent reloads the first page and replaces the current list.
     */
    public void onEvent(OnRefreshEvent event) {
        refreshList();
    }
}
