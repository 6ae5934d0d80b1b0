/*
 * Shows a paged, sortable list of customers held in shared customer pools, lets the user pick one
 * pool from a dropdown on the title, and lets them claim a customer for themselves. Loading runs
 * as a chain: onCreate wires views and listeners, checkStarSortSupport may switch the default sort
 * to stars, then loadResourceList fetches the pools, updateDropdownItems builds the menu, and
 * setupDropdown triggers the first loadCustomers. Every fetch reuses one mutable requestParams
 * object holding pool id, sort field, direction and offset. reloadList clears the list and
 * restarts at offset 0, while onLoad and the preload event continue from the current row count.
 * The customers list is shared with the adapter and handed to CustomerManager after each page, and
 * EventBus events keep it in step with other screens.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.core.views.popup.PopupContainer;
import com.pelvara.app.oa.crm.adapter.CustomerResourceListAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.event.OnGetCustomerFromOpenseaEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.event.OnRefreshOpenSeaCustomerListEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerResourceModel;
import com.pelvara.app.oa.crm.model.GetCustomerResourceType;
import com.pelvara.design.widget.iconview.IconCompoundText;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity can be opened by the deep link shown or through buildIntent. It implements the
 * refresh, click and load-more callbacks itself, so swipe gestures, popup buttons and paging all
 * arrive on this instance.
 */
