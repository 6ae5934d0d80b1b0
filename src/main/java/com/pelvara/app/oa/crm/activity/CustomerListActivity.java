/*
 * Shows a paged CRM customer list, either the user's own customers (switchable between all, owned
 * and jointly followed) or subordinates' customers. Startup runs a fixed chain of requests: score
 * config, then field rules and sort options, then the default scene. Each step runs the next
 * whether it succeeds or fails, and the last step issues the first page request. Filter and sort
 * popups change the shared `condition` and the persisted order, then call `reloadList`.
 * `requestCallback` pages results in by `offset`, and EventBus events patch single rows or trigger
 * reloads.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.CustomFieldViewBuilder;
import com.pelvara.app.oa.crm.controller.CustomerApi;
import com.pelvara.app.oa.crm.controller.FilterPanel;
import com.pelvara.app.oa.crm.controller.OpenSeaApi;
import com.pelvara.app.oa.crm.controller.SortPanel;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.customer.CustomerManager;
import com.pelvara.app.oa.crm.dialog.OpenSeaDialog;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnOwnerChangedEvent;
import com.pelvara.app.oa.crm.event.OnPreLoadCustomerEvent;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.CustomerSceneModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.util.SortOptions;
import com.pelvara.app.oa.crm.view.CustomerListView;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;

@DeepLink("qywzk://crm/customer")
public class CustomerListActivity extends RootActivity
        implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    /**
     * Intent extra and preference keys. `TYPE` is read as an int from normal intents and as a
     * string from deep links; `ORDER_FIELD`, `ORDER_DIRECTION` and `SCOPE` are also keys in the
     * per-account preferences.
     */
    public static final String MODE = "mode";
    public static final String TYPE = "type";
    public static final String SCOPE = "scope";
    public static final String ORDER_FIELD = "orderField";
    public static final String ORDER_DIRECTION = "orderDirection";

    /**
     * Values for `mode`, which picks the fetch endpoint in `requestCustomers`. The numbers differ
     * from the quick-menu indexes: menu index 0 maps to `MODE_MY_ALL` (1), index 1 to `MODE_MY`
     * (2) and index 2 to `MODE_MY_JOINT` (3).
     */
    public static final int MODE_MY = 2;
    public static final int MODE_MY_ALL = 1;
    public static final int MODE_MY_JOINT = 3;
    public static final int MODE_NONE = 0;
    public static final int MODE_SUB = 4;

    /**
     * Values for `listType`, fixed in `onCreate`; it picks the layout and whether the scope filter
     * is shown.
     */
    public static final int TYPE_MY = 0;
    public static final int TYPE_SUB = 1;

    @BindView(R.id.pull_refresh_list) RecyclerView mRecyclerView;
    @BindView(R.id.cover_layout) View mCoverLayout;

    @BindView(R.id.btn_filter) TextView mBtnFilter;
    @BindView(R.id.btn_sort) TextView mBtnSort;
    @BindView(R.id.empty_view) View mEmptyView;
    @BindView(R.id.btn_nearby_customer) TextView mBtnNearbyCustomer;
    @BindView(R.id.swipe_layout) CustomSwipeRefreshView mSwipeRefreshView;

    @BindView(R.id.anchor_for_customer) View anchorForCustomer;
    /**
     * Looked up by hand in `setupTitle` and only for the own-customer list, so it stays null for
     * the subordinate list.
     */
    FloatingActionButton fabCreate;

    @BindView(R.id.divider) View divider;
    @BindView(R.id.tv_text_with_icon) TextView title;

    private Drawable filterIcon;
    private Drawable filterIconSelected;

    private int mode;
    private int listType;
    /**
     * Number of customers already loaded, sent as the next page start. `reloadList` resets it to 0
     * and `requestCallback` adds each page's size.
     */
    private int offset;

    private CustomerListView customerListView;

    private String orderField;
    private String orderDirection;
    /**
     * Per-account store for the chosen sort field, sort direction and the subordinate scope, so
     * they survive restarts.
     */
    private SharedPreferences prefs;

    private ArrayList<CrmCustomFieldModel> customFields = new ArrayList<>();
    private ArrayList<FieldRule> fieldRules = new ArrayList<>();

    /**
     * True while a list request is in flight; `requestCustomers` returns early while it is set, so
     * overlapping page loads never run.
     */
    private boolean loading;
    /**
     * Set when `reloadList` runs while a request is in flight; the reply to that request is then
     * dropped and the reload is requested instead.
     */
    private boolean reloadPending;
    /**
     * Set by pull-to-refresh and load-more so `requestCustomers` skips the blocking loading
     * dialog; the callbacks clear it.
     */
    private boolean refreshing = false;
    /**
     * Turned off after a customer is moved to an open sea, so a row that is about to vanish can't
     * be opened; the next list callback turns it back on.
     */
    private boolean itemClickEnabled = true;

    /**
     * Shared query holding the filter list and the order; filter callbacks and `requestCustomers`
     * mutate it in place.
     */
    private FilterQuery condition;
    private FilterPanel filterPopup;
    private SortPanel sortPopup;

    /**
     * Builds a non-deep-link intent; `type` should be `TYPE_MY` or `TYPE_SUB`, and a missing extra
     * means `TYPE_MY`.
     */
    public static Intent getIntent(final Context context, final int type) {
        Intent intent = new Intent(context, CustomerListActivity.class);
        intent.putExtra(TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deep links carry the type as a string, so only the exact value "sub" selects the
        // subordinate list and anything else, including null, falls back to `TYPE_MY`.
        boolean isDeepLinkIn = getIntent().getBooleanExtra("is_deep_link_flag", false);
        if (isDeepLinkIn) {
            String type = getIntent().getStringExtra(TYPE);
            if (TextUtils.equals(type, "sub")) {
                listType = TYPE_SUB;
            } else {
                listType = TYPE_MY;
            }
        } else {
            listType = getIntent().getIntExtra(TYPE, TYPE_MY);
        }

        // The layout must be set before ButterKnife binds, because the bound views differ between
        // the two layouts.
        int layoutResId = listType == TYPE_MY ? R.layout.activity_customer_list : R.layout.activity_sub_customer_list;
        setContentView(layoutResId);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);

        // Preferences are scoped by login account, so each account keeps its own sort; defaults
        // are update time, descending.
        prefs = getSharedPreferences("order_for_customer_" + Account.getInstance().getLoginAccount(), MODE_PRIVATE);
        orderField = prefs.getString(ORDER_FIELD, "updatedAt");
        orderDirection = prefs.getString(ORDER_DIRECTION, "DESC");

        // Order matters: `setupTitle` sets `mode` and finds `fabCreate`, which `initView` reads;
        // `initConditionAndSort` creates `condition` and `sortPopup`, which the request chain
        // started by `loadCustomerScoreConfig` needs.
        setupTitle();
        initView();
        initConditionAndSort();
        loadCustomerScoreConfig();

        // Posting delays the watermark until the view has been laid out, so its measured height is
        // available for the top offset (height plus 45dp).
        associateHelper.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(CustomerListActivity.this, associateHelper.getHeight() + AndroidUtils.dipToPx(45.0F), 0);
            }
        });
    }

    private void setupTitle() {
        setupToolbar();
        if (listType == TYPE_MY) {
            StatisticFacade.trackEvent("M00048");
            title.setVisibility(View.VISIBLE);
            fabCreate = (FloatingActionButton) findViewById(R.id.fab);
            List<QuickMenu.MenuItem> items = new ArrayList<>();
            items.add(new QuickMenu.MenuItem(0, "我的客户"));
            items.add(new QuickMenu.MenuItem(1, "我负责的客户"));
            items.add(new QuickMenu.MenuItem(2, "我联合跟进的客户"));
            // The initial mode is set without a reload; the first page comes from the end of the
            // startup request chain.
            mode = MODE_MY_ALL;

            QuickMenu quickMenu = new QuickMenu(this, title, items, new QuickMenu.OnMenuItemSelectedListener() {
                @Override
                public void onItemSelected(final int index, final String label) {
                    title.setText(label);
                    // Menu indexes are translated to mode constants here; picking an entry clears
                    // the filters and reloads through `switchMode`.
                    if (index == 0) {
                        switchMode(MODE_MY_ALL);
                    } else if (index == 1) {
                        StatisticFacade.trackCustomEvent("M10234");
                        switchMode(MODE_MY);
                    } else if (index == 2) {
                        StatisticFacade.trackCustomEvent("M10235");
                        switchMode(MODE_MY_JOINT);
                    }
                }
            });
            title.setText(quickMenu.getSelectedLabel());
        } else {
            StatisticFacade.trackEvent("M00049");
            setTitle("我下属的客户");
            mode = MODE_SUB;
        }

    }

    public void initView() {
        // Bounds are set once at 16dp because `setCompoundDrawables` draws a drawable only with
        // bounds already set; both icons are reused when the filter highlight toggles.
        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        filterIcon.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));

        filterIconSelected = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconSelected.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        bindEmptyView();

        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);


        customerListView = new CustomerListView(this, mRecyclerView, orderField);

        if (fabCreate != null) {
            fabCreate.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    startCreateCustomer();
                }
            });
        }

        mBtnFilter.setCompoundDrawables(filterIcon, null, null, null);

        ((View) mBtnFilter.getParent()).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (mode == MODE_SUB) {
                    StatisticFacade.trackCustomEvent("M10249");
                } else if (mode == MODE_MY_ALL || mode == MODE_MY || mode == MODE_MY_JOINT) {
                    StatisticFacade.trackCustomEvent("M10237");
                }
                // The panel edits a copy, so changes reach `condition` only through
                // `onFiltersChanged`, and dismissing without applying leaves the query unchanged.
                List<Filter> list = CrmFilters.copyFilters(condition.filters);
                filterPopup.updateFilters(list);
                filterPopup.showAt(divider);
                showCoverAnimation();
                mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                mBtnFilter.setCompoundDrawables(filterIconSelected, null, null, null);
            }
        });
        ((View) mBtnSort.getParent()).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                Drawable newDrawable = getResources().getDrawable(R.drawable.icon_sort_orange);
                newDrawable.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
                mBtnSort.setCompoundDrawables(newDrawable, null, null, null);
                mBtnSort.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortPopup.showAt(divider);
                showCoverAnimation();
            }
        });
        customerListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(final View item, final int pos) {
                // The position is passed on to the detail screen, which pages through the list
                // that `requestCallback` hands to `CustomerManager`.
                if (itemClickEnabled) {
                    StatisticFacade.trackCustomEvent("M10242");
                    Intent intent = CustomerDetailListActivity.buildIntent(CustomerListActivity.this, pos, 0);
                    startActivity(intent);
                }
            }
        });
        customerListView.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final View item, final int pos) {
                // The put-into-open-sea flow needs the server-granted "CUSTOMER_PUT_OPENSEA"
                // operation. Without it the own list shows a no-permission toast and the
                // subordinate list does nothing. The press is always consumed.
                CustomerModel customer = customerListView.getCustomers().get(pos);
                if (customer.getOperations().contains("CUSTOMER_PUT_OPENSEA")) {
                    putCustomerIntoOpenSea(customer);
                } else if (mode != MODE_SUB) {
                    Toast.makeText(CustomerListActivity.this, R.string.crm_no_permission_put_customer_opensea, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        ((View) mBtnNearbyCustomer.getParent()).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                startActivity(NearbyCustomerListActivity.buildIntent(CustomerListActivity.this, mode));
            }
        });
    }

    private void putCustomerIntoOpenSea(final CustomerModel customer) {
        showLoading();
        // The available open seas are fetched first. An empty result only shows a toast; otherwise
        // the dialog lets the user pick a target sea.
        OpenSeaApi.listOpensea(this, new ResultCallback() {
            @Override
            public void onSuccess(final Object... t) {
                dismissLoading();
                ArrayList openSea = (ArrayList) t[0];
                if (openSea.isEmpty()) {
                    Toast.makeText(CustomerListActivity.this, "您暂时没有可用的公海，所以您无法将自己的客户放到公海，请找公司的CRM管理员确认", Toast.LENGTH_SHORT).show();
                } else {
                    OpenSeaDialog dialog = new OpenSeaDialog(CustomerListActivity.this, customer, openSea);
                    StatisticFacade.trackCustomEvent("M10239");
                    dialog.show();
                    dialog.setOnMoveListener(new OpenSeaDialog.OnOpenSeaDialogListener() {
                        @Override
                        public void onMoved() {
                            // Clicks stay disabled until `requestCallback` runs for the reload,
                            // and the reload runs after a short delay on the UI thread.
                            itemClickEnabled = false;
                            AppHelper.showToast("放入公海成功");
                            AppHelper.runOnUiThreadShortDelay(new Runnable() {
                                @Override
                                public void run() {
                                    reloadList();
                                }
                            });
                        }

                        @Override
                        public void onMoveFailed() {
                            itemClickEnabled = true;
                        }
                    });
                }
            }

            @Override
            public void onError(final String error) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initConditionAndSort() {
        // The query starts from the base customer filters and the persisted order.
        condition = new FilterQuery(CrmFilters.buildCustomerFilters(), orderField, orderDirection);

        filterPopup = new FilterPanel(this, condition.filters);
        filterPopup.setListener(new FilterPanel.FilterChangeListener() {
            @Override
            public void onFiltersChanged(List<Filter> newFilters) {
                condition.filters = newFilters;
                // For subordinate lists the chosen scope value is persisted, so
                // `loadCustomerScenes` can restore it on the next start.
                if (listType == TYPE_SUB) {
                    String scope;
                    for (Filter filter : condition.filters) {
                        if (TextUtils.equals(filter.key, SCOPE)) {
                            scope = filter.value;
                            prefs.edit().putString(SCOPE, scope).apply();
                            break;
                        }
                    }
                }
                reloadList();
            }
        });
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverAnimation();
                // After the panel closes, the orange icon marks a query where `isAllFiltersFilled`
                // is false, and the grey icon marks the rest.
                if (!CrmFilters.isAllFiltersFilled(condition.filters)) {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnFilter.setCompoundDrawables(filterIconSelected, null, null, null);
                } else {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    mBtnFilter.setCompoundDrawables(filterIcon, null, null, null);
                }
            }
        });

        // The scope filter is only meaningful for subordinate customers, so it is hidden in the
        // own-customer list.
        if (listType == TYPE_SUB) {
            CrmFilters.showFilter(condition.filters, SCOPE);
        } else {
            CrmFilters.hideFilter(condition.filters, SCOPE);
        }

        // The panel starts with the built-in customer sorts; `loadCustomerScoreConfig` and
        // `loadFilterOptions` later add, show or hide items.
        sortPopup = new SortPanel(this, SortOptions.getCustomerSorts(), orderField, orderDirection);
        sortPopup.setListener(new SortPanel.SortChangeListener() {
            @Override
            public void onSortChanged(Sort newSort, String direction) {
                if (mode == MODE_SUB) {
                    StatisticFacade.trackCustomEvent("M10250");
                } else if (mode == MODE_MY_ALL || mode == MODE_MY || mode == MODE_MY_JOINT) {
                    StatisticFacade.trackCustomEvent("M10238");
                }
                mBtnSort.setText(newSort.title);
                orderField = newSort.orderType;
                orderDirection = direction;

                // Field and direction are persisted, and the list view is told the field, before
                // the reload requests with the new order.
                prefs.edit().putString(ORDER_FIELD, orderField).apply();
                prefs.edit().putString(ORDER_DIRECTION, orderDirection).apply();

                customerListView.setSort(orderField);
                reloadList();
            }
        });
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverAnimation();
                // Closing the panel always resets the sort button to grey, whatever was picked.
                Drawable newDrawable = getResources().getDrawable(R.drawable.icon_sort);
                newDrawable.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
                mBtnSort.setCompoundDrawables(newDrawable, null, null, null);
                mBtnSort.setTextColor(getResources().getColor(R.color.color_666666));
            }
        });
    }

    public void switchMode(int mode) {
        // Filters are cleared because each mode queries a different customer set; the cleared list
        // is then used by the reload.
        CrmFilters.clearFilters(condition.filters);

        this.mode = mode;
        reloadList();
    }

    private void reloadList() {
        // A reload always restarts from offset 0 with an empty list and a normal footer. If a
        // request is still in flight, the reload is requested once that reply arrives.
        synchronized (this) {
            offset = 0;
            customerListView.clear();
            mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            reloadPending = loading;
            requestCustomers();
        }
    }

    private void startCreateCustomer() {
        showLoading();
        CustomerApi.loadCreateInfo(CustomerListActivity.this, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... data) {
                dismissLoading();
                // Result slots: [0] create permission, [1] the field rules as a JSONArray, [2] a
                // province string. The rules go to the create screen as their string form.
                boolean hasPermission = (Boolean) data[0];
                if (hasPermission) {
                    JSONArray rules = (JSONArray) data[1];
                    String province = (String) data[2];
                    startActivity(CrmCustomerActivity.getIntent(CustomerListActivity.this, String.valueOf(rules), province));
                } else {
                    Toast.makeText(CustomerListActivity.this, R.string.crm_no_permission_create_customer, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadFilterOptions() {
        showLoading();
        CustomerApi.loadFieldRules(this, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... data) {
                dismissLoading();
                // Result slots: [0] custom-field JSON, [1] field rules, [2] and [3] flags where 1
                // enables the `fallAtDeal` / `fallAtComment` sorts. The custom fields add both
                // filter entries and sort options.
                JSONArray customFieldJson = (JSONArray) data[0];

                customFields = CustomFieldViewBuilder.parseCustomFields(String.valueOf(customFieldJson), "");
                CrmFilters.appendCustomFields(condition.filters, customFields);
                List<Sort> sorts = CustomFieldViewBuilder.buildSortOptions(customFields);
                sortPopup.addSorts(sorts);

                int fallAtDeal = (Integer) data[2];
                int fallAtComment = (Integer) data[3];
                if (fallAtDeal == 1) {
                    sortPopup.showSortItem("fallAtDeal");
                }
                if (fallAtComment == 1) {
                    sortPopup.showSortItem("fallAtComment");
                }

                // This must follow the sort additions and show calls above, so a stored field that
                // only now became visible is still matched and not reset to update time.
                refreshSortTitle();
                sortPopup.selectSort(orderField, orderDirection);

                List<FieldRule> rules = (List<FieldRule>) data[1];
                fieldRules.clear();
                fieldRules.addAll(rules);

                // Flags become hide rules: a flag of 0 hides its field, and `bindAt` hides only
                // when both are 0. Example: `fallAtDeal`=1, `fallAtComment`=0 gives `fallAtDeal`
                // shown, `fallAtComment` hidden and `bindAt` shown.
                fieldRules.add(buildFieldRule("fallAtDeal", fallAtDeal == 0));
                fieldRules.add(buildFieldRule("fallAtComment", fallAtComment == 0));
                fieldRules.add(buildFieldRule("bindAt", fallAtDeal == 0 && fallAtComment == 0));

                CrmFilters.applyFieldRules(condition.filters, fieldRules);
                // A custom label for the "name" field renames that sort option, and the sort
                // button too when name is the active order.
                for (FieldRule rule : rules) {
                    if (TextUtils.equals(rule.field, "name")) {
                        if (!TextUtils.isEmpty(rule.fieldName)) {
                            sortPopup.updateSortTitle("name", rule.fieldName);
                            if (TextUtils.equals(orderField, "name")) {
                                mBtnSort.setText(rule.fieldName);
                            }
                        }
                        break;
                    }
                }

                // The chain moves on to scenes on success and on error alike, so the first list
                // load always happens.
                loadCustomerScenes();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
                // On failure the sort title is still checked against the built-in sorts before
                // moving on.
                refreshSortTitle();
                sortPopup.selectSort(orderField, orderDirection);
                loadCustomerScenes();
            }
        });
    }

    /**
     * Looks for the stored `orderField` among visible sorts (`visibility` == 0) and shows its
     * title. Example: the stored "customerScore" is hidden when the score package is off, so
     * nothing matches and the last pass resets the order to `updatedAt` DESC and saves that. An
     * empty sort list changes nothing.
     */
    private void refreshSortTitle() {
        List<Sort> sorts = sortPopup.getSorts();
        int sortSize = sorts.size();
        for (int i = 0; i < sortSize; i++) {
            Sort currentSort = sorts.get(i);
            if (TextUtils.equals(currentSort.orderType, orderField) && currentSort.visibility == 0) {
                mBtnSort.setText(currentSort.title);
                break;
            }
            // the stored sort field is no longer available: fall back to update time
            if (i == sortSize - 1) {
                orderField = "updatedAt";
                orderDirection = "DESC";
                mBtnSort.setText("更新时间");
                prefs.edit().putString(ORDER_FIELD, orderField).apply();
                prefs.edit().putString(ORDER_DIRECTION, orderDirection).apply();
                customerListView.setSort(orderField);
            }
        }
    }

    /**
     * Builds a local rule that only carries the field name and the hidden flag as 1 or 0, in the
     * form `CrmFilters.applyFieldRules` reads.
     */
    private FieldRule buildFieldRule(final String field, final boolean hidden) {
        FieldRule fieldRule = new FieldRule();
        fieldRule.field = field;
        fieldRule.hidden = hidden ? 1 : 0;
        return fieldRule;
    }

    private void requestCustomers() {
        if (loading) {
            return;
        }
        loading = true;
        // Pull-to-refresh and load-more have their own indicators, so the blocking dialog shows
        // only for other loads.
        if (!refreshing) {
            showLoading();
        }
        // The persisted order is copied into the query on every request, so sort changes need no
        // separate sync.
        condition.name = orderField;
        condition.type = orderDirection;

        // Every mode asks for pages of 20 starting at `offset`, and all share `requestCallback`.
        // For any other `mode` value no request is sent.
        if (mode == MODE_MY_ALL) {
            CustomerApi.fetchAllCustomers(this, condition, offset, 20, requestCallback);
        } else if (mode == MODE_MY) {
            CustomerApi.fetchOwnedCustomers(this, condition, offset, 20, requestCallback);
        } else if (mode == MODE_MY_JOINT) {
            CustomerApi.fetchJointCustomers(this, condition, offset, 20, requestCallback);
        } else if (mode == MODE_SUB) {
            CustomerApi.fetchSubCustomers(this, condition, offset, 20, requestCallback);
        }
    }

    private void loadCustomerScoreConfig() {
        showLoading();
        TourcApi.getTourcPackage(this, new ResultCallback() {
            @Override
            public void onSuccess(final Object... t) {
                dismissLoading();
                // A status of 1 turns on the deal index column and the "customerScore" sort. Any
                // other status, and any error, turns both off before the chain continues.
                int status = (Integer) t[0];
                if (status == 1) {
                    customerListView.showDealIndex(true);
                    sortPopup.showSortItem("customerScore");
                } else {
                    customerListView.showDealIndex(false);
                    sortPopup.hideSortItem("customerScore");
                }
                loadFilterOptions();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
                customerListView.showDealIndex(false);
                sortPopup.hideSortItem("customerScore");
                loadFilterOptions();
            }
        });
    }

    private void loadCustomerScenes() {
        showLoading();
        // Only the first page of 20 scenes is fetched, and the first one flagged `isDefault` == 1
        // is applied to the filters.
        CustomerApi.fetchSceneCustomers(this, 0, 20, new CustomerApi.Callback() {
            @Override
            public void onResult(Object... objects) {
                dismissDialog();
                List<CustomerSceneModel> scenes = (List<CustomerSceneModel>) objects[0];
                if (CollectionUtils.isNotEmpty(scenes)) {
                    for (CustomerSceneModel scene : scenes) {
                        if (scene.isDefault == 1) {
                            CrmFilters.applyScene(condition.filters, scene);
                            break;
                        }
                    }
                }
                // The saved scope is applied after the default scene, so for subordinate lists it
                // wins over the scene's value.
                if (listType == TYPE_SUB) {
                    CrmFilters.setScope(condition.filters, prefs.getString(SCOPE, ""));
                }
                // The filter button highlight is set to match the restored filters before the
                // first page loads.
                if (condition != null && !CrmFilters.isAllFiltersFilled(condition.filters)) {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    mBtnFilter.setCompoundDrawables(filterIconSelected, null, null, null);
                } else {
                    mBtnFilter.setTextColor(getResources().getColor(R.color.color_666666));
                    mBtnFilter.setCompoundDrawables(filterIcon, null, null, null);
                }
                reloadList();
            }

            @Override
            public void onError(String error) {
                dismissDialog();
                Toast.makeText(CustomerListActivity.this, error, Toast.LENGTH_SHORT).show();
                if (listType == TYPE_SUB && condition != null) {
                    CrmFilters.setScope(condition.filters, prefs.getString(SCOPE, ""));
                }
                reloadList();
            }
        });
    }

    private CustomerApi.Callback requestCallback = new CustomerApi.Callback() {
        @Override
        public void onResult(Object... data) {
            dismissLoading();
            if (reloadPending) {
                reloadPending = false;
                loading = false;
                requestCustomers();
                return;
            }
            mSwipeRefreshView.setRefreshing(false);
            refreshing = false;
            List<CustomerModel> customers = (List<CustomerModel>) data[0];
            // Offset 0 means a fresh load, so the page replaces the list. Later pages append, and
            // an empty appended page marks the footer as the end. An empty first page does not set
            // the end state.
            if (offset == 0) {
                customerListView.setCustomers(customers);
                // The guide is shown only for the own list and only when the first page has rows,
                // since it points at a row anchor.
                if (listType == TYPE_MY && !customers.isEmpty()) {
                    showGuide();
                }
                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
            } else {
                customerListView.addCustomers(customers);
                if (customers.isEmpty()) {
                    mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                } else {
                    mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                }
            }
            if (!customers.isEmpty()) {
                CustomerManager.getInstance().clearLoading();
            }
            // The full loaded list, not just this page, is handed to `CustomerManager` for the
            // detail screen's paging.
            CustomerManager.getInstance().setCustomers(customerListView.getCustomers());
            // Example: after a first page of 20, `offset` becomes 20 and the next load-more asks
            // from 20. An empty page leaves it unchanged.
            offset += customers.size();

            updateEmptyView();
            loading = false;
            itemClickEnabled = true;
        }

        @Override
        public void onError(String error) {
            dismissLoading();
            if (reloadPending) {
                reloadPending = false;
                loading = false;
                requestCustomers();
                return;
            }
            mSwipeRefreshView.setRefreshing(false);
            // The error footer is shown and `offset` is left as is, so the next load-more retries
            // the same page.
            mSwipeRefreshView.setState(LoadingFooter.State.NetWorkError);
            refreshing = false;
            AppHelper.showToast(error);
            loading = false;
            itemClickEnabled = true;
        }
    };

    /**
     * Fades the dim cover in over 300 ms behind the opened filter or sort panel.
     */
    private void showCoverAnimation() {
        mCoverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();
    }

    private void hideCoverAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mCoverLayout, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                // Hidden only when the fade ends, so the cover stays visible while it fades out.
                mCoverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
        });
        animator.start();
    }

    /**
     * Runs once from `initView`, so the hint text matches the mode set in `setupTitle`; later
     * `switchMode` calls do not change it.
     */
    private void bindEmptyView() {
        ImageView emptyImage = (ImageView) mEmptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_customer);
        TextView emptyTitle = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
        emptyTitle.setText("暂无客户");

        TextView emptyHint = (TextView) mEmptyView.findViewById(R.id.tv_empty_hint);
        if (mode == MODE_MY || mode == MODE_MY_ALL) {
            emptyHint.setText("你还没有客户,快去右下角添加吧~");
        } else if (mode == MODE_MY_JOINT) {
            emptyHint.setText("你还没有联合跟进的客户哦~");
        } else if (mode == MODE_SUB) {
            emptyHint.setText("你还没有下属的客户哦~");
        } else {
            emptyHint.setVisibility(View.GONE);
        }
    }

    private void updateEmptyView() {
        if (customerListView.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    private void showGuide() {
        // The guide is built with the key "guide_for_crm_customer_list" and a single step anchored
        // to `anchorForCustomer`.
        UserGuideWindow guideWindow = new UserGuideWindow.Builder(this, "guide_for_crm_customer_list")
                .addStep(anchorForCustomer, 1, getString(R.string.guide_for_crm_customer_list))
                .build();
        guideWindow.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setIcon(R.drawable.icon_crm_search);
        menuItem.setTitle("搜索客户");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.iv_right) {
            if (mode == MODE_SUB) {
                StatisticFacade.trackCustomEvent("M10248");
            } else if (mode == MODE_MY_ALL || mode == MODE_MY || mode == MODE_MY_JOINT) {
                StatisticFacade.trackCustomEvent("M10236");
            }
            // The search screen gets the current mode so it can search the same customer set.
            startActivity(CustomerSearchActivity.buildIntent(this, mode));
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ignored in the subordinate list and in `MODE_NONE`. With a model, the matching row is
     * replaced in place. Operations, owner and timestamp fields are copied from the old row first,
     * so those values are kept rather than taken from the event. A null model triggers a full
     * reload instead.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        if (mode == MODE_SUB || mode == MODE_NONE) {
            return;
        }
        if (event.customerModel != null) {
            List<CustomerModel> customerModels = customerListView.getCustomers();
            int count = customerModels.size();
            for (int i = 0; i < count; i++) {
                CustomerModel item = customerModels.get(i);
                if (event.customerModel.getId() == item.getId()) {
                    event.customerModel.setOperations(item.getOperations());
                    event.customerModel.setOwnerInfo(item.getOwnerInfo());
                    event.customerModel.followupAt = item.followupAt;
                    event.customerModel.createdAt = item.createdAt;
                    event.customerModel.updatedAt = item.updatedAt;
                    event.customerModel.fallAtDeal = item.fallAtDeal;
                    event.customerModel.fallAtComment = item.fallAtComment;
                    customerModels.set(i, event.customerModel);
                    customerListView.getAdapter().notifyItemChanged(i);
                    break;
                }
            }
        } else {
            this.reloadList();
        }
    }

    /**
     * Only type 1 creations reload, and only in the all and owned modes; the joint mode doesn't
     * reload.
     */
    public void onEvent(OnCreateEvent<CustomerModel> event) {
        if (event.type == EventType.CUSTOMER && (mode == MODE_MY || mode == MODE_MY_ALL)) {
            this.reloadList();
        }
    }

    public void onEventMainThread(OnOwnerChangedEvent event) {
        this.reloadList();
    }

    /**
     * Loads the next page at the current offset without clearing; the `loading` guard drops the
     * event while a request is in flight.
     */
    public void onEvent(OnPreLoadCustomerEvent event) {
        this.requestCustomers();
    }

    /**
     * Updates just the score of the row whose id matches and redraws that row; unknown ids change
     * nothing.
     */
    public void onEvent(final OnCustomerScoreChanged event) {
        List<CustomerModel> customerModels = customerListView.getCustomers();
        int count = customerModels.size();
        for (int i = 0; i < count; i++) {
            CustomerModel item = customerModels.get(i);
            if (customerModels.get(i).getId() == event.customerId) {
                item.customerScore = event.customerScore;
                customerListView.getAdapter().notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onLoad() {
        refreshing = true;
        requestCustomers();
    }

    @Override
    public void onRefresh() {
        refreshing = true;
        reloadList();
    }

    @Override
    public void onDestroy() {
        // The popup is released and the EventBus subscription removed before the activity is torn
        // down, so no events reach it afterwards.
        filterPopup.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
