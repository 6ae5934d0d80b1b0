/*
 * Shows one paged CRM list (customers, contacts, visit comments, deal approvals, contracts or
 * opportunities) for the departments or people and the period chosen by the caller. buildIntent
 * puts the title, type and period code into the intent and stashes the selected contacts by class.
 * onCreate reads them back, builds the header and the one adapter that matches the type, then
 * starts the first load. Each loader asks CrmPlatformApi for LIMIT items starting at the current
 * size of its list, so the list length doubles as the paging offset. Pull-to-refresh clears the
 * list first, while load-more appends, and both end in onDataLoaded or onLoadError.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.adapter.CrmApprovalAdapter;
import com.pelvara.app.oa.crm.adapter.CrmContactAdapter;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.adapter.CrmOpportunityAdapter;
import com.pelvara.app.oa.crm.adapter.CrmPlatformFollowAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmApproval;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;
import com.lanritor.module.router.RouterBuilder;

import java.util.ArrayList;
import java.util.List;

public class PlatformSalesInfoListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    /**
     * List kinds selected by the intent's type extra; TYPE_UNKNOWN is the default when no type is
     * passed, and with it no adapter is set and loadData does nothing.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_CUSTOMER = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_OUTDOOR = 2;
    public static final int TYPE_DEAL = 3;
    public static final int TYPE_CONTRACT = 4;
    public static final int TYPE_OPPORTUNITY = 5;

    /**
     * Page size for every feed request; because the offset is the list size, the third page of
     * customers is requested with offset 40 and limit 20.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.tv_time)
    TextView mTvTime;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    /**
     * Only the adapter that matches type is created in setupAdapter; the other five stay null for
     * the life of the screen.
     */
    private CrmCustomerAdapter customerAdapter;
    private CrmContactAdapter contactAdapter;
    private CrmPlatformFollowAdapter followAdapter;
    private CrmApprovalAdapter approvalAdapter;
    private ContractListAdapter contractAdapter;
    private CrmOpportunityAdapter opportunityAdapter;

    /**
     * Backing lists handed to the adapters; each one also supplies the paging offset for its feed
     * and the items that onItemClick positions index into.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private List<ContactModel> contacts = new ArrayList<>();
    private List<CrmCommentModel> comments = new ArrayList<>();
    private List<CrmApproval> approvals = new ArrayList<>();
    private List<ContractModel> contracts = new ArrayList<>();
    private List<OpportunityModel> opportunities = new ArrayList<>();

    private int type;
    /**
     * The period code, such as MONTH_THIS, is passed unchanged to every feed request and is turned
     * into a display label only by getTimeLabel.
     */
    private String title, time;
    private List<Contact> selectedContacts; //选择的部门或人员
    /**
     * True while a pull-to-refresh or load-more is running, so loadData skips the blocking loading
     * dialog; onDataLoaded and onLoadError set it back to false.
     */
    private boolean loading;

    /**
     * The contact list does not travel in the intent; it is stashed under this class and taken
     * back in onCreate, so callers must build the intent here for the scope to reach the screen.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> contacts, int type, String time) {
        Intent intent = new Intent(context, PlatformSalesInfoListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("time", time);
        AppHelper.stashByClass(PlatformSalesInfoListActivity.class, contacts);
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_info_list);
        ButterKnife.bind(this);
        // Type has to be read before initViews and initRecyclerView, because both branch on it.
        type = getIntent().getIntExtra("type", TYPE_UNKNOWN);
        title = getIntent().getStringExtra("title");
        time = getIntent().getStringExtra("time");
        selectedContacts = (List<Contact>) AppHelper.takeByClass(PlatformSalesInfoListActivity.class);
        // A missing stash falls back to an empty list, so all later code can rely on
        // selectedContacts being non-null.
        if (selectedContacts == null) {
            selectedContacts = new ArrayList<>();
        }
        // Order matters: the views and the adapter must exist before loadData, because its
        // callbacks update the swipe view and the empty view.
        initViews();
        initRecyclerView();
        loadData(type);
    }

    private void initViews() {
        setupToolbar();
        setTitle(title);
        // The empty view gets an icon and text that match the list type; the hint line below them
        // is always hidden on this screen.
        setEmptyState(type, (ImageView) mEmptyView.findViewById(R.id.empty_image), (TextView) mEmptyView.findViewById(R.id.tv_empty_title));
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        mTvScope.setText(formatContactNames(selectedContacts));
        mTvTime.setText(getTimeLabel(this.time));
    }

    /**
     * Unknown types fall to the default branch and keep whatever icon and text the layout defines.
     */
    private void setEmptyState(int type, ImageView iv, TextView tv) {
        switch (type) {
            case TYPE_CUSTOMER:
                iv.setImageResource(R.drawable.crm_empty_customer);
                tv.setText("暂无客户");
                break;
            case TYPE_CONTACT:
                iv.setImageResource(R.drawable.crm_empty_contact);
                tv.setText("暂无联系人");
                break;
            case TYPE_OUTDOOR:
                iv.setImageResource(R.drawable.crm_empty_follow);
                tv.setText("暂无拜访");
                break;
            case TYPE_DEAL:
                iv.setImageResource(R.drawable.crm_empty_customer_approval);
                tv.setText("暂无成交记录");
                break;
            case TYPE_OPPORTUNITY:
                iv.setImageResource(R.drawable.crm_empty_opportunity);
                tv.setText("暂无商机");
                break;
            case TYPE_CONTRACT:
                iv.setImageResource(R.drawable.crm_empty_contract);
                tv.setText("暂无合同");
                break;
            default:
                break;
        }
    }

    /**
     * Joins full names with the 、 separator and then drops the trailing one, so contacts A, B, C
     * give A、B、C and a single contact gives just its name; a list with no entries yields the
     * placeholder text instead.
     */
    private String formatContactNames(List<Contact> contacts) {
        if (!CollectionUtils.isNotEmpty(contacts)) {
            return "未选择部门或人员";
        }
        StringBuilder builder = new StringBuilder();
        for (Contact contact : contacts) {
            builder.append(contact.getFullName()).append('、');
        }
        // The list is non-empty at this point, so at least one separator was appended and there is
        // one to remove.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Maps the six known period codes to their labels by exact match; any other value, including
     * null, which TextUtils.equals accepts, gives an empty label.
     */
    private String getTimeLabel(String time){
        return TextUtils.equals(time, "MONTH_LAST") ? "上月" :
                TextUtils.equals(time, "MONTH_THIS") ? "本月" :
                        TextUtils.equals(time, "QUARTER_LAST") ? "上季度" :
                                TextUtils.equals(time, "QUARTER_THIS") ? "本季度" :
                                        TextUtils.equals(time, "YEAR_LAST") ? "上年" :
                                                TextUtils.equals(time, "YEAR_THIS") ? "本年" :
                                                        "";
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter(type);
        // Both listeners point back at this activity: refresh goes to onRefresh and load-more goes
        // to onLoad.
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    /**
     * Creates the adapter for the given type over its backing list, registers this activity for
     * item clicks and wraps it in HeaderAndFooterRecyclerViewAdapter before setting it; an unknown
     * type sets no adapter.
     */
    private void setupAdapter(int type) {
        switch (type) {
            case TYPE_CUSTOMER:
                customerAdapter = new CrmCustomerAdapter(customers, this, "createdAt");
                customerAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(customerAdapter));
                break;
            case TYPE_CONTACT:
                contactAdapter = new CrmContactAdapter(this, contacts);
                contactAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contactAdapter));
                break;
            case TYPE_OUTDOOR:
                followAdapter = new CrmPlatformFollowAdapter(this, comments);
                followAdapter.setItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(followAdapter));
                break;
            case TYPE_DEAL:
                approvalAdapter = new CrmApprovalAdapter(this, approvals);
                // Deal rows are set to show their submitted time.
                approvalAdapter.setShowSubmittedTime(true);
                approvalAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(approvalAdapter));
                break;
            case TYPE_CONTRACT:
                contractAdapter = new ContractListAdapter(this, contracts);
                contractAdapter.setOnItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));
                break;
            case TYPE_OPPORTUNITY:
                opportunityAdapter = new CrmOpportunityAdapter(this, opportunities);
                opportunityAdapter.setItemClickListener(this);
                mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(opportunityAdapter));
                break;
            default:
                break;
        }
    }

    /**
     * Clearing first makes the next request start at offset 0, and resetting the footer to Normal
     * undoes an earlier TheEnd so that load-more works again after a refresh.
     */
    private void reload() {
        clearData(type);
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadData(type);
    }

    /**
     * Only the list for the given type is cleared; the other lists are never filled on this screen
     * anyway.
     */
    private void clearData(int type) {
        switch (type) {
            case TYPE_CUSTOMER:
                customers.clear();
                break;
            case TYPE_CONTACT:
                contacts.clear();
                break;
            case TYPE_OUTDOOR:
                comments.clear();
                break;
            case TYPE_DEAL:
                approvals.clear();
                break;
            case TYPE_CONTRACT:
                contracts.clear();
                break;
            case TYPE_OPPORTUNITY:
                opportunities.clear();
                break;
            default:
                break;
        }
    }

    private void loadData(int type) {
        // Returns at once for an unknown type, so no dialog is shown and no request is made.
        if (this.type == TYPE_UNKNOWN) {
            return;
        }
        // During a swipe refresh or load-more the swipe view already shows progress, so the dialog
        // appears only for the first load from onCreate.
        if (!loading)
            showLoading();
        switch (type) {
            case TYPE_CUSTOMER:
                loadCustomers();
                break;
            case TYPE_CONTACT:
                loadContacts();
                break;
            case TYPE_OUTDOOR:
                loadComments();
                break;
            case TYPE_DEAL:
                loadApprovals();
                break;
            case TYPE_CONTRACT:
                loadContracts();
                break;
            case TYPE_OPPORTUNITY:
                loadOpportunities();
                break;
            default:
                break;
        }
    }

    private void loadCustomers() {
        // The offset is customers.size(): 0 on the first load and after a refresh clear, 20 after
        // one full page.
        CrmPlatformApi.getCustomerFeedPresent(this, selectedContacts, customers.size(), LIMIT, time, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                // The first callback argument is taken to be the model list; the cast is
                // unchecked.
                List<CustomerModel> models = (List<CustomerModel>) result[0];
                onDataLoaded(customers, models);
            }

            @Override
            public void onError(String error) {
                onLoadError(error);
            }
        });
    }

    private void loadContacts() {
        // Same paging pattern as loadCustomers, against the contact feed.
        CrmPlatformApi.getContactFeedPresent(this, selectedContacts, contacts.size(), LIMIT, time, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<ContactModel> models = (List<ContactModel>) result[0];
                onDataLoaded(contacts, models);
            }

            @Override
            public void onError(String error) {
                onLoadError(error);
            }
        });
    }

    private void loadComments() {
        // Same paging pattern, against the outdoor visit comment feed.
        CrmPlatformApi.getOutdoorCommentFeed(this, selectedContacts, comments.size(), LIMIT, time, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<CrmCommentModel> models = (List<CrmCommentModel>) result[0];
                onDataLoaded(comments, models);
            }

            @Override
            public void onError(String error) {
                onLoadError(error);
            }
        });
    }

    private void loadApprovals() {
        // Same paging pattern, against the deal approval feed.
        CrmPlatformApi.getApprovalDealFeed(this, selectedContacts, approvals.size(), LIMIT, time, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<CrmApproval> models = (List<CrmApproval>) result[0];
                onDataLoaded(approvals, models);
            }

            @Override
            public void onError(String error) {
                onLoadError(error);
            }
        });
    }

    private void loadContracts() {
        // Same paging pattern, against the contract feed.
        CrmPlatformApi.getContractFeed(this, selectedContacts, contracts.size(), LIMIT, time, new ResultCallback(){
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<ContractModel> models = (List<ContractModel>) result[0];
                onDataLoaded(contracts, models);
            }

            @Override
            public void onError(String error) {
                onLoadError(error);
            }
        });
    }

    private void loadOpportunities(){
        // Same paging pattern, against the opportunity feed.
        CrmPlatformApi.getOpportunityFeed(this, selectedContacts, opportunities.size(), LIMIT, time, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                List<OpportunityModel> models = (List<OpportunityModel>) result[0];
                onDataLoaded(opportunities, models);
            }

            @Override
            public void onError(String error) {
                onLoadError(error);
            }
        });
    }

    /**
     * Shared success path for all six feeds. A non-empty page is appended and the footer is set to
     * Normal. An empty page on a list that already has items marks the footer TheEnd. An empty
     * page on an empty list leaves the footer unchanged and shows the empty view. For example, one
     * page of 20 followed by an empty page leaves 20 rows and a TheEnd footer.
     */
    @SuppressWarnings("unchecked")
    private void onDataLoaded(List target, List data) {
        dismissLoading();
        mSwipeRefreshView.setRefreshing(false);
        if (CollectionUtils.isNotEmpty(data)) {
            target.addAll(data);
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        } else if (!CollectionUtils.isNotEmpty(data) && !target.isEmpty()) {
            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
        }
        // Visibility follows the whole list rather than the last page, so an empty final page
        // still shows the rows loaded earlier.
        mEmptyView.setVisibility(target.isEmpty() ? View.VISIBLE : View.GONE);
        loading = false;
    }

    /**
     * Keeps the rows already loaded, shows the message in a toast and resets the footer to Normal
     * so that load-more can be tried again.
     */
    private void onLoadError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        dismissLoading();
        mSwipeRefreshView.setRefreshing(false);
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loading = false;
    }

    @Override
    public void onRefresh() {
        loading = true;
        reload();
    }

    @Override
    public void onLoad() {
        loading = true;
        loadData(type);
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (type) {
            case TYPE_CUSTOMER:
                CustomerDetailActivity.navToCustomerDetail(this, customers.get(position).getId());
                break;
            case TYPE_CONTACT:
                startActivity(CrmContactActivity.getIntent(this, contacts.get(position).getId()));
                break;
            case TYPE_OUTDOOR:
                CrmCommentModel model = comments.get(position);
                // Only comments whose sub-type equals 10 open a detail, through the router with
                // subId as the id; a tap on any other comment does nothing.
                if (model.getSubType() == 10) {
                    new RouterBuilder()
                            .setContext(this)
                            .setUrl("qywzk://outdoor/detail")
                            .setId(String.valueOf(model.getSubId()))
                            .go();
                }
                break;
            case TYPE_DEAL:
                startActivity(CrmApprovalDetailActivity.buildIntent(PlatformSalesInfoListActivity.this, approvals.get(position).id));
                break;
            case TYPE_CONTRACT:
                // The contract detail intent carries no id; the chosen model is stashed under
                // ContractDetailActivity's class before the activity is started.
                Intent detailIntent = ContractDetailActivity.buildIntent(this);
                ContractModel contract = contracts.get(position);
                AppHelper.stashByClass(ContractDetailActivity.class, contract);
                startActivity(detailIntent);
                break;
            case TYPE_OPPORTUNITY:
                startActivity(OpportunityDetailActivity.getIntent(this, opportunities.get(position).getId()));
                break;
        }
    }
}
