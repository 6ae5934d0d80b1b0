/*
 * Runs a customer search screen. Each edit of the search box clears the list and queries one of
 * four customer endpoints, chosen by the mode extra, sorted by name ascending with a page size of
 * 200. Replies go through onSearchResult, which ignores any reply that belongs to an earlier
 * reload by comparing a generation counter captured when the request started. Pull-to-refresh
 * restarts the search, and reaching the end appends the next page at an offset equal to the number
 * of customers already shown. A customer-changed event on the EventBus also restarts the search,
 * and a long press can move a customer into an open sea through a dialog and then reload.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.dialog.OpenSeaDialog;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户搜索
 */
public class CustomerSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        CustomSwipeRefreshView.OnLoadListener {

    /**
     * Page size sent with every request. The offset is the list's current size, so after a first
     * page of 200 the next request asks from offset 200.
     */
    public static final int LIMIT = 200;
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private CustomerListView customerListView;
    private View blankView; //空白页面
    private View hintView; //提示页面
    private ClearEditText searchEditText;
    /**
     * Latest search box text, written by the text watcher and read both when a request is built
     * and when its reply arrives. It stays null until the first edit.
     */
    private volatile String searchText;
    private ImageView loadingImage;
    private Animation loadingAnimation;
    /**
     * Taken from the intent extra. Values 1 to 4 select the fetch endpoint in loadCustomers, and
     * mode 4 also silences the no-permission toast on long press.
     */
    private int searchMode;
    /**
     * Set while a pull-to-refresh or load-more gesture is in flight. Those gestures have the swipe
     * indicator, so while it is set the centre spinner is neither started nor stopped.
     */
    private boolean loading = false;
    /**
     * Incremented by every reload. Each request remembers the value it started with, so a reply
     * arriving after a newer reload can be recognised as stale.
     */
    private int reloadGeneration = 0;

