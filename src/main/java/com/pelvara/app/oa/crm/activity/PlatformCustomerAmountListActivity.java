/*
 * Shows a paged list of customers for a chosen set of departments or people, filtered by a type
 * string. buildIntent puts the title and type into the Intent and stashes the contact list with
 * AppHelper.stashByClass, and onCreate reads it back with takeByClass, so buildIntent has to run
 * before the activity starts. Each request asks CrmPlatformApi.getCustomerFeedStatistics for LIMIT
 * rows starting at offset customers.size() and appends the page to the list the adapter shows.
 * Swipe-to-refresh clears the list first, while load-more keeps it, and the footer state and empty
 * view are set from each result.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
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
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.lanritor.contact.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * 不同列表的客户列表页，都是type区分
 */
public class PlatformCustomerAmountListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, CustomSwipeRefreshView.OnLoadListener {
    public static final String TYPE_UNDEAL = "UNDEAL";   //未成交客户
    public static final String TYPE_JOINT = "JOINT";    //共管客户
    public static final String TYPE_DEAL = "DEAL";  //成交客户
    /**
     * Page size of each request; because the offset is customers.size(), full pages start at 0,
     * 20, 40 and so on.
     */
    public static final int LIMIT = 20;

    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;

    private CrmCustomerAdapter adapter;
    /**
     * The same list is handed to the adapter in initRecyclerView; it is only cleared or appended
     * to, never reassigned, and its size is the offset of the next request.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Contacts read back from the AppHelper stash; onCreate replaces a missing stash with an empty
     * list, so this is non-null afterwards.
     */
    private List<Contact> contacts;
    private String type;
    /**
     * Starts false; onRefresh and onLoad set it to true, and loadData reads it to decide whether
     * to call dismissLoading before sending the request.
     */
    private boolean isRefresh = false;
    private String title;


    /**
     * Contacts are not put in the Intent; they are stashed under this class and read back with
     * takeByClass in onCreate.
     */
    public static Intent buildIntent(Context context, String title, List<Contact> contacts, String type) {
        Intent intent = new Intent(context, PlatformCustomerAmountListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        AppHelper.stashByClass(PlatformCustomerAmountListActivity.class, contacts);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_customer_list);
        ButterKnife.bind(this);
        // type and title come from the extras set in buildIntent; type is passed unchanged to
        // every request.
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        contacts = (List<Contact>) AppHelper.takeByClass(PlatformCustomerAmountListActivity.class);
        if (contacts == null) {
            contacts = new ArrayList<>();
        }

        // Views and listeners are set up before the first request so the adapter exists when
        // results arrive; reload then starts from an emptied list at offset 0.
        initViews();
        initRecyclerView();
        reload();
    }

    private void initViews() {
        initActionBar();
        setTitle(title);
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_title)).setText("暂无客户");
        mEmptyView.findViewById(R.id.tv_empty_hint).setVisibility(View.GONE);
        //显示所选部门或人员
        mTvScope.setText(buildScopeText(contacts));
    }

    /**
     * Joins each contact's full name with '、' and drops the trailing separator, e.g. names A and B
     * build "A、B、" and return "A、B"; a null or empty list gives the placeholder text instead.
     */
    private String buildScopeText(List<Contact> contacts) {
        String text;
        if (!CollectionUtils.isNotEmpty(contacts)) {
            text = "未选择部门或人员";
        } else {
            StringBuilder scopeText = new StringBuilder();
            for (Contact contact : contacts) {
                scopeText.append(contact.getFullName()).append('、');
            }
            // This branch runs only for a non-empty list, so the loop has appended at least one
            // '、' to remove.
            scopeText.deleteCharAt(scopeText.length() - 1);
            text = scopeText.toString();
        }
        return text;
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the same customers list that loadData appends to; the "createdAt"
        // argument is passed through as given.
        adapter = new CrmCustomerAdapter(customers, this, "createdAt");
        adapter.setOnItemClickListener(this);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
    }

    /**
     * Clearing customers resets the next offset to 0, and the footer goes back to Normal before
     * the first page is requested.
     */
    private void reload() {
        customers.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadData();
    }


    private void loadData() {

        if (isRefresh) {
            dismissLoading();
        }

        // The offset is the number of customers already loaded, e.g. after two full pages this
        // asks for 20 rows starting at 40.
        CrmPlatformApi.getCustomerFeedStatistics(this, contacts, type, customers.size(), LIMIT,
                new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object... data) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // data[0] is cast to the page of customers; this local shadows the field,
                        // so the field is reached through PlatformCustomerAmountListActivity.this.
                        List<CustomerModel> customers = (List<CustomerModel>) data[0];

                        // A non-empty page is appended and leaves the footer Normal for further
                        // loads, e.g. 45 customers arrive as pages of 20, 20 and 5, and the next
                        // request at offset 45 returns nothing.
                        if (CollectionUtils.isNotEmpty(customers)) {
                            PlatformCustomerAmountListActivity.this.customers.addAll(customers);
                            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                        } else if (!CollectionUtils.isNotEmpty(customers) && !PlatformCustomerAmountListActivity.this.customers.isEmpty()) {
                            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        }
                        // Visibility depends on the whole list, not on the latest page, so an
                        // empty load-more page keeps the loaded rows on screen.
                        mEmptyView.setVisibility(PlatformCustomerAmountListActivity.this.customers.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        Toast.makeText(PlatformCustomerAmountListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        // A failed request keeps the rows already loaded and puts the footer into
                        // its NetWorkError state.
                        mSwipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                    }
                });
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh clears the list and reloads from offset 0.
        isRefresh = true;
        reload();
    }

    @Override
    public void onLoad() {
        // Load-more keeps the current rows and requests the next page from offset
        // customers.size().
        isRefresh = true;
        loadData();
    }

    @Override
    public void onItemClick(View view, int position) {
        // position is used directly as an index into customers, and that row's id opens the detail
        // screen.
        CustomerDetailActivity.navToCustomerDetail(this, customers.get(position).getId());
    }
}
