/*
 * Shows a pageable, pull-to-refresh list of opportunities, lets the user pick one, and returns
 * that pick to the caller. The select type in the intent chooses the source: either all
 * opportunities scoped to the current user's id, or the opportunities of one customer passed in
 * the intent. Both loaders share the offset counter and the opportunities list. Each non-empty
 * page is appended and advances the offset by its size, while a refresh zeroes both before
 * fetching again. The ok menu item reads the adapter's current selection and sends it back in the
 * result intent under the opportunity key.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.SelectOpportunityAdapter;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectOpportunityActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra key used both for the preselected opportunity passed in and for the chosen
     * opportunity sent back in the result.
     */
    public static final String OPPORTUNITY = "opportunity";
    public static final String SELECT_TYPE = "selectType";
    /**
     * Default mode when the intent carries no select type; the value 1 restricts the list to one
     * customer.
     */
    public static final int SELECT_FROM_ALL = 2;
    public static final int SELECT_FROM_A_CUSTOMER = 1;
    public static final String MUST_BE_THE_CUSTOMER = "must_be_the_customer";

    /**
     * Number of items already loaded, sent as the paging offset; after two full pages of 20 it is
     * 40.
     */
    private int offset;
    private CustomerModel customer;
    private OpportunityModel opportunity;

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private View emptyView;
    private List<OpportunityModel> opportunities;
    private SelectOpportunityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_opportunity);
        setupToolbar();
        // The adapter is built later with this same list instance, so later addAll and clear calls
        // on it show up through notifyDataSetChanged.
        opportunities = new ArrayList<>();

        Intent intent = getIntent();
        // A missing extra falls back to 2, the all-opportunities mode; the customer extra is only
        // read in mode 1, otherwise customer stays null.
        selectType = intent.getIntExtra(SELECT_TYPE, SELECT_FROM_ALL);
        if (selectType == SELECT_FROM_A_CUSTOMER) {
            customer = (CustomerModel) intent.getSerializableExtra(MUST_BE_THE_CUSTOMER);
        }
        opportunity = (OpportunityModel) intent.getSerializableExtra(OPPORTUNITY);

        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);

        setTitle("选择商机");
        initEmptyView();

        // The adapter gets the shared list, the incoming opportunity and the customer; its
        // selection is what onOptionsItemSelected sends back.
        adapter = new SelectOpportunityAdapter(this, opportunities, opportunity, customer);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        HeaderAndFooterRecyclerViewAdapter footerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(footerAdapter);

        String ownerId = Account.getInstance().getUserId();
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        // The current user's id must be in userIds before the first load, because
        // loadAllOpportunities sends it as the scope; StringUtils.toLong converts the account's
        // string id.
        userIds.add(StringUtils.toLong(ownerId));
        getOpportunityList();
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
    }

    /**
     * Shared by the first load, load-more and refresh; a selectType of 2 takes the all path, and
     * any other value takes the customer path.
     */
    public void getOpportunityList() {
        if (selectType == SELECT_FROM_ALL) {
            loadAllOpportunities();
        } else {
            loadCustomerOpportunities();
        }
    }

    private void loadAllOpportunities() {
        // Requests a page of 20 starting at the current offset for the ids in userIds; -1 is
        // passed through as is.
        OpportunityApi.listFeedsByScopeProgress(this, -1, userIds, offset, 20, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object obj) {
                List<OpportunityModel> list = (List<OpportunityModel>) obj;
                // Only a non-empty page is appended and moves the offset, so an empty reply leaves
                // the paging position where it was.
                if (!list.isEmpty()) {
                    opportunities.addAll(list);
                    offset += list.size();
                    adapter.notifyDataSetChanged();
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // An empty page after earlier data marks the footer as the end. An empty first
                // page leaves the footer alone and lets the empty view show.
                if (!opportunities.isEmpty() && list.isEmpty()) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                // The empty view is visible only while nothing at all has been loaded.
                updateEmptyView();
                swipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFailed(String message) {
                // On failure the list and offset are kept, so the next load-more retries the same
                // offset.
                Toast.makeText(SelectOpportunityActivity.this, message, Toast.LENGTH_SHORT).show();
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                swipeRefreshView.setRefreshing(false);
            }
        });
    }

    private void loadCustomerOpportunities() {
        OpportunityApi.listCustomerOpportunities(this, customer.getId(), offset, 20, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object obj) {
                Map<String, List<OpportunityModel>> opportunitiesMap = (Map<String, List<OpportunityModel>>) obj;
                // This endpoint's result is a map, and the page sits under the "opportunityList"
                // key.
                List<OpportunityModel> list = opportunitiesMap.get("opportunityList");
                if (!list.isEmpty()) {
                    opportunities.addAll(list);
                    offset += list.size();
                    adapter.notifyDataSetChanged();
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                if (!opportunities.isEmpty() && list.isEmpty()) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                updateEmptyView();
                swipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFailed(String message) {
                swipeRefreshView.setState(LoadingFooter.State.Normal);
                swipeRefreshView.setRefreshing(false);
                Toast.makeText(SelectOpportunityActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void refreshList() {
        // The offset and list are reset before fetching, so the first page replaces the old rows
        // instead of being appended after them.
        offset = 0;
        opportunities.clear();
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        getOpportunityList();
    }

    private void updateEmptyView() {
        if (opportunities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Load-more simply continues from the current offset.
     */
    @Override
    public void onLoad() {
        getOpportunityList();
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    private int selectType;
    /**
     * Owner ids sent with the all-opportunities request; filled once in onCreate.
     */
    ArrayList<Long> userIds = new ArrayList<>();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索商机");
        // The search item is hidden, and both query callbacks return false, so searching has no
        // effect on this screen.
        searchItem.setVisible(false);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ok) {
            // The selection goes back under the OPPORTUNITY key with result code 20, and the
            // activity closes.
            opportunity = adapter.getSelectedOpportunity();
            Intent data = new Intent();
            data.putExtra(OPPORTUNITY, opportunity);
            setResult(20, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