    /**
     * The mode is stored under the "mode" extra that onCreate reads back.
     */
    public static Intent buildIntent(Context context, int mode) {
        Intent intent = new Intent(context, CustomerSearchActivity.class);
        //  1 crm所有的客户 2负责的客户 3协同的客户 4下属的客户
        intent.putExtra("mode", mode);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        // A missing extra falls back to mode 1.
        searchMode = getIntent().getIntExtra("mode", 1);
        initRootViews();
        initViews();
        // Listeners are attached only after initViews has looked up swipeRefreshView.
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        // Lets onEvent reload the results when a customer changes. It is undone in onDestroy so
        // the bus drops this activity.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        loadingImage = (ImageView) findViewById(R.id.img_search_loading);
        hintView = findViewById(R.id.view_hint);
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_crm_progressbar);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        searchEditText = (ClearEditText) findViewById(R.id.et_search);
        searchEditText.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        customerListView = new CustomerListView(this, recyclerView, "name");
        customerListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the list view's current customers, so the tap opens the
                // customer shown in that row.
                StatisticFacade.trackCustomEvent("M10242");
                CustomerDetailActivity.navToCustomerDetail(CustomerSearchActivity.this,
                        customerListView.getCustomers().get(position).getId());
            }
        });
        customerListView.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                CustomerModel customerModel = customerListView.getCustomers().get(position);
                // 需要判断是否有"公海"的权限
                if (customerModel.getOperations().contains("CUSTOMER_PUT_OPENSEA")) {
                    putIntoOpenSea(customerModel);
                } else if (searchMode != 4) {
                    //下属的客户不提示
                    Toast.makeText(CustomerSearchActivity.this, "您不是客户负责人,您无权限将此客户放入公海", Toast.LENGTH_SHORT).show();
                }
                // Reports the long press as handled whichever branch ran, including the silent
                // mode-4 case.
                return true;
            }
        });
        blankView = findViewById(R.id.layout_customers_blank);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including clearing the box, stores the new text and restarts from
                // an empty list. Fast typing therefore sends one request per change, and older
                // replies are discarded by the generation check.
                searchText = s.toString();
                reloadList();
            }
        });
    }

    /**
     * Fetches the available open seas first and shows the centre spinner meanwhile. With none
     * available it only shows an explanation; otherwise it opens the choice dialog for this
     * customer.
     */
    private void putIntoOpenSea(final CustomerModel customerModel) {
        showLoading();
        OpenSeaApi.listOpensea(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                hideLoading();
                StatisticFacade.trackCustomEvent("M10239");
                // The first callback argument is the open-sea list, passed as-is to the dialog.
                ArrayList openseas = (ArrayList) args[0];
                if (openseas.isEmpty()) {
                    Toast.makeText(CustomerSearchActivity.this, "您暂时没有可用的公海，所以您无法将自己的客户放到公海，请找公司的CRM管理员确认", Toast.LENGTH_SHORT).show();
                } else {
                    OpenSeaDialog dialog = new OpenSeaDialog(CustomerSearchActivity.this, customerModel, openseas);
                    dialog.show();
                    dialog.setOnOpenSeaDialogListener(new OpenSeaDialog.OnOpenSeaDialogListener() {
                        @Override
                        public void onConfirm() {
                            // After the move is confirmed, the list is reloaded on the UI thread
                            // after a short delay, so the refetched results reflect the move.
                            AppHelper.runOnUiThreadShortDelay(new Runnable() {
                                @Override
                                public void run() {
                                    reloadList();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

            @Override
            public void onError(String errorMessage) {
                hideLoading();
                Toast.makeText(CustomerSearchActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Hides the empty-result view so it never shows together with the spinner.
     */
    public void showLoading() {
        blankView.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * Clears the animation before hiding the image, so the rotation stops.
     */
    private void hideLoading() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        // Any OnMyCustomerChangedEvent on the default bus restarts the search with the current
        // text.
        reloadList();
    }

    /**
     * The order matters. The generation bump marks in-flight replies as stale, clearing the list
     * resets the paging offset to 0, and resetting the footer from TheEnd lets paging resume.
     */
    private void reloadList() {
        reloadGeneration++;
        customerListView.clear();
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        loadCustomers();
    }

    /**
     * Empty or null text shows the hint and ends any refresh without sending a request. Otherwise
     * the method captures the keyword and generation and queries the endpoint for searchMode,
     * starting at the current list size.
     */
    private void loadCustomers() {
        if (TextUtils.isEmpty(searchText)) {
            blankView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            swipeRefreshView.setRefreshing(false);
            loading = false;
        } else {
            hintView.setVisibility(View.GONE);
            // A gesture-driven load already shows the swipe indicator, so the centre spinner is
            // used only for text-driven searches.
            if (!loading) {
                showLoading();
            }
            final String searchKeyword = searchText; //取出当前的keyword值
            // Example: typing "ab" sends a request with generation 5, then typing "abc" raises it
            // to 6. The "ab" reply then arrives with a null keyword and its customers are not
            // added.
            final int generation = reloadGeneration;
            FilterQuery filterQuery = new FilterQuery();
            filterQuery.name = "name";
            filterQuery.type = "ASC";
            filterQuery.title = searchKeyword;
            if (searchMode == 1) {
                // The offset is the number of customers already shown: 0 after a reload, 200 after
                // one full page.
                CustomerApi.fetchAllCustomers(CustomerSearchActivity.this, filterQuery,
                        customerListView.getCustomers().size(), LIMIT, new CustomerApi.Callback() {
                            @Override
                            public void onResult(Object... args) {
                                List<CustomerModel> customers = (List<CustomerModel>) args[0];
                                // A stale reply passes null as the keyword, which does not equal
                                // the non-null searchText that any sent request implies.
                                onSearchResult(generation == reloadGeneration ? searchKeyword : null, customers);
                            }

                            @Override
                            public void onError(String msg) {
                                // The error path repeats onSearchResult's indicator cleanup but
                                // leaves the list and footer untouched.
                                if (!loading) {
                                    hideLoading();
                                }
                                AppHelper.showToast(msg);
                                swipeRefreshView.setRefreshing(false);
                                loading = false;
                            }
                        }
                );
            } else if (searchMode == 2) {
                CustomerApi.fetchOwnedCustomers(CustomerSearchActivity.this, filterQuery,
                        customerListView.getCustomers().size(), LIMIT, new CustomerApi.Callback() {
                            @Override
                            public void onResult(Object... args) {
                                List<CustomerModel> customers = (List<CustomerModel>) args[0];
                                onSearchResult(generation == reloadGeneration ? searchKeyword : null, customers);
                            }

                            @Override
                            public void onError(String msg) {
                                if (!loading) {
                                    hideLoading();
                                }
                                AppHelper.showToast(msg);
                                swipeRefreshView.setRefreshing(false);
                                loading = false;
                            }
                        }
                );
            } else if (searchMode == 3) {
                CustomerApi.fetchJointCustomers(CustomerSearchActivity.this, filterQuery,
                        customerListView.getCustomers().size(), LIMIT, new CustomerApi.Callback() {
                            @Override
                            public void onResult(Object... args) {
                                List<CustomerModel> customers = (List<CustomerModel>) args[0];
                                onSearchResult(generation == reloadGeneration ? searchKeyword : null, customers);
                            }

                            @Override
                            public void onError(String msg) {
                                if (!loading) {
                                    hideLoading();
                                }
                                AppHelper.showToast(msg);
                                swipeRefreshView.setRefreshing(false);
                                loading = false;
                            }
                        }
                );
            } else if (searchMode == 4) {
                CustomerApi.fetchSubCustomers(CustomerSearchActivity.this, filterQuery,
                        customerListView.getCustomers().size(), LIMIT, new CustomerApi.Callback() {
                            @Override
                            public void onResult(Object... args) {
                                List<CustomerModel> customers = (List<CustomerModel>) args[0];
                                onSearchResult(generation == reloadGeneration ? searchKeyword : null, customers);
                            }

                            @Override
                            public void onError(String msg) {
                                if (!loading) {
                                    hideLoading();
                                }
                                AppHelper.showToast(msg);
                                swipeRefreshView.setRefreshing(false);
                                loading = false;
                            }
                        }
                );
            }
        }
    }

    /**
     * Every reply, fresh or stale, resets all loading indicators, but customers are appended only
     * when the keyword matches the current text. An empty page sets the footer to TheEnd so paging
     * stops.
     */
    private synchronized void onSearchResult(String keyword, List<CustomerModel> customers) {
        if (!loading) {
            hideLoading();
        }
        swipeRefreshView.setRefreshing(false);
        loading = false;
        if (TextUtils.equals(searchText, keyword)) {
            customerListView.addCustomers(customers);
            if (customers.isEmpty()) {
                swipeRefreshView.setState(LoadingFooter.State.TheEnd);
            } else {
                swipeRefreshView.setState(LoadingFooter.State.Normal);
            }
        }
        // The text may have been cleared while the request ran; in that case the hint replaces the
        // results.
        if (TextUtils.isEmpty(searchText)) {
            blankView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            swipeRefreshView.setRefreshing(false);
        } else {
            // The blank view appears only when there is text and the list holds no customers at
            // all, not just when this page was empty.
            blankView.setVisibility(customerListView.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onLoad() {
        // Appends the next page without bumping the generation or clearing the list. With 200
        // customers shown, the request starts at offset 200.
        loading = true;
        hideLoading();
        loadCustomers();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from an empty list under the swipe indicator, so the centre
        // spinner is stopped first.
        loading = true;
        hideLoading();
        reloadList();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no further events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
