/*
 * Lets the user pick CRM customers from paged server lists and reports the chosen ones on the
 * default EventBus. A caller starts it through runActivity, which puts the select mode, a bitmask
 * of list kinds and an optional PoiData into the Intent, and stashes the preselected customers
 * with AppHelper; onCreate reads both back. The mask decides which list tabs buildTabs offers.
 * Switching tabs, changing the search text or pulling to refresh calls reload, which clears the
 * list and fetches the first page, while reaching the list end fetches the next page at offset
 * customers.size(). Responses whose keyword no longer matches the current search are dropped, and
 * confirming posts an AssociateTypeEvent, fetching contact data first when NEED_CONTACTS is set.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.CustomerAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.adapter.SelectCustomerAdapter;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectCustomerActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra keys read in onCreate; NEED_CONTACTS is only put by the CustomerAssociateType
     * launcher, so the other launcher leaves it at its default false.
     */
    public static final String SELECT_MODE = "customer_select_mode";
    public static final String CUSTOMER_TYPE = "customer_type";
    public static final String POIDATA = "poidata";
    public static final String NEED_CONTACTS = "need_contacts";

    /**
     * Values of the SELECT_MODE extra, handed on to SelectCustomerAdapter; onCreate falls back to
     * SINGLE_SELECT_CUSTOMER when the extra is absent.
     */
    public static final int SINGLE_SELECT_CUSTOMER = 1002;
    public static final int MULTIPLY_SELECT_CUSTOMER = 1001;

    /**
     * One bit per list kind, so callers can OR several into CUSTOMER_TYPE; the same values serve
     * as tab keys and as currentCustomerType. For example CUSTOMER_MY | CUSTOMER_MY_SUB is 0b1001
     * = 9 and yields two tabs.
     */
    public static final int CUSTOMER_NONE = 0b0000;
    public static final int CUSTOMER_MY = 0b0001;
    public static final int CUSTOMER_ME_RESPONSIBLE = 0b0010;
    public static final int CUSTOMER_MY_JOINT = 0b0100;
    public static final int CUSTOMER_MY_SUB = 0b1000;

    /**
     * The preselected list travels through AppHelper's class-keyed stash rather than the Intent,
     * and onCreate takes it back out; poiData may be null, which selects the type-based endpoints.
     */
    public static void runActivity(Context context, int selectMode, int customerType,
                                   List<CustomerModel> customerList, @Nullable PoiData poiData) {
        Intent intent = new Intent(context, SelectCustomerActivity.class);
        intent.putExtra(SELECT_MODE, selectMode);
        intent.putExtra(CUSTOMER_TYPE, customerType);
        intent.putExtra(POIDATA, poiData);
        AppHelper.stashByClass(SelectCustomerActivity.class, customerList);
        context.startActivity(intent);
    }

    /**
     * Always multi-select with all four bits set (0b1111 = 15), so the tab menu and selection bar
     * are shown; the preselection is the associate type's data converted with convertAssociate2.
     */
    public static void runActivity(Context context, CustomerAssociateType customerAssociateType) {
        Intent intent = new Intent(context, SelectCustomerActivity.class);
        intent.putExtra(SELECT_MODE, MULTIPLY_SELECT_CUSTOMER);
        intent.putExtra(CUSTOMER_TYPE, CUSTOMER_MY | CUSTOMER_ME_RESPONSIBLE | CUSTOMER_MY_JOINT | CUSTOMER_MY_SUB);
        intent.putExtra(NEED_CONTACTS, customerAssociateType.isNeedContact());
        intent.putExtra(POIDATA, customerAssociateType.poiData);
        AppHelper.stashByClass(SelectCustomerActivity.class, CustomerModel.convertAssociate2(customerAssociateType.data));
        context.startActivity(intent);
    }

    @BindView(R.id.tv_text_with_icon)
    TextView mTitle;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.layout_selection)
    View mLayoutSelection;
    @BindView(R.id.tv_select_count)
    TextView mTvMultiSelectCount;

    /**
     * Page size for every fetch; the matching offset is always the number of customers already
     * loaded.
     */
    public static final int LIMIT = 20;
    private SelectCustomerAdapter customerAdapter;
    private int selectMode = SINGLE_SELECT_CUSTOMER;
    /**
     * Both lists are passed by reference to the adapter, so they are only cleared and refilled in
     * place, never reassigned, or the adapter would keep showing stale lists.
     */
    private List<CustomerModel> customers = new ArrayList<>();
    private List<CustomerModel> selectedCustomers = new ArrayList<>();
    private PoiData poiData;
    /**
     * Holds one single-bit value chosen by buildTabs or the tab menu, or the raw mask when fewer
     * than two tabs exist.
     */
    private int currentCustomerType;
    /**
     * Starts empty rather than null so the TextUtils comparisons and the empty-view check treat
     * "no search" consistently.
     */
    private String searchKeyword = "";
    /**
     * True only with a PoiData whose latitude and longitude are not both zero; it routes loading
     * to the nearby endpoints and turns on distance display.
     */
    private boolean hasPoiLocation;
    private boolean needContacts;
    private int customerTypeMask;
    private int loadGeneration;

    /**
     * Opens the selected-customers screen from the selection bar; its callback replaces the
     * contents of selectedCustomers in place so the adapter's shared reference stays valid, then
     * refreshes rows and the count label.
     */
    private View.OnClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.layout_selection:
                    ShowSelectedCustomersActivity.runActivity(SelectCustomerActivity.this, selectedCustomers, true, new ShowSelectedCustomersActivity.CustomersSelectedCallback() {
                        @Override
                        public void onSelected(List<CustomerModel> selectedCustomers) {
                            // The callback parameter shadows the field, so the field is reached
                            // through SelectCustomerActivity.this.
                            SelectCustomerActivity.this.selectedCustomers.clear();
                            if (!selectedCustomers.isEmpty()) {
                                SelectCustomerActivity.this.selectedCustomers.addAll(selectedCustomers);
                            }
                            customerAdapter.notifyDataSetChanged();
                            mTvMultiSelectCount.setText("已选择" + SelectCustomerActivity.this.selectedCustomers.size() + "个客户");
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_customer);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Missing extras fall back to single select and CUSTOMER_NONE, which produces no tabs.
        this.selectMode = intent.getIntExtra(SELECT_MODE, SINGLE_SELECT_CUSTOMER);
        this.customerTypeMask = intent.getIntExtra(CUSTOMER_TYPE, CUSTOMER_NONE);
        this.poiData = (PoiData) intent.getSerializableExtra(POIDATA);
        this.needContacts = intent.getBooleanExtra(NEED_CONTACTS, false);
        // A PoiData at exactly (0, 0) counts as having no location.
        this.hasPoiLocation = poiData != null && (poiData.latitude != 0 || poiData.longitude != 0);
        // Unchecked cast of whatever the launcher stashed; null or an empty list leaves the
        // selection empty.
        List<CustomerModel> list = (List<CustomerModel>) AppHelper.takeByClass(SelectCustomerActivity.class);
        if (list != null && list.size() > 0)
            selectedCustomers.addAll(list);

        // initView must run first: it sets currentCustomerType and creates the adapter that reload
        // and the fetch callbacks use.
        initView();
        reload();
    }

    /**
     * With zero or one tab no menu is built and currentCustomerType becomes the raw mask; mask
     * 0b0010 gives one tab and type 2, while mask 0 leaves type 0, which loadByCustomerType sends
     * to its final branch.
     */
    public void initView() {
        initToolbar();
        List<QuickMenu.MenuItem> menuItemList = buildTabs();
        if (menuItemList.size() <= 1) {
            setTitle("选择客户");
            mLayoutSelection.setVisibility(View.GONE);
            currentCustomerType = customerTypeMask;
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mLayoutSelection.setVisibility(View.VISIBLE);
            mLayoutSelection.setOnClickListener(clickListener);
            mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
            // The menu reports the picked item's key; only a different key clears the search
            // keyword, updates the title and reloads from the first page.
            QuickMenu quickMenu = new QuickMenu(this, mTitle, menuItemList, new QuickMenu.OnMenuItemSelectedListener() {
                @Override
                public void onItemSelected(int key, String text) {
                    if (currentCustomerType != key) {
                        currentCustomerType = key;
                        searchKeyword = "";
                        mTitle.setText(text);
                        reload();
                    }
                }
            });
            mTitle.setText(quickMenu.getSelectedLabel());
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener runs after the adapter changes selectedCustomers, keeping the count label
        // in step with row taps.
        customerAdapter = new SelectCustomerAdapter(customers, this, selectedCustomers, selectMode, new SelectCustomerAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                mTvMultiSelectCount.setText("已选择" + selectedCustomers.size() + "个客户");
            }
        });
        customerAdapter.setDistanceVisible(hasPoiLocation);
        // The adapter is wrapped in HeaderAndFooterRecyclerViewAdapter; pull-to-refresh is routed
        // to onRefresh and end-of-list loading to onLoad.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(customerAdapter));
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
    }

    @NonNull
    private List<QuickMenu.MenuItem> buildTabs() {
        List<QuickMenu.MenuItem> menuItemList = new ArrayList<>();
        if ((this.customerTypeMask & CUSTOMER_MY) == CUSTOMER_MY) {
            menuItemList.add(new QuickMenu.MenuItem(1, "我的客户"));
            currentCustomerType = 1;
        }
        if ((this.customerTypeMask & CUSTOMER_ME_RESPONSIBLE) == CUSTOMER_ME_RESPONSIBLE) {
            menuItemList.add(new QuickMenu.MenuItem(2, "我负责的客户"));
            if (currentCustomerType == CUSTOMER_NONE)
                currentCustomerType = 2;
        }
        if ((this.customerTypeMask & CUSTOMER_MY_JOINT) == CUSTOMER_MY_JOINT) {
            menuItemList.add(new QuickMenu.MenuItem(4, "我联合跟进的客户"));
            if (currentCustomerType == CUSTOMER_NONE)
                currentCustomerType = 4;
        }
        if ((this.customerTypeMask & CUSTOMER_MY_SUB) == CUSTOMER_MY_SUB) {
            menuItemList.add(new QuickMenu.MenuItem(8, "我下属的客户"));
            if (currentCustomerType == CUSTOMER_NONE)
                currentCustomerType = 8;
        }
        return menuItemList;
    }

    /**
     * Clearing first matters because the fetch offset is customers.size(), so the next request
     * starts at 0 instead of appending to old results.
     */
    private void reload() {
        loadGeneration++;
        this.customers.clear();
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        mSwipeRefreshView.showLoading();
        loadData(searchKeyword);
    }

    /**
     * Serves both reload and onLoad; the offset is read from customers.size() when the request is
     * made.
     */
    private void loadData(String searchKeyword) {
        if (hasPoiLocation) {
            loadByPoi(searchKeyword);
        } else {
            loadByCustomerType(searchKeyword);
        }
    }

    /**
     * Sorts by updatedAt descending and filters by title keyword; the keyword is captured so
     * onCustomersLoaded can tell whether the response is still current. Any type other than the
     * first three falls to the subordinate-customers endpoint.
     */
    private void loadByCustomerType(final String keyword) {
        final int generation = loadGeneration;
        FilterQuery filterQuery = new FilterQuery();
        filterQuery.name = "updatedAt";
        filterQuery.type = "DESC";
        filterQuery.title = keyword;
        if (currentCustomerType == CUSTOMER_MY) {
            CustomerApi.fetchAllCustomers(this, filterQuery, customers.size(), LIMIT, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    // The type-based endpoints return the page as the first result element.
                    List<CustomerModel> customerList = (List<CustomerModel>) results[0];
                    if (generation == loadGeneration)
                        onCustomersLoaded(keyword, customerList);
                }

                @Override
                public void onError(String errMsg) {
                    // On error the loaded list is kept and only the refresh indicator stops.
                    AppHelper.showToast(errMsg);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else if (currentCustomerType == CUSTOMER_ME_RESPONSIBLE) {
            CustomerApi.fetchOwnedCustomers(this, filterQuery, customers.size(), LIMIT, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    List<CustomerModel> customerList = (List<CustomerModel>) results[0];
                    if (generation == loadGeneration)
                        onCustomersLoaded(keyword, customerList);
                }

                @Override
                public void onError(String errMsg) {
                    AppHelper.showToast(errMsg);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else if (currentCustomerType == CUSTOMER_MY_JOINT) {
            CustomerApi.fetchJointCustomers(this, filterQuery, customers.size(), LIMIT, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    List<CustomerModel> customerList = (List<CustomerModel>) results[0];
                    if (generation == loadGeneration)
                        onCustomersLoaded(keyword, customerList);
                }

                @Override
                public void onError(String errMsg) {
                    AppHelper.showToast(errMsg);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else {
            CustomerApi.fetchSubCustomers(this, filterQuery, customers.size(), LIMIT, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    List<CustomerModel> customerList = (List<CustomerModel>) results[0];
                    if (generation == loadGeneration)
                        onCustomersLoaded(keyword, customerList);
                }

                @Override
                public void onError(String errMsg) {
                    AppHelper.showToast(errMsg);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Subordinate customers have their own nearby endpoint; every other type goes to
     * fetchNearbyCustomers with a filter string chosen below.
     */
    private void loadByPoi(final String keyword) {
        final int generation = loadGeneration;
        if (currentCustomerType == CUSTOMER_MY_SUB) {
            CustomerApi.fetchNearbySubCustomers(this, poiData, 0.0, keyword, customers.size(), LIMIT, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    // The nearby endpoints return the page as the second result element, unlike
                    // the type-based ones.
                    List<CustomerModel> customerList = (List<CustomerModel>) results[1];
                    if (generation == loadGeneration)
                        onCustomersLoaded(keyword, customerList);
                }

                @Override
                public void onError(String errMsg) {
                    AppHelper.showToast(errMsg);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        } else {
            // A type that matches none of the three branches keeps an empty filter string.
            String filterType = "";
            if (currentCustomerType == CUSTOMER_MY) {
                filterType = "ALL";
            } else if (currentCustomerType == CUSTOMER_ME_RESPONSIBLE) {
                filterType = "OWNED";
            } else if (currentCustomerType == CUSTOMER_MY_JOINT) {
                filterType = "JOINT";
            }
            CustomerApi.fetchNearbyCustomers(this, poiData, 0.0, keyword, filterType, customers.size(), LIMIT, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    List<CustomerModel> customerList = (List<CustomerModel>) results[1];
                    if (generation == loadGeneration)
                        onCustomersLoaded(keyword, customerList);
                }

                @Override
                public void onError(String errMsg) {
                    AppHelper.showToast(errMsg);
                    mSwipeRefreshView.setRefreshing(false);
                }
            });
        }
    }

    /**
     * A response is applied only if its keyword equals the current search, because each text
     * change starts a new reload while older requests may still be pending; a page fetched for
     * "ab" that arrives after the user typed "abc" is ignored, and it also leaves the refresh
     * indicator untouched. An empty page after earlier pages marks the footer as the end, while an
     * empty first page leaves it Normal and shows the empty view.
     */
    private void onCustomersLoaded(String keyword, List<CustomerModel> customerList) {
        if (TextUtils.equals(searchKeyword, keyword)) {
            if (!customerList.isEmpty()) {
                customers.addAll(customerList);
                customerAdapter.notifyDataSetChanged();
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            }

            if (customerList.isEmpty() && !customers.isEmpty()) {
                mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
            }

            updateEmptyView();

            mSwipeRefreshView.setRefreshing(false);
        }
    }

    /**
     * With contacts required and a nonempty selection, group addresses are fetched before posting;
     * on error the message is shown and the screen finishes without posting anything. An empty
     * selection posts and finishes at once.
     */
    private void confirmSelection() {
        if (needContacts && CollectionUtils.isNotEmpty(selectedCustomers)) {
            showLoading();
            CustomerApi.fetchGroupAddresses(this, selectedCustomers, new CustomerApi.Callback() {
                @Override
                public void onResult(Object... results) {
                    postSelectedEvent();
                    finish();
                }

                @Override
                public void onError(String errMsg) {
                    Toast.makeText(SelectCustomerActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else {
            postSelectedEvent();
            finish();
        }
    }

    /**
     * Tells "no customers" apart from "no search results" by whether a search keyword is active.
     */
    private void updateEmptyView() {
        if (customers.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView emptyImg = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView emptyText = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            if (TextUtils.isEmpty(this.searchKeyword)) {
                emptyImg.setImageResource(R.drawable.crm_empty_customer);
                emptyText.setText("暂无客户");
            } else {
                emptyImg.setImageResource(R.drawable.crm_empty_search);
                emptyText.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the current selection on the default bus, even when it is empty, so subscribers to
     * AssociateTypeEvent receive the final list.
     */
    private void postSelectedEvent() {
        // 通知选择结果
        CustomerAssociateType associate = new CustomerAssociateType();
        associate.setDataList(CustomerModel.convertAssociate(selectedCustomers));
        AssociateTypeEvent associateTypeEvent = new AssociateTypeEvent(associate);
        EventBus.getDefault().post(associateTypeEvent);
    }

    /**
     * Every change of the search text reloads; submit returns false so SearchView keeps its
     * default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索客户");
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Reloads only when the text actually differs, so repeated callbacks with the same
                // text do not restart loading.
                if (!TextUtils.equals(searchKeyword, String.valueOf(newText))) {
                    searchKeyword = String.valueOf(newText);
                    reload();
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches end in finish; confirmSelection also checks needContacts and the selection
        // size before fetching.
        if (item.getItemId() == R.id.ok) {
            if (needContacts) {
                // 有需求需要获取客户的联系人
                confirmSelection();
            } else {
                postSelectedEvent();
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoad() {
        loadData(searchKeyword);
    }

    @Override
    public void onRefresh() {
        reload();
    }

}
