/*
 * Shows a paged, pull-to-refresh list of CRM opportunities that the user can narrow by scope (own
 * or subordinates'), by filters and by sort order. onCreate builds the views and the default
 * query, then fetches the feed rule; that rule's success adjusts filters and sorts and starts the
 * first list load through refreshView. Every load reads the shared FilterQuery, the sort fields
 * and scopeType, and uses the current list size as the paging offset. The EventBus registration
 * made in onCreate lets a change event, including the one posted after a delete here, reload the
 * list until onDestroy unregisters it.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.CustomFieldViewBuilder;
import com.pelvara.app.oa.crm.controller.FilterPanel;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.controller.SortPanel;
import com.pelvara.app.oa.crm.event.OnCrmCommentChangeEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.FeedRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.util.SortOptions;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen reachable by deep link; it acts as its own refresh, load-more and item
 * click/long-click listener, so all list callbacks land in this one instance.
 */
@DeepLink("qywzk://crm/opportunity")
public class OpportunityListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, ItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * 筛选查询动画
     */
    private View coverLayout;
    /**
     * Tapping this row opens the filter panel below the divider and dims the list behind it.
     */
    private LinearLayout filterLayout;
    private LinearLayout sortLayout;
    private View divider;
    private TextView filterButton;
    private TextView sortButton;
    /**
     * Gives both the pull-to-refresh spinner and the load-more footer, whose state (Normal,
     * TheEnd, NetWorkError) is set after every request.
     */
    private CustomSwipeRefreshView swipeRefreshLayout;
    private RecyclerView recyclerView;
    private CrmOpportunityAdapter adapter;

    /**
     * Grey and orange versions of each toolbar icon, sized once in initViews and swapped in to
     * mark a panel as open or active.
     */
    private Drawable filterIcon, filterIconOrange;
    private Drawable sortIcon, sortIconOrange;
    /**
     * One query object shared by the filter panel and every list request; its filters list is
     * replaced whole when the panel reports a change.
     */
    private FilterQuery condition;
    private FilterPanel filterPopup;
    private SortPanel sortPopup;

    private View emptyView;
    private FloatingActionButton fab;
    private TextView scopeTextView;
    /**
     * Stays null until getFeedRule succeeds; it is also passed on to the search screen.
     */
    private FeedRule feedRule;

    /**
     * 0 lists the user's own opportunities through listMyFeeds, 1 lists subordinates' through
     * listSubFeeds; no other value starts a request.
     */
    private int scopeType;
    private String sortField;
    private String sortOrder;

    /**
     * Backing list handed to the adapter; refreshView clears it and each page is appended, so its
     * size is also the next paging offset.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();

    public static Intent buildIntent(Context context) {
        return buildIntent(context, false);
    }

    /**
     * The boolean extra makes onCreate hide the toolbar's up arrow when the screen runs inside the
     * main tab host.
     */
    public static Intent buildIntent(Context context, boolean inMainTabActivity) {
        Intent intent = new Intent(context, OpportunityListActivity.class);
        intent.putExtra("in_main_tab_activity", inMainTabActivity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_opportunity_list);

        // Registered here and unregistered in onDestroy so onEvent can reload the list after
        // changes.
        EventBus.getDefault().register(this);

        inMainTabActivity = getIntent().getBooleanExtra("in_main_tab_activity", false);

        // Order matters: the filter and sort panels built in initConditions must exist before
        // loadFeedRule's callback updates them and loads the first page.
        initViews();
        initConditions();
        loadFeedRule();

    }

    /**
     * True while a pull-to-refresh or load-more request runs; it suppresses the blocking loading
     * dialog, since the swipe view shows its own progress instead.
     */
    private boolean loadingMore = false;

    private void initViews() {
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(!inMainTabActivity);
            actionBar.setDisplayShowHomeEnabled(!inMainTabActivity);
        }

        scopeTextView = (TextView) findViewById(R.id.tv_text_with_icon);

        initScopeSelector();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        emptyView = findViewById(R.id.empty_view);
        filterButton = (TextView) findViewById(R.id.btn_filter);
        sortButton = (TextView) findViewById(R.id.btn_sort);
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        sortLayout = (LinearLayout) findViewById(R.id.layout_sort);
        divider = findViewById(R.id.divider);
        coverLayout = findViewById(R.id.cover_layout);

        swipeRefreshLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);

        // setCompoundDrawables uses each drawable's existing bounds, so every icon is given a 16dp
        // square here before it is shown.
        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        filterIcon.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        filterIconOrange = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconOrange.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));

        sortIcon = getResources().getDrawable(R.drawable.icon_sort);
        sortIcon.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        sortIconOrange = getResources().getDrawable(R.drawable.icon_sort_orange);
        sortIconOrange.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));

        initEmptyView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CrmOpportunityAdapter(this, opportunities);
        // The adapter is wrapped so the list can carry the load-more footer.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadListener(this);
        adapter.setItemClickListener((ItemClickListener) this);
        adapter.setItemLongClickListener((ItemLongClickListener) this);

        fab.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                createOpportunity();
            }
        });

        filterButton.setCompoundDrawables(filterIcon, null, null, null);
        filterLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The panel edits a copy, so condition.filters changes only when the panel calls
                // onFiltersChanged.
                List<Filter> filters = CrmFilters.copyFilters(condition.filters);
                filterPopup.updateFilters(filters);
                filterPopup.showAt(divider);
                fadeInCover();
                filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
            }
        });
        sortLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                sortPopup.showAt(divider);
                fadeInCover();
                sortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortButton.setCompoundDrawables(sortIconOrange, null, null, null);
            }
        });

    }

    /**
     * Runs before initConditions, so condition is still null here; applyScope is only reached
     * later, from a user selection.
     */
    private void initScopeSelector() {
        List<QuickMenu.MenuItem> menuItems = new ArrayList<>();
        menuItems.add(new QuickMenu.MenuItem(0, "我的商机"));
        menuItems.add(new QuickMenu.MenuItem(1, "我下属的商机"));
        new QuickMenu(this, scopeTextView, menuItems, new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String title) {
                scopeTextView.setText(title);
                if (index == 0) {
                    scopeType = 0;
                } else if (index == 1) {
                    scopeType = 1;
                }

                applyScope(scopeType);
            }
        });

        scopeTextView.setVisibility(View.VISIBLE);

        // A deep-link launch with type "sub" opens on the subordinates' scope; any other launch
        // starts on the user's own scope.
        if (getIntent().getBooleanExtra("is_deep_link_flag", false)) {
            if (TextUtils.equals("sub", getIntent().getStringExtra("type"))) {
                scopeType = 1;
                scopeTextView.setText("我下属的商机");
            } else {
                scopeType = 0;
                scopeTextView.setText("我的商机");
            }
        } else {
            scopeType = 0;
            scopeTextView.setText("我的商机");
        }
    }

    /**
     * Shows the "scope" filter only for the subordinates' list (scopeType 1), hides it for the
     * user's own, then reloads from offset zero.
     */
    private void applyScope(int scopeType) {
        if (scopeType == 0) {
            CrmFilters.hideFilter(condition.filters, "scope");
        } else if (scopeType == 1) {
            CrmFilters.showFilter(condition.filters, "scope");
        }
        refreshView();
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
    }

    /**
     * Default order is createdAt descending; the sort panel gets the same field and order so its
     * initial selection matches the query.
     */
    private void initConditions() {
        sortField = "createdAt";
        sortOrder = "DESC";

        condition = new FilterQuery(CrmFilters.buildOpportunityFilters(), sortField, sortOrder);

        filterPopup = new FilterPanel(this, condition.filters);
        filterPopup.setListener(new FilterPanel.FilterChangeListener() {
            @Override
            public void onFiltersChanged(List<Filter> filters) {
                condition.filters  = filters;
                refreshView();
            }
        });
        // On dismiss the filter button stays orange while CrmFilters.isAllFiltersFilled returns
        // false and turns grey again when it returns true.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fadeOutCover();

                if (!CrmFilters.isAllFiltersFilled(condition.filters)) {
                    filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    filterButton.setCompoundDrawables(filterIconOrange, null, null, null);
                } else {
                    filterButton.setTextColor(getResources().getColor(R.color.color_666666));
                    filterButton.setCompoundDrawables(filterIcon, null, null, null);
                }
            }
        });

        sortPopup = new SortPanel(this, SortOptions.getBusinessSorts(), sortField, sortOrder);
        // A new sort only updates the button label and the sort fields; loadOpportunities copies
        // them into the query before each request.
        sortPopup.setListener(new SortPanel.SortChangeListener() {
            @Override
            public void onSortChanged(Sort sort, String order) {
                sortButton.setText(sort.title);
                sortField = sort.orderType;
                sortOrder = order;
                refreshView();
            }
        });
        // The sort button always turns grey again on dismiss, whatever order was chosen.
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                fadeOutCover();

                Drawable drawable = getResources().getDrawable(R.drawable.icon_sort);
                drawable.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
                sortButton.setCompoundDrawables(drawable, null, null, null);
                sortButton.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });

    }

    /**
     * The cover is made visible before the 300 ms fade from transparent to opaque so the animation
     * can be seen.
     */
    private void fadeInCover() {
        coverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();
    }

    private void fadeOutCover() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding the cover only after the fade ends keeps it visible for the whole
                // animation, then removes it from the layout.
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Starts again from page one: clearing the list resets the offset to 0 and the footer goes
     * back to Normal.
     */
    public void refreshView() {
        opportunities.clear();
        swipeRefreshLayout.setState(LoadingFooter.State.Normal);
        loadOpportunities();
    }

    /**
     * Requests 20 items from offset opportunities.size(); after two full pages the next request
     * asks for items 40 to 59.
     */
    private void loadOpportunities() {
        condition.name = sortField;
        condition.type = sortOrder;
        if (!loadingMore) {
            showLoading();
        }

        if (scopeType == 0) {
            OpportunityApi.listMyFeeds(this, condition, opportunities.size(), 20,
                    new OpportunityApi.OpportunityCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            // This local list shadows the field of the same name;
                            // appendOpportunities merges it into the field.
                            ArrayList<OpportunityModel> opportunities = (ArrayList<OpportunityModel>) obj;
                            appendOpportunities(opportunities);
                        }

                        @Override
                        public void onFailed(String error) {
                            // Failure ends either kind of load: the dialog closes only if it was
                            // shown, and the footer shows a network error.
                            if (!loadingMore) {
                                dismissLoading();
                            }
                            Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setState(LoadingFooter.State.NetWorkError);
                            loadingMore = false;
                        }
                    });
        } else if (scopeType == 1) {
            OpportunityApi.listSubFeeds(this, condition, opportunities.size(), 20,
                    new OpportunityApi.OpportunityCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ArrayList<OpportunityModel> opportunities = (ArrayList<OpportunityModel>) obj;
                            appendOpportunities(opportunities);
                        }

                        @Override
                        public void onFailed(String error) {
                            if (!loadingMore) {
                                dismissLoading();
                            }
                            Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setState(LoadingFooter.State.NetWorkError);
                            loadingMore = false;
                        }
                    });
        }
    }

    /**
     * Handles a received page: a non-empty page is appended and may show the guide; an empty page
     * after earlier items marks the end of the list.
     */
    private void appendOpportunities(List<OpportunityModel> opportunities) {
        if (!loadingMore) {
            dismissLoading();
        }
        if (!opportunities.isEmpty()) {
            OpportunityListActivity.this.opportunities.addAll(opportunities);
            swipeRefreshLayout.setState(LoadingFooter.State.Normal);
            showGuide();
        }
        // An empty first page leaves the footer unchanged, and the empty view below is shown
        // instead.
        if (opportunities.isEmpty() && !OpportunityListActivity.this.opportunities.isEmpty()) {
            swipeRefreshLayout.setState(LoadingFooter.State.TheEnd);
        }
        // The empty view depends on the whole accumulated list, not on the last page, so a short
        // final page still keeps the list visible.
        emptyView.setVisibility(OpportunityListActivity.this.opportunities != null && !OpportunityListActivity.this.opportunities.isEmpty() ? View.GONE : View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        // Cleared on every result so the next pull or scroll starts a fresh request.
        loadingMore = false;
    }

    /**
     * Deletes on the server, then reloads through the change event rather than editing the list in
     * place.
     */
    private void deleteOpportunity(final long id) {
        showLoading();
        OpportunityApi.deleteOpportunity(this, id, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                Integer result = (Integer) obj;
                // Only a result of 0 counts as success; any other value just closes the dialog
                // without a message.
                if (result == 0) {
                    Toast.makeText(OpportunityListActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();

                    // The events go out after a short delay on the UI thread; this activity's own
                    // onEvent receives OnOpportunityChangedEvent and reloads the list.
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new OnOpportunityChangedEvent());
                            EventBus.getDefault().post(new OnCrmCommentChangeEvent());
                        }
                    });
                }
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches a PreModel from the server before opening the create screen, which receives it as
     * the starting data.
     */
    private void createOpportunity() {
        showLoading();
        OpportunityApi.getCreatePreModel(this, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                PreModel preModel = (PreModel)obj;

                Intent intent = CrmOpportunityActivity.getIntent(OpportunityListActivity.this, preModel);
                startActivity(intent);
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first list load waits for this request; if it fails, only a toast is shown and no list
     * is fetched.
     */
    private void loadFeedRule() {
        showLoading();
        OpportunityApi.getFeedRule(this, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                feedRule = (FeedRule) obj;

                // Field rules from the feed rule adjust the built-in sort options and filters
                // before the custom fields are added.
                SortOptions.applyFieldRules(sortPopup.getSorts(), feedRule.fieldItems);
                CrmFilters.applyFieldRules(condition.filters, feedRule.fieldItems);

                if (CollectionUtils.isNotEmpty(feedRule.progressView)) {
                    // Only the first progress view from the rule is handed to the adapter.
                    adapter.setProgressStage(feedRule.progressView.get(0));
                }

                // Custom fields add extra filters and matching sort options, so both panels show
                // the same custom fields.
                CrmFilters.appendCustomFields(condition.filters, feedRule.customFieldItems);
                List<Sort> customSorts = CustomFieldViewBuilder.buildSortOptions(feedRule.customFieldItems);
                sortPopup.addSorts(customSorts);

                refreshView();
            }

            @Override
            public void onFailed(String error) {
                dismissLoading();
                Toast.makeText(OpportunityListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        startActivity(OpportunityDetailActivity.getIntent(this,
                opportunities.get(position).getId()));
    }

    /**
     * Deletion is offered only when the item's operations include "OPPORTUNITY_DELETE"; otherwise
     * a no-permission toast appears. Returning true in both cases consumes the long press.
     */
    @Override
    public boolean onItemLongClick(View view, int position) {
        final OpportunityModel model = opportunities.get(position);
        if (model != null && model.getOperations() != null && model.getOperations().contains("OPPORTUNITY_DELETE")) {
            StatisticFacade.trackCustomEvent("M10260");

            new MaterialDialog.Builder(this)
                    .title(model.getName())
                    .items(new CharSequence[] { "确定删除该商机"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // The dialog has one entry, so index 0 is the only choice that
                            // confirms the delete.
                            if (which == 0) {
                                deleteOpportunity(model.getId());
                            }
                        }
                    })
                    .build().show();
        } else {
            Toast.makeText(OpportunityListActivity.this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);

        MenuItem item = menu.findItem(R.id.iv_right);
        item.setIcon(R.drawable.icon_crm_search);
        item.setTitle("商机");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            // The search screen gets the current scope and feed rule, which is still null if
            // getFeedRule has not succeeded yet.
            Intent intent = OpportunitySearchActivity.getIntent(OpportunityListActivity.this,
                    scopeType, feedRule);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after every non-empty page; the guide points at the toolbar with a 100dp offset.
     */
    private void showGuide() {
        new UserGuideWindow.Builder(this, "guide_for_opportunity_list")
                .addStep(toolbar, 1,
                        AndroidUtils.dipToPx(100.0F), getString(R.string.guide_for_opportunity_list))
                .build().show();
    }

    @Override
    protected void onDestroy() {
        // filterPopup is checked for null, then released before the activity is destroyed.
        if (filterPopup != null) {
            filterPopup.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Load-more keeps the current items and fetches the next page at offset opportunities.size().
     */
    @Override
    public void onLoad() {
        loadingMore = true;
        loadOpportunities();
    }

    @Override
    public void onRefresh() {
        // Set before refreshView so loadOpportunities skips the loading dialog while the swipe
        // spinner is showing.
        loadingMore = true;
        refreshView();
    }

    /**
     * EventBus calls this for OnOpportunityChangedEvent posts, including the one sent after a
     * delete here, and reloads from the first page.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        refreshView();
    }
}
