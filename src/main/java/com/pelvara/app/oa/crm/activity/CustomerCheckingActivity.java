/*
 * Lets the user check whether a customer already exists by typing a keyword: each change of text
 * clears the results and asks CustomerApi for the first page, and load-more asks for the next page
 * at the current list size. A response is applied only if the keyword is still the one it was
 * requested for, so a slow reply for older text is dropped. With no keyword, an explanation and
 * lead layout are shown in place of results. A row's acquire action claims the customer through
 * OpenSeaApi and then reloads, and vertical finger movement anywhere on screen hides the keyboard.
 */
package com.pelvara.app.oa.crm.activity;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.CustomerCheckListAdapter;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.model.CustomerCheckingModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查重
 */
@DeepLink("qywzk://crm/customer/check")
public class CustomerCheckingActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    private List<CustomerCheckingModel> customers = new ArrayList<>();
    /**
     * Page size sent with every check request.
     */
    public static final int LIMIT = 20;

    private FrameLayout coverLayout; //查重说明
    private LinearLayout checkLeadLayout; //查重线索
    private LinearLayout blankLayout; //搜索无结果
    private CustomSwipeRefreshView refreshView;
    private RecyclerView recyclerView;
    private CustomerCheckListAdapter adapter;
    private ClearEditText searchEdit;

    /**
     * Latest text of the search box, compared when a reply arrives with the keyword its request
     * was sent with.
     */
    private volatile String keyword = "";
    /**
     * Raw screen Y positions of the current touch gesture, used only by dispatchTouchEvent.
     */
    private float downY, upY;

    public static Intent buildIntent(Activity activity) {
        return new Intent(activity, CustomerCheckingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_checking);
        initToolbar();
        initViews();
        // Listeners are attached after initViews, since refreshView is only looked up there.
        refreshView.setOnRefreshListener(this);
        refreshView.setOnLoadListener(this);
    }

    private void initViews() {
        setTitle("客户查重");
        coverLayout = (FrameLayout) findViewById(R.id.cover_layout);
        checkLeadLayout = (LinearLayout) findViewById(R.id.layout_check_customer_lead);
        blankLayout = (LinearLayout) findViewById(R.id.layout_customers_blank);

        refreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchEdit = (ClearEditText) findViewById(R.id.et_search_customer);

        adapter = new CustomerCheckListAdapter(customers, this);
        adapter.setListener(new CustomerCheckListAdapter.AcquireListener() {
            @Override
            public void onAcquire(long customerId, long viewerId

            ) {
                transferCustomer(customerId, viewerId);
            }
        });
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // keyword is updated first, so any reply still pending for older text fails the
                // match in getCustomerList.
                keyword = editable.toString();
                // Empty text sends no request and shows the explanation layouts; otherwise the
                // list is emptied so the new search starts at offset 0.
                if (TextUtils.isEmpty(editable)) {
                    setEmptyView();
                } else {
                    customers.clear();
                    refreshView.setState(LoadingFooter.State.Normal);
                    getCustomerList();
                }
            }
        });
    }

    public void getCustomerList() {
        // The keyword is captured at request time. Example: the user types "ab" and then "abc";
        // when the "ab" reply arrives, keyword is "abc", so that reply is discarded, though the
        // swipe indicator is still stopped.
        final String fKeyword = keyword;
        CustomerApi.checkExistingCustomers(this, fKeyword, customers.size(), LIMIT, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... results) {
                if (TextUtils.equals(fKeyword, keyword)) {
                    adapter.setKeyword(fKeyword);
                    List<CustomerCheckingModel> customerList = (List<CustomerCheckingModel>) results[0];
                    // A non-empty page is appended and keeps load-more open; an empty page after
                    // earlier rows sets TheEnd; an empty first page leaves the footer as is and
                    // lets setEmptyView show the no-result layout.
                    if (!customerList.isEmpty()) {
                        customers.addAll(customerList);
                        refreshView.setState(LoadingFooter.State.Normal);
                    }
                    if (customerList.isEmpty() && !customers.isEmpty()) {
                        refreshView.setState(LoadingFooter.State.TheEnd);
                    }
                    setEmptyView();
                }
                refreshView.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(CustomerCheckingActivity.this, error, Toast.LENGTH_SHORT).show();
                refreshView.setRefreshing(false);
            }
        });
    }

    public void setEmptyView() {
        // No keyword shows the cover and lead layouts; a keyword with no rows shows the no-result
        // layout; a keyword with rows hides all three.
        if (TextUtils.isEmpty(keyword)) {
            coverLayout.setVisibility(View.VISIBLE);
            checkLeadLayout.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
        } else {
            coverLayout.setVisibility(View.GONE);
            checkLeadLayout.setVisibility(View.GONE);
            blankLayout.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void transferCustomer(long customerId, long viewerId) {
        showLoading();
        // On success, onRefresh fetches the list again from offset 0 for the current keyword, so
        // the rows come from the server after the change.
        OpenSeaApi.acquireCustomer(this, customerId, viewerId, new ResultCallback() {
            @Override
            public void onSuccess(Object... results) {
                dismissLoading();
                Toast.makeText(CustomerCheckingActivity.this, "你已成为该客户的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                onRefresh();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CustomerCheckingActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoad() {
        // Requests the next page at offset customers.size() with the current keyword.
        getCustomerList();
    }

    @Override
    public void onRefresh() {
        // A pull with no keyword only clears the list and sends no request, so the indicator is
        // reset here.
        customers.clear();
        refreshView.setState(LoadingFooter.State.Normal);
        if (!TextUtils.isEmpty(keyword)) {
            getCustomerList();
        } else {
            refreshView.setRefreshing(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only DOWN and MOVE update the positions; DOWN resets upY so each gesture starts fresh.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                upY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                upY = ev.getRawY();
                break;
        }

        // hide the keyboard once the finger has moved far enough vertically
        if (Math.abs(downY - upY) > 8) {
            // Example: a touch down at y=300 and a move to y=309 gives 9 > 8, so the keyboard is
            // hidden, and this repeats on each later event until the next DOWN resets the
            // distance.
            AndroidUtils.hideSoftInput(this, rootView);
        }
        // The event is always passed on, so scrolling and taps keep working as usual.
        return super.dispatchTouchEvent(ev);
    }
}
