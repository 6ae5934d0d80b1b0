/*
 * Lets the user pick approvals to link to a form, review the picked set and remove entries from
 * it, all on one screen whose behaviour follows activityType. Callers start it through runActivity
 * with the current selection. In select mode it pages server search results in batches of 25 on a
 * Bolts background task and shows them on the UI thread as SelectableItem rows, checked when
 * selectedItems contains them. Tapping the summary bar turns the rows into the selection in delete
 * mode; the OK action either commits removals or posts the final selection on EventBus and
 * finishes, and detail mode only lists the selection. displayItems backs the adapter, serverItems
 * keeps every fetched page, and selectedItems and removedItems carry the user's choices across
 * mode switches.
 */
package com.pelvara.app.oa.approval.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.model.ApprovalListItem;
import com.pelvara.app.oa.approval.model.Meta;
import com.pelvara.app.oa.approval.util.ApprovalListBinder;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.ApprovalAssociateType;
import com.pelvara.app.oa.core.views.recyclerview.DividerItemDecoration;
import com.pelvara.app.oa.core.views.recyclerview.animator.SlideInOutLeftItemAnimator;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.widget.recyclerview.BaseRecyclerAdapter;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.ResponseParser;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三合一，选择、删除、详情,表单关联用
 */
public class ApprovalAssociateSelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Extra key for a Serializable list of ApprovalListItem; initData keeps only the elements that
     * are ApprovalListItem instances and seeds selectedItems with them.
     */
    public static final String INTENT_SELECTED_DATA_LIST = "_intent_selected_data_list";
    /**
     * Extra key for the starting mode; a missing extra falls back to select mode.
     */
    public static final String INTENT_ACTIVITY_TYPE = "_intent_activity_type";
    /**
     * Select mode: server rows with checkboxes, search and OK in the menu, and paging through
     * onLoad.
     */
    public static final int ACTIVITY_TYPE_SELECT = 1;
    /**
     * Delete mode: only the current selection, each row with a delete button; reached from the
     * summary bar, never from the intent built by runActivity.
     */
    public static final int ACTIVITY_TYPE_DELETE = 2;
    /**
     * Detail mode: the passed selection listed with checkboxes hidden.
     */
    public static final int ACTIVITY_TYPE_DETAIL = 3;

    protected Context context;
    protected LayoutInflater inflater;
    @BindView(R.id.pull_refresh_list)
    protected RecyclerView mListView;          // 列表
    @BindView(R.id.sum_select)
    protected TextView sumSelect;               // 已经选择多少个
    @BindView(R.id.sum_layout)
    protected RelativeLayout sumLayout;               // 底部提示
    @BindView(R.id.tv_empty_hint)
    protected TextView emptyHint;
    @BindView(R.id.tv_empty_title)
    protected TextView emptyTitle;
    @BindView(R.id.empty_image)
    protected ImageView emptyImage;
    @BindView(R.id.swipe_layout)
    protected CustomSwipeRefreshView swipeRefreshView;                   // 下拉刷新组件
    @BindView(R.id.empty_view)
    protected RelativeLayout emptyView;
    /**
     * Offset for the next unfiltered page; after the first load it equals serverItems.size(), e.g.
     * 25 after a full first page.
     */
    private int loadOffset = 0;
    /**
     * Last submitted query, reused by loadMoreSearchResults for later pages.
     */
    private String searchQuery;
    /**
     * Offset for the next search page; each new query resets it to 0, and each page advances it by
     * that page's size.
     */
    private int searchOffset = 0;
    /**
     * True while search hits occupy displayItems; onLoad uses it to choose which list to extend,
     * and resetList and switchMode clear it.
     */
    private boolean searchMode = false;
    protected SearchView searchView;

    /**
     * Rows the adapter shows, read by position; every rebuild refills it from serverItems,
     * selectedItems or search hits.
     */
    private List<SelectableItem> displayItems = new ArrayList<>();

    /**
     * Every unfiltered server row fetched so far, so resetList can restore the list after a search
     * or after delete mode without a new request.
     */
    private List<ApprovalListItem> serverItems = new ArrayList<>();

    /**
     * The user's current choice; membership checks use List.contains, so matching rows across
     * fetches depends on ApprovalListItem's equals.
     */
    private List<ApprovalListItem> selectedItems = new ArrayList<>();
    /**
     * Rows deleted in delete mode; they leave selectedItems only when OK is pressed, and
     * switchMode clears this list on each entry.
     */
    private List<ApprovalListItem> removedItems = new ArrayList<>();

    /**
     * Current mode; the menu callbacks, onLoad, onBackPressed and the adapter all branch on it, so
     * a change needs invalidateOptionsMenu and a new adapter to take effect.
     */
    protected int activityType = ACTIVITY_TYPE_SELECT;

    /**
     * Starts the screen from an existing association: the type's data is converted to
     * ApprovalListItem with convertAssociate2, and isSelect picks select mode, otherwise detail
     * mode.
     */
    public static void runActivity(Context context, ApprovalAssociateType type, boolean isSelect) {
        Intent intent = new Intent(context, ApprovalAssociateSelectActivity.class);
        intent.putExtra(INTENT_SELECTED_DATA_LIST, (Serializable) ApprovalListItem.convertAssociate2(type.data));
        intent.putExtra(INTENT_ACTIVITY_TYPE, isSelect ? ACTIVITY_TYPE_SELECT : ACTIVITY_TYPE_DETAIL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关联表单");
        context = this;
        setContentView(R.layout.activity_associate_select_layout);
        initToolbar2();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Binding must follow setContentView so the annotated views exist, and precede initViews,
        // which uses them.
        ButterKnife.bind(this);
        initViews();
        // initData runs after initViews because its callbacks notify the adapter and toggle the
        // empty view set up there.
        initData();
    }

    private void initViews() {
        setTitle("关联表单");
        mListView.setLayoutManager(new LinearLayoutManager(this));
        // Refreshing is switched off just below, and onRefresh only clears the spinner in any
        // case.
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        swipeRefreshView.setEnabled(false);
        // Wraps the row adapter in a header/footer adapter; every mode change installs a new
        // wrapper the same way.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));
        // Tapping the selection summary enters delete mode over selectedItems.
        sumLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The empty view is hidden first; switchMode shows it again when the selection is
                // empty.
                emptyView.setVisibility(View.GONE);
                switchMode(ACTIVITY_TYPE_DELETE);
            }
        });

        mListView.addItemDecoration(new DividerItemDecoration(this, 1));
        emptyImage.setImageResource(R.drawable.empty_approval);
        emptyTitle.setText("暂无审批");
        emptyHint.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        if (getIntent().hasExtra(INTENT_SELECTED_DATA_LIST)) {
            Object extra = getIntent().getSerializableExtra(INTENT_SELECTED_DATA_LIST);
            // The type checks drop elements of any other class silently, and a non-list extra
            // leaves selectedItems empty.
            if (extra instanceof List<?>) {
                List<ApprovalListItem> newList = new ArrayList<>();

                for (Object item : (List<?>) extra) {
                    if (item instanceof ApprovalListItem) {
                        newList.add((ApprovalListItem) item);
                    }
                }
                selectedItems.addAll(newList);
            }
        }
        activityType = getIntent().getIntExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_SELECT);
        // Only select mode loads from the server; detail mode lists selectedItems, and any other
        // value leaves the list empty.
        if (ACTIVITY_TYPE_SELECT == activityType) {
            swipeRefreshView.showLoading();
            // searchApprovals makes a blocking request, so it runs on a Bolts background thread;
            // the continuation returns to the UI thread for all view work.
            Task.callInBackground(new Callable<List<SelectableItem>>() {
                @Override
                public List<SelectableItem> call() throws Exception {
                    // serverItems is assigned here off the UI thread and read on the UI thread
                    // only in the continuation; loadOffset is still 0, so this is always the first
                    // page.
                    serverItems = fetchApprovals(loadOffset, 25);     // 请求列表数据
                    if (null == serverItems) {
                        serverItems = new ArrayList<>();
                    }
                    List<SelectableItem> items = new ArrayList<>();
                    for (ApprovalListItem item : serverItems) {
                        boolean isSelected = selectedItems.contains(item);
                        items.add(new SelectableItem(item, isSelected));
                    }
                    return items;
                }
            }).continueWith(new Continuation<List<SelectableItem>, Void>() {
                @Override
                public Void then(Task<List<SelectableItem>> task) throws Exception {
                    // A failed background task yields a null result, which takes the same
                    // empty-view branch as zero rows.
                    swipeRefreshView.dissmissLoading();
                    if (!displayItems.isEmpty()) {
                        displayItems.clear();
                    }
                    if (task.getResult() != null && !task.getResult().isEmpty()) {
                        displayItems.addAll(task.getResult());
                        if (null != mListView.getAdapter()) {
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    } else {
                        // With no rows the whole swipe view is hidden in favour of the empty view.
                        swipeRefreshView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    // The next page starts after the rows already fetched: 25 rows here make the
                    // next onLoad request offset 25.
                    loadOffset = serverItems.size();
                    // Shows the summary bar with the count passed in the intent, even when the
                    // server list is empty.
                    updateSelectedSummary();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            switchMode(ACTIVITY_TYPE_DETAIL);
        }
    }

    /**
     * 切换模式
     */
    protected void switchMode(int type) {
        activityType = type;

        // Menu items depend on the mode, so the menu is rebuilt through onPrepareOptionsMenu.
        invalidateOptionsMenu();
        mListView.setItemAnimator(new SlideInOutLeftItemAnimator(mListView));
        // The summary bar stays hidden outside select mode; resetList brings it back through
        // updateSelectedSummary.
        sumLayout.setVisibility(View.GONE);
        displayItems.clear();
        removedItems.clear();
        searchMode = false;
        // Rows come only from the selection, all checked, whatever the server list holds.
        for (ApprovalListItem item : selectedItems) {
            displayItems.add(new SelectableItem(item, true));
        }

        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // A fresh adapter makes every row bind again under the new activityType.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.associate_delete);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The data change is signalled when the animation starts, so the rows swap as the
                // list animates.
                mListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListView.startAnimation(animation);
    }

    /**
     * 拉取审批列表
     */
    protected List<ApprovalListItem> fetchApprovals(int offset, int limit) {
        // Unfiltered paging is a search with an empty query, so both lists share one request
        // format and one parser.
        return searchApprovals("", offset, limit);
    }

    protected List<ApprovalListItem> searchApprovals(String query, int offset, int limit) {
        // Performs a blocking HTTP GET; every caller here runs it through Task.callInBackground.
        HashMap<String, String> params = new HashMap<>();

        params.put("query", query);
        params.put("type", String.valueOf(7));
        params.put("approvalStatus", "4,8,9");
        // The signed-in user's id is sent as fromIds.
        params.put("fromIds", Account.getInstance().getUserId());
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));

        ResponseParser.ParsedResult result = ResponseParser.parse(PelvaraRestClient.getSync(this, "search/type", params));
        List<ApprovalListItem> approvalItems = new ArrayList<>();
        // Only status "0" is parsed; any other status shows the server message and yields an empty
        // list, so callers get an empty list rather than null.
        if ("0".equals(result.status)) {
            JSONArray array = JsonUtils2.getJSONArray(result.jsonData, "elements");
            for (int index = 0; index < array.length(); index++) {
                try {
                    // An element that throws JSONException is logged and skipped, so a page can
                    // hold fewer rows than the server sent, and the offsets, which advance by the
                    // parsed count, move by less.
                    ApprovalListItem approvalItem = parseApprovalItem(array.getJSONObject(index));
                    approvalItems.add(approvalItem);
                } catch (JSONException e) {
                    Logger.error(ApprovalAssociateSelectActivity.class, e.getMessage());
                }
            }
        } else {
            AppHelper.showToast(result.message);
        }
        return approvalItems;
    }

    /**
     * Builds a list row from one search element: createAt becomes the last-update time,
     * createByInfo is re-serialized and parsed into UserMeta for the owner, brief goes into a new
     * Meta, and the list type is fixed at 5.
     */
    private ApprovalListItem parseApprovalItem(JSONObject jsonObject) {
        ApprovalListItem approvalItem = new ApprovalListItem();
        String id = JsonUtils2.getString(jsonObject, "approvalDbId");
        int status = JsonUtils2.getInt(jsonObject, "approvalStatus");
        long time = JsonUtils2.getLong(jsonObject, "createAt");
        String createByInfo = JsonUtils2.getJSONObject(jsonObject, "createByInfo").toString();
        UserMeta userMeta = JsonUtils.fromJson(createByInfo, UserMeta.class);
        String title = JsonUtils2.getString(jsonObject, "title");
        String type = JsonUtils2.getString(jsonObject, "type");
        String brief = JsonUtils2.getString(jsonObject, "brief");
        Meta meta = new Meta();
        meta.setBrief(brief);
        approvalItem.setId(id);
        approvalItem.setStatus(status);
        approvalItem.setLastUpdateTime(time);
        approvalItem.setOwnerInfo(userMeta);
        approvalItem.setTitle(title);
        approvalItem.setType(type);
        approvalItem.meta = meta;
        approvalItem.setListType(5);
        return approvalItem;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.approval_associate_list_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Collapsing the search action restores the unfiltered server list without animation;
        // expansion is always allowed.
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                resetList(false);
                return true;
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        ((SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.WHITE);
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 选择模式下，显示完成、搜索按钮
        if (ACTIVITY_TYPE_SELECT == activityType) {
            // Items are only switched on here; detail mode leaves them as the menu resource
            // defines them.
            menu.findItem(R.id.action_search).setVisible(true);
            menu.findItem(R.id.ok).setVisible(true);
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            menu.findItem(R.id.ok).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // OK in delete mode commits: the deleted rows leave selectedItems, and the list
            // returns to select mode over serverItems with the enter animation.
            if (ACTIVITY_TYPE_DELETE == activityType) {
                activityType = ACTIVITY_TYPE_SELECT;
                selectedItems.removeAll(removedItems);
                resetList(true);
                invalidateOptionsMenu();
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                // OK in select mode hands the selection back through an EventBus
                // AssociateTypeEvent rather than an activity result, then closes.
                ApprovalAssociateType associateType = new ApprovalAssociateType();
                associateType.setDataList(ApprovalListItem.convertAssociate(selectedItems));

                AssociateTypeEvent event = new AssociateTypeEvent(associateType);
                EventBus.getDefault().post(event);

                Logger.debug(getClass(), String.format(Locale.getDefault(), "select %d data", selectedItems.size()));
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back leaves select and detail modes at once without posting the selection.
        if (ACTIVITY_TYPE_SELECT == activityType) {
            finish();
        } else if (ACTIVITY_TYPE_DELETE == activityType) {
            activityType = ACTIVITY_TYPE_SELECT;
            resetList(true);
            invalidateOptionsMenu();
        } else if (ACTIVITY_TYPE_DETAIL == activityType) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLoad() {
        // Paging follows the mode: select mode extends whichever list is showing, detail mode
        // reports the end, and delete mode ignores the request.
        if (activityType == ACTIVITY_TYPE_SELECT) {
            if (searchMode) {
                loadMoreSearchResults();
                return;
            }
            loadMoreApprovals();
        } else if (activityType == ACTIVITY_TYPE_DETAIL) {
            AppHelper.showToast("暂无更多~");
            swipeRefreshView.setState(LoadingFooter.State.TheEnd);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh does nothing but stop the spinner.
        swipeRefreshView.setRefreshing(false);
    }

    /**
     * Shows the summary bar if it is hidden and writes the selectedItems count, e.g. three checked
     * rows put 3 into the text.
     */
    private void updateSelectedSummary() {
        if (sumLayout.getVisibility() == View.GONE) {
            sumLayout.setVisibility(View.VISIBLE);
        }
        sumSelect.setText(String.format(Locale.getDefault(), "已经选择%d个表单", selectedItems.size()));
    }

    /**
     * Appends the next page of the current query; rows already selected appear checked.
     */
    private void loadMoreSearchResults() {
        Task.callInBackground(new Callable<List<ApprovalListItem>>() {
            @Override
            public List<ApprovalListItem> call() throws Exception {
                return searchApprovals(searchQuery, searchOffset, 25);
            }
        }).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
            @Override
            public Void then(Task<List<ApprovalListItem>> task) throws Exception {
                List<ApprovalListItem> result = task.getResult();
                // A failed task gives a null result, which only shows a toast and leaves the
                // footer state unchanged.
                if (null != result) {
                    if (result.isEmpty()) {
                        AppHelper.showToast("暂无更多~");
                        swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    } else {
                        // e.g. a first page of 25 hits set the offset to 25, so a second page of
                        // 10 makes it 35.
                        searchOffset += result.size();
                        swipeRefreshView.setState(LoadingFooter.State.Normal);
                        for (ApprovalListItem item : result) {
                            boolean isSelected = selectedItems.contains(item);
                            displayItems.add(new SelectableItem(item, isSelected));
                        }
                        if (null != mListView.getAdapter()) {
                            mListView.getAdapter().notifyDataSetChanged();
                        }
                    }
                } else {
                    AppHelper.showToast("暂无更多~");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Appends the next unfiltered page; onLoad only calls this while no search hits are showing.
     */
    private void loadMoreApprovals() {
        Task.callInBackground(new Callable<List<ApprovalListItem>>() {
            @Override
            public List<ApprovalListItem> call() throws Exception {
                return fetchApprovals(loadOffset, 25);
            }
        }).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
            @Override
            public Void then(Task<List<ApprovalListItem>> task) throws Exception {
                List<SelectableItem> list = new ArrayList<>();
                List<ApprovalListItem> items = task.getResult();
                if (null != items) {
                    // Fetched rows also go into serverItems, so resetList later rebuilds the list
                    // including every page loaded.
                    serverItems.addAll(items);
                    for (ApprovalListItem item : items) {
                        boolean isSelected = selectedItems.contains(item);
                        list.add(new SelectableItem(item, isSelected));
                    }
                }

                // The row list is never null. The offset is
                // taken from the displayed row count, which matches the server count only while no
                // search results are showing.
                if (list.isEmpty()) {
                    AppHelper.showToast("暂无更多~");
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                } else {
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                    displayItems.addAll(list);
                    mListView.getAdapter().notifyDataSetChanged();
                    loadOffset = displayItems.size();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Rebuilds rows from serverItems with checks taken from selectedItems and leaves search mode;
     * keepAnimate plays the select animation when leaving delete mode, while collapsing search
     * refreshes directly. It also shows the summary bar again.
     */
    protected void resetList(boolean keepAnimate) {
        displayItems.clear();
        emptyView.setVisibility(View.GONE);
        searchMode = false;

        for (final ApprovalListItem item : serverItems) {
            boolean isSelected = selectedItems.contains(item);
            displayItems.add(new SelectableItem(item, isSelected));
        }
        if (displayItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
        // A fresh adapter rebinds every row under the current activityType.
        mListView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(new AssociateListAdapter()));

        if (keepAnimate) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.associate_select);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mListView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mListView.startAnimation(animation);
        } else {
            mListView.getAdapter().notifyDataSetChanged();
        }
        updateSelectedSummary();
    }

    /**
     * Replaces the rows with search hits and leaves serverItems untouched, so collapsing search
     * can restore the unfiltered list.
     */
    protected void showSearchResults(List<ApprovalListItem> items) {
        displayItems.clear();
        searchMode = true;
        for (ApprovalListItem item : items) {
            boolean isSelected = selectedItems.contains(item);
            displayItems.add(new SelectableItem(item, isSelected));
        }
        if (null != mListView.getAdapter()) {
            mListView.getAdapter().notifyDataSetChanged();
        }
    }

    protected SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            searchQuery = query;
            // Empty submits are ignored; the listener still returns true, so the SearchView takes
            // no default action.
            if (!TextUtils.isEmpty(searchQuery)) {
                // a new query starts from the first page
                searchOffset = 0;
                Task.callInBackground(new Callable<List<ApprovalListItem>>() {
                    @Override
                    public List<ApprovalListItem> call() throws Exception {
                        return searchApprovals(searchQuery, searchOffset, 25);
                    }
                }).continueWith(new Continuation<List<ApprovalListItem>, Void>() {
                    @Override
                    public Void then(Task<List<ApprovalListItem>> task) throws Exception {
                        List<ApprovalListItem> result = task.getResult();
                        if (null != result) {
                            // The next search page starts after this one, e.g. 25 hits make the
                            // next request use offset 25; with zero hits the rows on screen stay
                            // unchanged.
                            searchOffset = result.size();
                            if (result.isEmpty()) {
                                AppHelper.showToast("暂无搜索结果");
                            } else {
                                showSearchResults(result);
                            }
                        } else {
                            AppHelper.showToast("暂无搜索结果");
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to the SearchView; searching happens only on
            // submit.
            return false;
        }
    };

    /**
     * Row adapter over displayItems; it reads activityType at bind time, so a mode change needs a
     * full rebind.
     */
    protected class AssociateListAdapter extends BaseRecyclerAdapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssociateApprovalViewHolder viewHolder = (AssociateApprovalViewHolder) holder;
            bindItemViewHolder(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Clears the background of list_item_main when the layout has that view.
         */
        public AssociateApprovalViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.associate_approval_item_layout, parent, false);
            View contentView = itemView.findViewById(R.id.list_item_main);
            if (null != contentView) {
                contentView.setBackgroundDrawable(null);
            }
            return new AssociateApprovalViewHolder(itemView);
        }

        public void bindItemViewHolder(final AssociateApprovalViewHolder viewHolder, int position) {
            // Rows are read live from displayItems, so every change to that list must be followed
            // by an adapter notification.
            final SelectableItem displayItem = displayItems.get(position);
            if (null == displayItem) {
                return;
            }

            final ApprovalListItem item = displayItem.item;
            if (null == item) {
                return;
            }
            viewHolder.titleText.setText(item.getTitle());
            final String approvalId = item.getId();
            // The owner id comes from the approver info, or is empty when that is missing, and
            // only decides isMyApproval for the status binder.
            final String approvalOwnerId = item.getApproverInfo() == null ? "" : item.getApproverInfo().id;
            boolean isMyApproval = Account.getInstance().isCurrentUserId(approvalOwnerId);

            ApprovalListBinder.bindItem(item,
                    viewHolder.itemView,
                    viewHolder.dateCreateText,
                    viewHolder.dateUpdateText,
                    viewHolder.titleText,
                    viewHolder.avatarView,
                    viewHolder.ownerNameText,
                    viewHolder.departmentText,
                    viewHolder.briefText);

            // The last argument tells the binder whether the screen is in detail mode.
            ApprovalListBinder.bindStatus(context, item,
                    viewHolder.statusText,
                    viewHolder.statusBgView,
                    approvalId,
                    item.getStatus(),
                    0,
                    isMyApproval,
                    item.getApproverInfo(),
                    item.getApprovalListInfo(), activityType == ACTIVITY_TYPE_DETAIL);

            //切换到删除模式将删除按钮与删除事件绑定在一起。
            if (ACTIVITY_TYPE_DELETE == activityType) {
                // In delete mode the checkbox is reused as a delete button by swapping its
                // drawable.
                viewHolder.checkBox.setButtonDrawable(R.drawable.time_item_del_icon);
                viewHolder.checkBox.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Removes the wrapper by identity, since SelectableItem does not override
                        // equals, then records the item so OK can drop it from selectedItems.
                        displayItems.remove(displayItem);
                        removedItems.add(item);
                        if (displayItems.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        if (null != mListView.getAdapter()) {
                            // The position is read at click time rather than captured at bind
                            // time, because earlier removals shift rows; the range notification
                            // rebinds the rows after it.
                            int removedPosition = viewHolder.getAdapterPosition();
                            mListView.getAdapter().notifyItemRemoved(removedPosition);
                            mListView.getAdapter().notifyItemRangeChanged(removedPosition, getItemCount());
                        }
                    }
                });
            } else if (ACTIVITY_TYPE_SELECT == activityType) {
                if (null != viewHolder.checkBox) {
                    viewHolder.checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    // The checked state is set on every bind because a recycled view still carries
                    // the previous row's state.
                    viewHolder.checkBox.setChecked(displayItem.checked);

                    viewHolder.checkBox.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            if (v instanceof CheckBox) {
                                CheckBox checkBox = (CheckBox) v;
                                // A CheckBox toggles itself before its click listener runs, so
                                // isChecked is already the new state; it is copied into the row
                                // wrapper and into selectedItems.
                                boolean isChecked = checkBox.isChecked();
                                displayItem.checked = isChecked;

                                if (isChecked) {
                                    selectedItems.add(item);
                                } else {
                                    selectedItems.remove(item);
                                }
                                updateSelectedSummary();
                            }
                        }
                    });
                }
            } else if (ACTIVITY_TYPE_DETAIL == activityType) {
                // Detail mode hides the checkbox so the list is read-only.
                viewHolder.checkBox.setVisibility(View.GONE);
            }

            if (null != viewHolder.rootView) {
                // Tapping a row opens the approval detail in every mode.
                viewHolder.rootView.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        ApprovalDetailActivity.navApprovalDetailActivity(context, item.getId(), item.getType());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return displayItems.size();
        }
    }

    /**
     * Pairs a row with its checkbox state; checked is copied from selectedItems when rows are
     * built and then follows the user's clicks.
     */
    protected class SelectableItem {
        public ApprovalListItem item;
        public boolean checked;

        public SelectableItem(ApprovalListItem item, boolean checked) {
            this.item = item;
            this.checked = checked;
        }
    }

    /**
     * The base constructor calls getRootView and getCheckBox, so implementations run before
     * subclass fields are set and may rely only on itemView.
     */
    public static abstract class AssociateListAdapterViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CheckBox checkBox;

        public AssociateListAdapterViewHolder(View itemView) {
            super(itemView);
            rootView = getRootView();
            checkBox = getCheckBox();
        }

        protected abstract View getRootView();

        protected abstract CheckBox getCheckBox();
    }

    /**
     * Looks up the approval row's views by id once per holder, so binding only assigns data.
     */
    static class AssociateApprovalViewHolder extends AssociateListAdapterViewHolder {

        public TextView titleText;
        public SimpleDraweeView avatarView;
        public TextView ownerNameText;
        public TextView dateUpdateText;
        public TextView dateCreateText;
        public TextView statusText;
        public ImageView statusBgView;
        public TextView departmentText;

        public TextView briefText;


        public AssociateApprovalViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            ownerNameText = (TextView) itemView.findViewById(R.id.ownerName);
            dateUpdateText = (TextView) itemView.findViewById(R.id.date_update);
            dateCreateText = (TextView) itemView.findViewById(R.id.date_create);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            departmentText = (TextView) itemView.findViewById(R.id.user_department);
            briefText = (TextView) itemView.findViewById(R.id.approval_brief);
            statusBgView = (ImageView) itemView.findViewById(R.id.status_bg);
        }

        @Override
        protected View getRootView() {
            return itemView.findViewById(R.id.root);
        }

        @Override
        protected CheckBox getCheckBox() {
            return (CheckBox) itemView.findViewById(R.id.check);
        }
    }
}
