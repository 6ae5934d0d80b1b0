/*
 * Shows a paged, pull-to-refresh list of the opportunities belonging to the customer passed in the
 * launching intent. Create, view and delete actions are gated on the permission codes the server
 * returns with each page. loadOpportunities appends each page of 20 to the opportunities list that
 * the adapter renders. refreshView clears that list and bumps loadGeneration so that replies to
 * older requests are dropped. Swipe refresh, load-more, and change or delete events on the
 * EventBus all end in loadOpportunities, and a deletion reloads the screen only through its own
 * event handler.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.DictItem;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.model.PreModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

public class CustomerOpportunityListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, ItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    private RecyclerView recyclerView;
    private CrmOpportunityAdapter adapter;
    private FloatingActionButton addButton;
    /**
     * Shared with the adapter by reference, so it is only mutated in place; the RecyclerView is
     * notified after each change.
     */
    private List<OpportunityModel> opportunities = new ArrayList<>();
    private CustomerModel customer;
    private CustomSwipeRefreshView refreshLayout;
    private View emptyView;
    /**
     * Offset sent as the paging start; it grows by the size of each non-empty page and only
     * refreshView resets it to zero.
     */
    private int loadedCount = 0;
    /**
     * When true, loadOpportunities skips the blocking loading indicator; swipe refresh and
     * load-more set it, and any reply clears it.
     */
    private boolean silentLoad = false;
    /**
     * A success callback compares this with the value captured when its request was sent. For
     * example, a page requested at generation 2 that arrives after a refresh moved the counter to
     * 3 is ignored.
     */
    private int loadGeneration = 0;
    /**
     * Holds the permission codes from the latest successful reply; it is empty until the first
     * page arrives, so every permission check fails before then.
     */
    private List<String> operations = new ArrayList<>();
    private List<DictItem> dictItems = new ArrayList<>();
    private List<DictItem> extraDictItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opportunity);
        EventBus.getDefault().register(this);
        // Read before the first load, which sends this customer's id as the request key.
        customer = (CustomerModel) getIntent().getSerializableExtra("customerModel");
        initViews();
        initRecyclerAdapter();
        loadOpportunities();
    }

    private void initViews() {
        initToolbar();
        setTitle("商机");
        refreshLayout = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        initEmptyView();
    }

    private void initRecyclerAdapter() {
        adapter = new CrmOpportunityAdapter(this, opportunities);
        // The RecyclerView holds this wrapper rather than the CrmOpportunityAdapter itself, which
        // is why loadOpportunities notifies recyclerView.getAdapter().
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        adapter.setItemClickListener((ItemClickListener) this);
        adapter.setItemLongClickListener((ItemLongClickListener) this);
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checked at click time against the latest operations, so a tap before the first
                // reply shows the no-permission toast.
                if (operations.contains("OPPORTUNITY_CREATE")) {
                    openCreateOpportunity();
                } else {
                    Toast.makeText(CustomerOpportunityListActivity.this, R.string.crm_no_permission_create_opportunity, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
    }

    /**
     * Picks one of three messages. Without access it names the customer's owner, or leaves the
     * name blank when the customer or owner info is missing; with access, the hint depends on
     * whether create is also allowed.
     */
    private void updateEmptyView() {
        if (opportunities.isEmpty()) {
            TextView titleView = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView hintView = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            if (operations.contains("OPPORTUNITY_ACCESS")) {
                if (operations.contains("OPPORTUNITY_CREATE")) {
                    titleView.setText("暂无商机");
                    hintView.setText("还没有商机,快去右下角添加吧~");
                } else {
                    titleView.setText("暂无商机");
                    hintView.setText("暂时没有商机哦~");
                }
            } else {
                titleView.setText("您无权查看和编辑这个客户的商机信息");
                hintView.setText(String.format("请联系客户的负责人%s授权", customer != null && customer.getOwnerInfo() != null ? customer.getOwnerInfo().fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadOpportunities() {
        if (!silentLoad) {
            showLoading();
        }
        // Captured per request so the callback can tell whether a refresh happened while this
        // request was in flight.
        final int generation = loadGeneration;
        OpportunityApi.listCustomerOpportunities(CustomerOpportunityListActivity.this, customer.getId(), loadedCount, 20, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                // Only success is filtered by generation; a stale failure still dismisses loading,
                // toasts and clears silentLoad.
                if (generation != loadGeneration) {
                    return;
                }
                if (!silentLoad) {
                    dismissLoading();
                }
                Map map = (Map) data;
                List<String> operationList = (List<String>) map.get("operations");
                List<OpportunityModel> opportunityList = (List<OpportunityModel>) map.get("opportunityList");
                operations.clear();
                // The codes are replaced on every page rather than merged, so the newest reply
                // decides all permission checks.
                operations.addAll(operationList);
                // A non-empty page resets the footer to Normal even if it held fewer than 20
                // items, so the end is only detected by a later empty reply. For example, with 40
                // items loaded, an empty third page switches the footer to TheEnd. If both the
                // page and the list are empty, the footer is left as is and the empty view is
                // shown.
                if (!opportunityList.isEmpty()) {
                    opportunities.addAll(opportunityList);
                    loadedCount += opportunityList.size();
                    refreshLayout.setState(LoadingFooter.State.Normal);
                }
                if (!opportunities.isEmpty() && opportunityList.isEmpty()) {
                    refreshLayout.setState(LoadingFooter.State.TheEnd);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
                addButton.setVisibility(operations.contains("OPPORTUNITY_CREATE")?View.VISIBLE:View.GONE);
                updateEmptyView();
                refreshLayout.setRefreshing(false);
                // Reset so that the next load started outside a gesture, such as an event-driven
                // refreshView, shows the indicator again.
                silentLoad = false;
            }

            @Override
            public void onFailed(String message) {
                if (!silentLoad) {
                    dismissLoading();
                }
                Toast.makeText(CustomerOpportunityListActivity.this, message, Toast.LENGTH_SHORT).show();
                refreshLayout.setRefreshing(false);
                silentLoad = false;
            }
        });
    }


    @Override
    public void onItemClick(View view, int position) {
        // The adapter position indexes opportunities directly.
        if (operations.contains("OPPORTUNITY_ACCESS")) {
           startActivity(OpportunityDetailActivity.getIntent(CustomerOpportunityListActivity.this, opportunities.get(position).getId()));
        } else {
            Toast.makeText(this, R.string.crm_no_permission_view_opportunity, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteOpportunity(long opportunityId) {
        OpportunityApi.deleteOpportunity(this, opportunityId, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                // Only a returned value of 0 counts as success; any other value produces no
                // message and no reload.
                if ((Integer) data == 0) {
                    Toast.makeText(CustomerOpportunityListActivity.this, "删除商机成功", Toast.LENGTH_SHORT).show();
                    // The list is not edited here; the posted event reaches this activity's
                    // onEvent(OnDeleteEvent), which reloads from offset 0.
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent event = new OnDeleteEvent<>(EventType.OPPORTUNITY);
                            EventBus.getDefault().post(event);
                        }
                    });

                }
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(CustomerOpportunityListActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openCreateOpportunity() {
        OpportunityApi.getCreatePreModel(this, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object data) {
                Intent intent = CrmOpportunityActivity.getIntent(CustomerOpportunityListActivity.this, (PreModel) data, customer);
                startActivity(intent);
            }

            @Override
            public void onFailed(String message) {
                Toast.makeText(CustomerOpportunityListActivity.this, message, Toast.LENGTH_SHORT).show();
                // A failure to fetch the create form closes this whole list screen, not just the
                // create attempt.
                finish();
            }
        });
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        final OpportunityModel opportunity = opportunities.get(position);
        if (operations.contains("OPPORTUNITY_DELETE")) {
            // Tracks a custom statistic event each time a permitted user opens the delete dialog.
            StatisticFacade.trackCustomEvent("M10260");
            new MaterialDialog.Builder(this)
                    .title(opportunity == null ? "" : opportunity.getName())
                    .items(new CharSequence[]{"确定删除该商机"})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            // The dialog has a single item, so index 0 is the delete confirmation.
                            switch (which) {
                                case 0:
                                    deleteOpportunity(opportunity.getId());
                                    break;
                            }
                        }
                    }).build()
                    .show();
        } else {
            Toast.makeText(this, R.string.crm_no_permission_delete_opportunity, Toast.LENGTH_SHORT).show();
        }
        // Returns true even when permission is denied, so the long press is always consumed.
        return true;
    }

    /**
     * Clears the count and list and bumps the generation before reloading, so the request starts
     * at offset 0 and older in-flight pages are discarded. When called from the event handlers,
     * silentLoad is false and the loading indicator is shown.
     */
    public void refreshView() {
        loadedCount = 0;
        opportunities.clear();
        loadGeneration++;
        refreshLayout.setState(LoadingFooter.State.Normal);
        loadOpportunities();
    }


    @Override
    public void onLoad() {
        // Keeps the existing items and offset, so the next page is appended after those already
        // loaded.
        silentLoad = true;
        loadOpportunities();
    }

    @Override
    public void onRefresh() {
        // Must be set before refreshView, because the loadOpportunities call inside it reads the
        // flag.
        silentLoad = true;
        refreshView();
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate, so events stop reaching this activity once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(OnOpportunityChangedEvent event) {
        refreshView();
    }

    /**
     * Delete events for other entity types are ignored; only opportunity deletions trigger a
     * reload.
     */
    public void onEvent(OnDeleteEvent event) {
        if (event.type == EventType.OPPORTUNITY) {
            refreshView();
        }
    }

}