@DeepLink("qywzk://crm/opensea")
public class CustomerResourceActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Direction codes sent as orderDirection and compared in toggleSortDirection.
     */
    public static final int SORT_ASC = 1;
    public static final int SORT_DES = 2;

    /**
     * Field codes sent as orderType and also passed to the adapter through setSortType.
     */
    public static final int CREATE_TIME_SORT = 1;
    public static final int UPDATE_TIME_SORT = 2;
    public static final int CUSTOMER_NAME_SORT = 3;
    public static final int STAR_SORT = 5;

    /**
     * Raw Y of the latest down and move touches, compared in dispatchTouchEvent; both keep their
     * values across gestures.
     */
    private float downRawY;
    private float moveRawY;
    private TextView titleView;
    private View emptyView;
    /**
     * True while a swipe refresh or load-more request is running; loadCustomers then skips the
     * full-screen loading dialog, and both of its callbacks reset it to false.
     */
    private boolean pullRefreshing = false;

    private PopupContainer sortPopupWindow;

    private IconCompoundText updateTimeSortBtn;
    private IconCompoundText nameSortBtn;
    private IconCompoundText createTimeSortBtn;
    private IconCompoundText openseaStarSortBtn;

    private RecyclerView recyclerView;
    private CustomSwipeRefreshView swipeRefreshView;
    /**
     * Entries for the title dropdown, rebuilt by updateDropdownItems; the first entry always has
     * id -1.
     */
    private List<QuickMenu.MenuItem> dropdownItems = new ArrayList<>();
    /**
     * The adapter holds this same list, and CustomerManager receives it too; pages are appended to
     * it and it is cleared on reload.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    /**
     * Permission keys returned with the latest customer page; a row tap opens details only if they
     * contain CUSTOMER_ACCESS.
     */
    private List<String> userPermissions = new ArrayList<>();
    private CustomerResourceListAdapter listAdapter;

    // 当前排序字段(默认为更新时间)
    private int sortType = UPDATE_TIME_SORT;
    // 当前排序方向(默认为降序)
    private int sortDirection = SORT_DES;
    /**
     * One request object serves every customer fetch, starting with id -1 (the same id as the
     * first dropdown entry), the default sort, offset 0 and a page size of 20. Its setters change
     * it in place, so each change carries over to later requests.
     */
    private GetCustomerResourceType requestParams = new GetCustomerResourceType(-1L, sortType, sortDirection, 0, 20, "");
    /**
     * Set to false when a claim starts and back to true when the claim fails or a customer list
     * request finishes, which blocks detail navigation in between.
     */
    private boolean itemClickable = true;
    private int loadGeneration = 0;

    /**
     * Refills the empty-state texts, clears the shared list and notifies the adapter, so no stale
     * rows stay behind the empty view.
     */
    private void showEmptyView() {
        fillEmptyView();
        this.emptyView.setVisibility(View.VISIBLE);
        customers.clear();
        listAdapter.notifyDataSetChanged();
    }

    private void hideEmptyView() {
        this.emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_resource);

        // initViews must run before the listener setup below because it creates the sort buttons
        // and the swipe view.
        initTitleBar();
        initViews();
        // bind event engine
        EventBus.getDefault().register(this);

        updateTimeSortBtn.setOnClickListener(this);
        nameSortBtn.setOnClickListener(this);
        createTimeSortBtn.setOnClickListener(this);
        openseaStarSortBtn.setOnClickListener(this);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);

        // The adapter wraps the customers field itself, so clear and addAll on the field show up
        // after a notify.
        listAdapter = new CustomerResourceListAdapter(this, customers, sortType);
        listAdapter.setOnCustomerClickListener(new CustomerResourceListAdapter.OnCustomerClickListener() {
            @Override
            public void onCustomerClick(CustomerModel customer) {
                takeOverCustomer(customer);
            }
        });
        listAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Both conditions must hold: the permission from the latest fetch, and no claim in
                // progress.
                if (userPermissions.contains("CUSTOMER_ACCESS") && itemClickable) {
                    final Intent intent = CustomerDetailListActivity.buildIntent(CustomerResourceActivity.this,
                            position, 1);
                    startActivity(intent);
                }
            }
        });
        // The RecyclerView gets the header/footer wrapper, but data changes are still signalled
        // through listAdapter.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(listAdapter);
        recyclerView.setAdapter(adapter);

        // Starts the load chain; customers are fetched only after the star check and the pool list
        // have both answered.
        checkStarSortSupport();
        // Posted so the watermark is added after layout, when associateHelper has a measured
        // height.
        associateHelper.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(CustomerResourceActivity.this, associateHelper.getHeight(), 0);
            }
        });
    }

    private void initViews() {
        // 排序弹框
        sortPopupWindow = new PopupContainer(this);
        // Inflated without a parent because the popup hosts it.
        View popView = getLayoutInflater().inflate(R.layout.pop_window_resource_order, null);
        sortPopupWindow.setContentView(popView);

        this.updateTimeSortBtn = (IconCompoundText) popView.findViewById(R.id.updateTime_sort_btn);
        this.nameSortBtn = (IconCompoundText) popView.findViewById(R.id.name_sort_btn);
        this.createTimeSortBtn = (IconCompoundText) popView.findViewById(R.id.createTime_sort_btn);
        this.openseaStarSortBtn = (IconCompoundText) popView.findViewById(R.id.opensea_star_sort_btn);

        titleView = (TextView) findViewById(R.id.tv_text_with_icon);
        titleView.setText("公海");
        titleView.setVisibility(View.VISIBLE);
        // Gives the title a menu holding only the -1 entry before the pools arrive; with an empty
        // list, setupDropdown does not fetch customers.
        updateDropdownItems(new ArrayList<CustomerResourceModel>());

        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        this.emptyView = this.findViewById(R.id.empty_view);
        fillEmptyView();
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, CustomerResourceActivity.class);
    }

    /**
     * Claims the customer through OpenSeaApi and blocks row taps meanwhile. On success, the queued
     * OnGetCustomerFromOpenseaEvent(true) reaches this screen's own handler, which calls
     * reloadList, and that list request turns taps back on when it finishes.
     */
    private void takeOverCustomer(final CustomerModel customer) {
        showLoading();
        itemClickable = false;
        OpenSeaApi.acquireCustomer(this, customer.getId(), customer.getOpenseaId(), new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                dismissLoading();
                Toast.makeText(CustomerResourceActivity.this, "你已成为[" + customer.getName() + "]的负责人，请赶紧联系客户，祝你早日签单!", Toast.LENGTH_LONG).show();
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new OnMyCustomerChangedEvent());
                        EventBus.getDefault().post(new OnGetCustomerFromOpenseaEvent(true));
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                itemClickable = true;
                AppHelper.showToast(errorMsg);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Tapping the button of the active field flips the direction; tapping another button
        // switches to that field with its default direction. The popup is dismissed first in every
        // sort case, and nav_button_left closes the screen.
        switch (view.getId()) {
            case R.id.updateTime_sort_btn:
                sortPopupWindow.dismiss();
                if (sortType == UPDATE_TIME_SORT) {
                    toggleSortDirection(updateTimeSortBtn);
                } else {
                    changeSortType(UPDATE_TIME_SORT);
                }
                break;
            case R.id.name_sort_btn:
                sortPopupWindow.dismiss();
                if (sortType == CUSTOMER_NAME_SORT) {
                    toggleSortDirection(nameSortBtn);
                } else {
                    changeSortType(CUSTOMER_NAME_SORT);
                }
                break;
            case R.id.createTime_sort_btn:
                sortPopupWindow.dismiss();
                if (sortType == CREATE_TIME_SORT) {
                    toggleSortDirection(createTimeSortBtn);
                } else {
                    changeSortType(CREATE_TIME_SORT);
                }
                break;
            case R.id.opensea_star_sort_btn:
                sortPopupWindow.dismiss();
                if (sortType == STAR_SORT) {
                    toggleSortDirection(openseaStarSortBtn);
                } else {
                    changeSortType(STAR_SORT);
                }
                break;
            case R.id.nav_button_left:
                finish();
                break;
        }
    }

    /**
     * 排序字段发生改变
     *
     * @param changedSortType 即将改变为的排序字段
     */
    private void changeSortType(int changedSortType) {
        sortType = changedSortType;
        // The adapter is told the new field so its rows can follow it.
        listAdapter.setTimeType(sortType);
        // Name starts ascending and every other field descending; for example, moving from update
        // time to name sends orderType 3 with direction 1.
        sortDirection = SORT_DES;
        if (changedSortType == CUSTOMER_NAME_SORT) {
            sortDirection = SORT_ASC;
        }
        // updateSortButtons draws the same defaults: an ascending arrow for name and descending
        // arrows for the others.
        updateSortButtons(changedSortType);    // 更新按钮状态
        requestParams.setOrderType(changedSortType);
        requestParams.setOrderDirection(sortDirection);
        // Reloading from offset 0 keeps rows fetched under the old order out of the new list.
        reloadList();
    }

    /**
     * 更新按钮显示状态
     */
    private void updateSortButtons(int sortType) {
        // Only the given field's button turns orange with its default arrow; the other three get
        // the neutral icon and black text. An unknown value leaves all four buttons as they are.
        if (sortType == UPDATE_TIME_SORT) {
            updateTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            updateTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
            nameSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            createTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            openseaStarSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (sortType == CUSTOMER_NAME_SORT) {
            updateTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            nameSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_asc), null);
            nameSortBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
            createTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            openseaStarSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (sortType == CREATE_TIME_SORT) {
            updateTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            nameSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            createTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            createTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
            openseaStarSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            openseaStarSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
        } else if (sortType == STAR_SORT) {
            updateTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            updateTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            nameSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            nameSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            createTimeSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_null), null);
            createTimeSortBtn.setTextColor(getResources().getColor(R.color.crm_opensea_black_color));
            openseaStarSortBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
            openseaStarSortBtn.setTextColor(getResources().getColor(R.color.crm_color_orange));
        }
    }

    /**
     * 切换排序方向
     *
     * @param changedBtn 切换方向的按钮
     */
    private void toggleSortDirection(IconCompoundText changedBtn) {
        // Only the arrow of changedBtn changes; its orange color stays from updateSortButtons. For
        // example, a direction of 2 becomes 1 and the button shows the ascending arrow.
        if (sortDirection == SORT_ASC) {
            sortDirection = SORT_DES;
            changedBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_desc), null);
        } else {
            sortDirection = SORT_ASC;
            changedBtn.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.crm_order_asc), null);
        }
        requestParams.setOrderDirection(sortDirection);
        reloadList();
    }

    /**
     * Fetches the pools. An empty result shows the empty view, and updateDropdownItems runs either
     * way; it loads customers only when at least one pool came back.
     */
    private void loadResourceList() {
        showLoading();
        OpenSeaApi.listOpensea(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // The pool list arrives as the first callback argument and is cast without a
                // check.
                ArrayList<CustomerResourceModel> customerResources = (ArrayList<CustomerResourceModel>) objects[0];
                if (customerResources.isEmpty()) {
                    showEmptyView();
                }
                updateDropdownItems(customerResources);
                dismissLoading();
            }

            @Override
            public void onError(String errorMsg) {
                dismissLoading();
                Toast.makeText(CustomerResourceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the menu as the -1 entry followed by one entry per pool. Names of seven or more
     * characters are cut to their first seven characters plus "...": a ten-character name shows
     * seven characters and the dots, while a six-character name stays whole.
     */
    private void updateDropdownItems(ArrayList<CustomerResourceModel> customerResources) {
        dropdownItems.clear();
        QuickMenu.MenuItem firstItem = new QuickMenu.MenuItem(-1, "所有公海");
        dropdownItems.add(firstItem);
        String name;
        for (CustomerResourceModel resource : customerResources) {
            if (resource.getName().length() < 7) {
                name = resource.getName();
            } else {
                name = resource.getName().substring(0, 7) + "...";
            }
            // The long pool id is narrowed to int here and widened back to long in the selection
            // listener.
            QuickMenu.MenuItem menuItem = new QuickMenu.MenuItem((int) resource.getId(), name);
            dropdownItems.add(menuItem);
        }
        setupDropdown(!customerResources.isEmpty());
    }

    /**
     * Choosing a pool changes only the id; the sort field and direction stay, and the list reloads
     * from offset 0. Picking the first entry sets the id back to -1.
     */
    private void selectResource(long opensedId) {
        requestParams.setId(opensedId);
        reloadList();
    }

    private void setupDropdown(final boolean hasResources) {
        // Each call attaches a new QuickMenu to titleView; a selection puts its label in the title
        // and reloads for that id.
        QuickMenu quickMenu = new QuickMenu(this, titleView, dropdownItems, new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int id, String label) {
                titleView.setText(label);
                selectResource((long) id);
            }
        });

        // Replaces the static title set in initViews with the menu's selected label.
        titleView.setText(quickMenu.getSelectedLabel());

        // The first customer fetch happens only when at least one pool exists.
        if (hasResources) {
            loadCustomers(requestParams);
        }
    }

    /**
     * Fetches one page at requestData's offset and appends it. Callers that want a fresh list must
     * clear customers first, as reloadList does.
     */
    private void loadCustomers(GetCustomerResourceType requestData) {
        if (!pullRefreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        OpenSeaApi.listOpenseaCustomers(this, requestData, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                if (generation != loadGeneration) {
                    return;
                }
                // The first argument holds the permission keys, the second the customer page.
                List<String> permissionKeys = (List<String>) objects[0];
                List<CustomerModel> cs = (List<CustomerModel>) objects[1];

                userPermissions.clear();
                userPermissions.addAll(permissionKeys);
                // An empty page shows the empty view if nothing is loaded yet, and otherwise sets
                // the footer to TheEnd. For example, a request at offset 40 that returns no rows
                // keeps the 40 rows and marks the end.
                if (cs.isEmpty()) {
                    if (customers.isEmpty()) {
                        showEmptyView();
                    } else {
                        swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                } else {
                    CustomerManager.getInstance().clearLoading();
                    customers.addAll(cs);
                    listAdapter.notifyDataSetChanged();
                    hideEmptyView();
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                }
                // CustomerManager receives the list after every successful response, so the
                // refresh event handler below reads the same rows.
                CustomerManager.getInstance().setCustomers(customers);
                // Both the success and error paths clear the spinner, the dialog and both flags,
                // so the next refresh can run and taps work again.
                swipeRefreshView.setRefreshing(false);
                dismissLoading();
                pullRefreshing = false;
                itemClickable = true;
            }

            @Override
            public void onError(String errorMsg) {
                swipeRefreshView.setRefreshing(false);
                dismissLoading();
                pullRefreshing = false;
                itemClickable = true;
                Toast.makeText(CustomerResourceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Asks TourcApi whether star sorting is available; the first result is 1 when it is. On every
     * outcome, including an error, the chain goes on to loadResourceList, so the list always
     * starts loading.
     */
    private void checkStarSortSupport() {
        TourcApi.getTourcPackage(this, new ResultCallback() {
            @Override
            public void onSuccess(Object... objects) {
                int isSupport = (int) objects[0];
                if (isSupport == 1) {
                    // support
                    openseaStarSortBtn.setVisibility(View.VISIBLE);
                    listAdapter.setShowStar(true);
                    // This runs before the first customer request, so when stars are supported
                    // that request already sorts by stars, descending.
                    sortType = STAR_SORT;
                    sortDirection = SORT_DES;
                    requestParams.setOrderType(sortType);
                    requestParams.setOrderDirection(sortDirection);
                    updateSortButtons(sortType);
                    listAdapter.setTimeType(sortType);
                } else {
                    // not support
                    openseaStarSortBtn.setVisibility(View.GONE);
                    listAdapter.setShowStar(false);
                }

                loadResourceList();
            }

            @Override
            public void onError(String errorMsg) {
                // not support
                openseaStarSortBtn.setVisibility(View.GONE);
                listAdapter.setShowStar(false);

                loadResourceList();
            }
        });
    }

    /**
     * Sets the empty-state image and texts; called at setup and again each time the empty view is
     * shown.
     */
    private void fillEmptyView() {
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.empty_image);
        TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
        TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);

        emptyImg.setImageResource(R.drawable.crm_empty_opensea);
        emptyTitle.setText("暂无客户");
        emptyHint.setText("这里还没有内容哦~");
    }

    /**
     * The popup is placed 200dp left of the screen's right edge and 15dp up. On a 1080px-wide
     * screen where 200dp is 600px, the x offset is 480px.
     */
    private void showSortPopup(View view) {
        int screenWidth = (int) AndroidUtils.getScreenWidth(this);
        sortPopupWindow.showAsDropDown(
                view, screenWidth - AndroidUtils.dipToPx(200.0F), -AndroidUtils.dipToPx(15.0F));
    }

    @Override
    public void onLoad() {
        pullRefreshing = true;
        requestParams.setOffset(customers.size());
        loadCustomers(requestParams);
    }

    @Override
    public void onRefresh() {
        // A swipe refresh sets pullRefreshing so that only the swipe spinner is shown.
        pullRefreshing = true;
        reloadList();
    }

    private void reloadList() {
        // Clears the list, resets the footer from TheEnd to Normal so load-more works again, and
        // restarts at offset 0.
        this.customers.clear();
        loadGeneration++;
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        requestParams.setOffset(0);
        loadCustomers(requestParams);
    }

    /**
     * 分页加载
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        // Same paging as onLoad, but pullRefreshing is not set, so the loading dialog appears.
        requestParams.setOffset(customers.size());
        loadCustomers(requestParams);
    }

    /**
     * 刷新公海客户列表
     */
    public void onEvent(OnRefreshOpenSeaCustomerListEvent event) {
        // Replaces the rows with the ones held by CustomerManager, redraws, and switches the empty
        // view to match.
        customers.clear();
        customers.addAll(CustomerManager.getInstance().getCustomers());
        listAdapter.notifyDataSetChanged();
        if (customers.isEmpty()) {
            showEmptyView();
        } else {
            hideEmptyView();
        }
    }

    public void onEvent(OnGetCustomerFromOpenseaEvent event) {
        // Reloads only when the event asks for it; takeOverCustomer posts true.
        if (event.shouldRefresh) {
            reloadList();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super, pairing with the registration in onCreate, so no events reach
        // a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the search and sort items handled below.
        getMenuInflater().inflate(R.menu.crm_acquire_customer_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() == R.id.iv_search) {
            // Search receives the current pool id, which is -1 when the first dropdown entry is
            // selected.
            startActivity(OpenseaCustomerSearchActivity.buildIntent(CustomerResourceActivity.this, requestParams.getId()));
        } else if (item.getItemId() == R.id.iv_order) {
            // The sort popup is anchored to associateHelper.
            showSortPopup(associateHelper);
        }

        // Returns super's result even for handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 上下滑动时，隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records Y on down and on move. Once they differ by more than 8px the soft keyboard is
        // hidden; for example, a down at 500 and a move at 510 give a gap of 10. The event always
        // goes on to super, so normal touch handling is unchanged.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downRawY = ev.getRawY();
                this.moveRawY = this.downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                this.moveRawY = ev.getRawY();
                break;
        }
        if (Math.abs(this.downRawY - this.moveRawY) > 8.0f) {
            AndroidUtils.hideSoftInput(this, associateHelper);
        }
        return super.dispatchTouchEvent(ev);
    }
}
