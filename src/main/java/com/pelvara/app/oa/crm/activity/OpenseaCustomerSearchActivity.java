/*
 * Searches the customers of one open-sea pool as the user types, and lets the user claim a
 * customer from the results. Each text change or pull-to-refresh goes through refreshSearch, which
 * bumps a generation counter, clears the list and fetches the first page. Scrolling to the end
 * calls loadSearchResults again to append the next page, at an offset equal to the current list
 * size. Responses are applied only if their keyword and generation still match, so results from an
 * earlier query are dropped. Claiming a customer posts an event that this activity also receives,
 * which re-runs the search.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerResourceListAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 公共客户池搜索
 */
public class OpenseaCustomerSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list) // 客户列表
    RecyclerView mRecyclerView;
    @BindView(R.id.view_hint)
    View mHintView;
    @BindView(R.id.et_search)
    ClearEditText mEditText;

    private CustomerResourceListAdapter listAdapter;
    /**
     * Handed to the list adapter, so it is changed in place and followed by notifyDataSetChanged;
     * cleared on each refresh and appended to on each page.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Permission tags from the latest accepted search response; an item opens its detail page only
     * if this contains CUSTOMER_ACCESS.
     */
    private List<String> accessTags = new ArrayList<>();
    /**
     * One request object reused for every page: its id is set once from the intent, and its
     * keyword and offset are overwritten before each call.
     */
    private GetCustomerResourceType resourceRequest = new GetCustomerResourceType(-1L, 2, 2, 0, 20, "");
    private long openseaId;

    private View emptyView;
    private String searchKeyword;
    /**
     * False while a claim is in flight, so taps on items do nothing; set true again by an accepted
     * search response or by an error.
     */
    private boolean searchLoaded;
    /**
     * Incremented by every refresh; each request captures the value it was sent with, so late
     * answers from an older search can be recognised.
     */
    private int searchGeneration;

    /**
     * Stores the pool id under the key that initSearch reads back; without it the id falls back to
     * -1.
     */
    public static Intent buildIntent(Context context, long openseaId) {
        Intent intent = new Intent(context, OpenseaCustomerSearchActivity.class);
        intent.putExtra("openseaId", openseaId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opensea_customer_search);
        // Views must be bound before initSearch and initList touch them, and the EventBus
        // registration here is undone in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initSearch();
        initList();
    }

    private void initSearch() {
        openseaId = getIntent().getLongExtra("openseaId", -1L);
        resourceRequest.setId(openseaId);
        initToolbar();
        mEditText.setVisibility(View.VISIBLE);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing the box, restarts the search from the first page;
                // an empty keyword shows the hint instead of querying.
                searchKeyword = String.valueOf(s);
                refreshSearch();
            }
        });
        // The empty view has to be ready before the first text change, since loadSearchResults
        // toggles it.
        initEmptyView();
    }

    private void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("没有相关搜索结果");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void initList() {
        // The adapter is handed the same customers list that the search code clears and appends
        // to.
        listAdapter = new CustomerResourceListAdapter(this, customers, 2);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(listAdapter));
        listAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores taps until the permission tag is present and no claim is pending; the
                // position indexes customers directly.
                if (accessTags.contains("CUSTOMER_ACCESS") && searchLoaded) {
                    CustomerDetailActivity.navToCustomerDetail(OpenseaCustomerSearchActivity.this, customers.get(position).getId(), 1);
                }
            }
        });
        listAdapter.setOnCustomerClickListener(new CustomerResourceListAdapter.OnCustomerClickListener() {
            @Override
            public void onCustomerClick(CustomerModel customer) {
                // The adapter's separate customer callback starts a claim instead of opening
                // details.
                claimCustomer(customer);
            }
        });
    }


    private void refreshSearch() {
        // Bumping the generation before clearing makes any request still in flight from the
        // previous keyword or page fail the check in onSuccess.
        searchGeneration++;
        customers.clear();
        // Resets the footer in case an earlier search reached TheEnd, so paging works again for
        // the new query.
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        loadSearchResults();
    }

    private void loadSearchResults() {
        if (TextUtils.isEmpty(searchKeyword)) {
            customers.clear();
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            mSwipeRefreshView.setRefreshing(false);
            emptyView.setVisibility(View.GONE);
            mHintView.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.GONE);
            final String keyword = searchKeyword;
            final int generation = searchGeneration;
            resourceRequest.setItem(keyword);
            // Pages by current size: with 20 customers already shown the next request starts at
            // offset 20; after refreshSearch clears the list it starts at 0.
            resourceRequest.setOffset(customers.size());
            OpenSeaApi.listOpenseaCustomers(this, resourceRequest, new ResultCallback() {
                @Override
                public void onSuccess(Object... objs) {
                    // Stops the spinner even when the response is stale and its data is discarded.
                    mSwipeRefreshView.setRefreshing(false);
                    // Example: typing 'a' then 'ab' sends requests with generations 1 and 2; if
                    // the 'a' answer arrives last, its generation 1 no longer matches 2 and it is
                    // ignored.
                    if (TextUtils.equals(keyword, searchKeyword) && generation == searchGeneration) {
                        // objs[0] carries the access tags and objs[1] the page of customers; these
                        // locals shadow the fields, hence the qualified field access below.
                        List<String> accessTags = (List<String>) objs[0];
                        List<CustomerModel> customers = (List<CustomerModel>) objs[1];
                        OpenseaCustomerSearchActivity.this.accessTags.clear();
                        OpenseaCustomerSearchActivity.this.accessTags.addAll(accessTags);
                        // An empty page marks the end of the results so the footer stops asking
                        // for more; a non-empty page is appended.
                        if (customers.isEmpty()) {
                            mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                        } else {
                            OpenseaCustomerSearchActivity.this.customers.addAll(customers);
                            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                        }
                        listAdapter.notifyDataSetChanged();
                        // The empty view depends on the whole accumulated list, so a later empty
                        // page does not hide earlier results.
                        emptyView.setVisibility(CollectionUtils.isNotEmpty(OpenseaCustomerSearchActivity.this.customers) ? View.GONE : View.VISIBLE);
                        searchLoaded = true;
                    }
                }

                @Override
                public void onError(String error) {
                    mSwipeRefreshView.setRefreshing(false);
                    // Clicks are allowed again after a failure, while the list and footer stay as
                    // they were.
                    searchLoaded = true;
                    Toast.makeText(OpenseaCustomerSearchActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 领取客户
     */
    private void claimCustomer(final CustomerModel customer) {
        showLoading();
        // Blocks item clicks until the claim fails or the follow-up refresh is accepted.
        searchLoaded = false;
        OpenSeaApi.acquireCustomer(this, customer.getId(), customer.getOpenseaId(), new ResultCallback() {
            @Override
            public void onSuccess(Object... objs) {
                dismissLoading();
                Toast.makeText(OpenseaCustomerSearchActivity.this, "你已成为[" + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                // The events are posted after a short delay; OnGetCustomerFromOpenseaEvent also
                // reaches this activity's onEvent, which refreshes the search.
                AppHelper.runOnUiThreadShortDelay(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                        EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                    }
                });
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                searchLoaded = true;
                AppHelper.showToast(error);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-down starts over from the first page with the current keyword.
        refreshSearch();
    }

    @Override
    public void onLoad() {
        // Appends the next page without bumping the generation, so the request stays valid for the
        // current search.
        loadSearchResults();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later claim events from triggering a search on a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Invoked by EventBus for every posted OnGetCustomerFromOpenseaEvent, including the one from
     * claimCustomer; starts a fresh search with the current keyword.
     */
    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        refreshSearch();
    }

    /**
     * Raw screen Y of the gesture start and of the latest move, used to detect vertical drags.
     */
    private float downY;
    private float currentY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                // Setting currentY to downY makes the distance zero at the start of each gesture,
                // so a new tap alone does not hide the keyboard.
                currentY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = ev.getRawY();
                break;
            default:
                break;
        }
        // hide the keyboard once the finger has moved far enough vertically
        if (Math.abs(downY - currentY) > 8) {
            AndroidUtils.hideSoftInput(this, rootView);
        }
        // The event is always passed on, so scrolling and clicks still work while the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev);
    }
}
