/*
 * Lists the unpaid payment plans of a set of contacts in pages of 20, asking for each page at an
 * offset equal to the number of plans already held. refreshData clears planList and asks for the
 * first page, and onLoad asks for the next one; both go through loadPage. Its callback appends the
 * page, moves the footer state, toggles the empty view and stops the spinner. The loadingMore flag
 * is set by the swipe and load-more gestures to keep the blocking dialog away, and any response
 * resets it. An OnContractPlanChangedEvent on EventBus reloads the list from the start.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractPlanAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of the unpaid payment plans of a set of employees: the overdue ones (days 0) or those
 * due within the next 7, 15 or 30 days. Overdue plans are highlighted.
 */
public class ContractPlanListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Only days and highlighted go into the intent. The employee list is read back with
     * takeByClass in initRecyclerView, and if nothing is found there the contact list stays empty.
     */
    public static Intent getIntent(Activity activity, int days, boolean highlighted, List<Contact> employeeList) {
        Intent intent = new Intent(activity, ContractPlanListActivity.class);
        intent.putExtra("days", days);
        intent.putExtra("highlighted", highlighted);
        // The employee list travels through AppHelper's stash, as for the unfollowed customers.
        AppHelper.stashByClass(ContractPlanListActivity.class, employeeList);
        return intent;
    }

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;

    /**
     * planList is handed to the adapter and is only ever cleared or appended, never replaced; its
     * size is the offset for the next page request.
     */
    private List<ContractPlan> planList = new ArrayList<>();
    private List<Contact> contacts = new ArrayList<>();
    private ContractPlanAdapter adapter;
    private View emptyView;
    private int days;
    // set by pull-to-refresh and load-more so the loading dialog is not shown
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_plan_list);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setupToolbar();
        setTitle("回款计划");
        initRecyclerView();
        refreshData();
    }

    private void initRecyclerView() {
        // Raw List cast: the stash is untyped, so its elements are taken to be Contact objects.
        List contacts = (List) AppHelper.takeByClass(ContractPlanListActivity.class);
        days = getIntent().getIntExtra("days", 0);
        if (contacts != null) {
            this.contacts.addAll(contacts);
        }
        adapter = new ContractPlanAdapter(this, planList);
        // Without the extra, highlighting defaults to on only for the overdue list, where days is
        // 0.
        adapter.setHighlighted(getIntent().getBooleanExtra("highlighted", days == 0));
        adapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * The empty view is looked up and given its image and title on the first call only; later
     * calls just switch its visibility.
     */
    private void updateEmptyView() {
        if (emptyView == null) {
            emptyView = findViewById(R.id.empty_view);
            ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_contract);
            ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无回款计划");
            emptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        }
        emptyView.setVisibility(planList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void refreshData() {
        // Clearing first makes the next request ask from offset 0. Resetting the footer from
        // TheEnd lets load-more work again after a refresh.
        planList.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadPage();
    }

    private void loadPage() {
        // A gesture-started load already shows the swipe spinner or the footer, so the dialog
        // appears only for the first load and for event-driven refreshes.
        if (!loadingMore) {
            showLoading();
        }
        // The offset is the number of plans held and the page size is 20. For example, after two
        // full pages the third request asks from 40.
        CrmPlatformApi.getUnpaidContractPlans(this, contacts, days, planList.size(), 20, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                // objects[0] is taken to be this page's list of ContractPlan.
                List<ContractPlan> result = (List<ContractPlan>) objects[0];
                if (!result.isEmpty()) {
                    planList.addAll(result);
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // An empty page after earlier pages means the end was reached. An empty first page
                // leaves the footer as it is and shows the empty view instead.
                if (result.isEmpty() && !planList.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // The whole list is redrawn, because both a cleared list and an appended one end
                // up here.
                adapter.notifyDataSetChanged();
                updateEmptyView();
                mSwipeRefreshView.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(String errorMessage) {
                dismissLoading();
                // On failure the plans already loaded stay, and the footer goes back to Normal so
                // loading more can be tried again.
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                mSwipeRefreshView.setRefreshing(false);
                Toast.makeText(ContractPlanListActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                loadingMore = false;
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        startActivity(CrmPayPlanActivity.buildIntent(this, planList.get(position).id));
    }

    @Override
    public void onRefresh() {
        // The flag is set before refreshing so the swipe spinner stands in for the loading dialog.
        loadingMore = true;
        refreshData();
    }

    @Override
    public void onLoad() {
        // The next page is asked for at the current list size, without a dialog.
        loadingMore = true;
        loadPage();
    }

    /**
     * Any change to a contract plan reloads from the first page and drops the pages loaded so far.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        refreshData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
