/*
 * Lists the sales opportunities for one stage of a sales funnel, 20 at a time. The funnel arrives
 * as a serializable extra: its progress selects the stage and its name becomes the title.
 * Department contact ids are read from per-user shared preferences and sent as a filter on every
 * request. Pull-to-refresh and OnOpportunityChangedEvent both clear the list and fetch again from
 * offset zero, while reaching the bottom appends the next page at the current list size. The
 * activity stays registered on EventBus from onCreate until onDestroy, and tapping a row opens
 * that opportunity's detail screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.controller.OpportunityApi;
import com.pelvara.app.oa.crm.event.OnOpportunityChangedEvent;
import com.pelvara.app.oa.crm.model.FunnelModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 销售漏斗 - 机会列表
 */

public class SaleProgressActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeLayout;
    private CrmOpportunityAdapter adapter;
    /**
     * Contact filter sent with every list request; filled once in initViews and left empty when
     * nothing is stored.
     */
    private List<Long> depContactIds = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so adding to or clearing it here changes
     * what is shown once the adapter is notified.
     */
    private ArrayList<OpportunityModel> opportunities = new ArrayList<>();
    private View emptyView;
    /**
     * Funnel stage copied from funnel.progress in onCreate before the first load.
     */
    private int progress;
    private FunnelModel funnel;

    public static Intent buildIntent(Context context, FunnelModel funnel) {
        Intent intent = new Intent(context, SaleProgressActivity.class);
        intent.putExtra("sale_funnel_model", funnel);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_progress);
        initToolbar();
        EventBus.getDefault().register(this);
        // Must be read before initViews, which uses funnel.name for the title.
        funnel = (FunnelModel) getIntent().getSerializableExtra("sale_funnel_model");
        initViews();
        adapter = new CrmOpportunityAdapter(this, opportunities);
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(adapter);
        recyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadListener(this);
        adapter.setItemClickListener(this);
        // Set before loadOpportunities, which sends it as the stage to list.
        progress = funnel.progress;
        loadOpportunities();
    }

    private void initViews() {
        swipeLayout = (CustomSwipeRefreshView) findView(R.id.swipe_layout);
        recyclerView = (RecyclerView) findView(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findView(R.id.empty_view);
        initEmptyView();
        // Hidden until the first successful response decides whether the list is empty.
        emptyView.setVisibility(View.INVISIBLE);
        setTitle(funnel.name);
        String userId = Account.getInstance().getUserId();
        // The preferences file name includes the current user id, so each account keeps its own
        // stored contacts.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("crm_statistic_" + userId, Context.MODE_PRIVATE);
        String funnelContacts = sp.getString("funnelDepContacts", "");
        if (!TextUtils.isEmpty(funnelContacts)) {
            // The stored value joins ids with "、": "12、34" splits into "12" and "34" before
            // Contact.toLongIds converts them.
            final List<String> dep_contact = Arrays.asList(funnelContacts.split("、"));
            depContactIds.addAll(Contact.toLongIds(dep_contact));
        }
    }

    private void initEmptyView() {
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_opportunity);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无商机");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("这里还没有内容哦~");
    }

    private void updateEmptyView() {
        if (opportunities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void reload() {
        opportunities.clear();
        swipeLayout.setState(LoadingFooter.State.Normal);
        loadOpportunities();
    }

    private void loadOpportunities() {
        showLoading();
        // The offset is the current list size and the page size is 20. After two full pages the
        // next request starts at 40; after a clear it starts at 0.
        OpportunityApi.listFeedsByScopeProgress(this, progress, depContactIds, opportunities.size(), 20, new OpportunityApi.OpportunityCallback() {
            @Override
            public void onSuccess(Object object) {
                List<OpportunityModel> list = (List<OpportunityModel>) object;
                if (!list.isEmpty()) {
                    opportunities.addAll(list);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setState(LoadingFooter.State.Normal);
                }
                // An empty page after earlier items marks the end of the list. An empty first page
                // leaves the footer alone, and updateEmptyView then shows the empty view.
                if (list.isEmpty() && !opportunities.isEmpty()) {
                    swipeLayout.setState(LoadingFooter.State.TheEnd);
                }
                swipeLayout.setRefreshing(false);
                updateEmptyView();
                dismissLoading();
            }

            @Override
            public void onFailed(String error) {
                // A failed request keeps the loaded items and the empty view's state unchanged,
                // and only resets the spinner and footer.
                swipeLayout.setRefreshing(false);
                swipeLayout.setState(LoadingFooter.State.Normal);
                Toast.makeText(SaleProgressActivity.this, error, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    @Override
    public void onLoad() {
        loadOpportunities();
    }

    @Override
    public void onRefresh() {
        // Repeats reload's steps: clearing first makes the request start from offset 0.
        opportunities.clear();
        swipeLayout.setState(LoadingFooter.State.Normal);
        loadOpportunities();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the opportunities list directly to get the id for the detail
        // screen.
        startActivity(OpportunityDetailActivity.getIntent(this, opportunities.get(position).getId()));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered by EventBus to this onEvent method; any opportunity change reloads the whole list
     * from the start.
     */
    public void onEvent(OnOpportunityChangedEvent event) {
        reload();
    }
}
