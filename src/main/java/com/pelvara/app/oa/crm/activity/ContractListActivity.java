/*
 * Shows a paged contract list in one of four scopes, with filtering and sorting, and reloads it
 * when contracts or related records change elsewhere. onCreate sets up the views, then builds the
 * filter and sort panels, then fetches field rules and custom fields that extend those panels,
 * then loads the first page. Every reload goes through reloadContracts, which resets the offset
 * and the shared contractList. loadContracts then copies the sort choice into the FilterQuery and
 * sends the request for the current scope. The response callbacks append each page, set the footer
 * state and advance listOffset.
 */
package com.pelvara.app.oa.crm.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.controller.CustomFieldViewBuilder;
import com.pelvara.app.oa.crm.controller.FilterPanel;
import com.pelvara.app.oa.crm.controller.SortPanel;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.util.SortOptions;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CrmCustomFieldModel;
import com.pelvara.app.oa.crm.model.FieldRule;
import com.pelvara.app.oa.crm.model.Filter;
import com.pelvara.app.oa.crm.model.Sort;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;
import com.qiyu.wbg.AnimUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reachable through this deep link as well as getIntent; either way the screen starts in the
 * all-contracts scope, because nothing here reads intent extras.
 */
@DeepLink({"qywzk://crm/contract"})
public class ContractListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        ItemClickListener, ItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    // Scope codes held in contractType. The type menu uses each code minus one as its item id, so
    // menu positions 0 to 3 map back to codes 1 to 4.
    public static final int MY_ALL_CONTRACT = 1;
    public static final int MY_OWNED_CONTRACT = 2;
    public static final int MY_JOINT_CONTRACT = 3;
    public static final int SUB_CONTRACT_TYPE = 4;

    // The same instance is handed to ContractListAdapter, so clearing and appending here changes
    // what the adapter reads. Item clicks index into it by position.
    private List<ContractModel> contractList = new ArrayList<>();
    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private ContractListAdapter contractAdapter;
    private TextView typeLabel;
    private FloatingActionButton addButton;
    private TextView filterButton;
    private TextView sortButton;
    private LinearLayout filterLayout;
    private LinearLayout sortLayout;
    private View coverLayout;
    private Drawable filterIcon;
    private Drawable filterIconHighlighted;
    private Drawable sortIcon;
    private Drawable sortIconHighlighted;
    // Holds the active filters, plus the sort field in name and the sort order in type, which are
    // refreshed before each request. The filter panel and the field-rule callback also change its
    // filters list.
    private FilterQuery condition;
    private FilterPanel filterPopup;
    private SortPanel sortPopup;
    private String sortField;
    private String sortOrder;
    // Chooses the request loadContracts sends: codes 1 to 3 call searchMyContract with ALL, OWNED
    // or JOINT, and 4 calls searchSubContract. Any other value sends nothing.
    private int contractType = MY_ALL_CONTRACT;
    private View emptyView;
    // Number of rows received since the last reload, passed as the request offset. For example,
    // after two full pages of 20 it is 40; reloadContracts sets it back to 0.
    private int listOffset;
    private View divider;
    // Set false only for the subordinate scope. It hides the hint line in the empty view and stops
    // the update, plan, receivable and customer events from triggering a reload.
    private boolean emptyHintVisible = true;
    // True while a pull-to-refresh or load-more is in flight, so the search methods skip the
    // blocking loading dialog. Both callbacks of each request reset it.
    private boolean refreshing = false;
    private int loadGeneration = 0;

    // Builds a plain explicit intent with no extras.
    public static Intent getIntent(Activity activity){
        Intent intent = new Intent();
        intent.setClass(activity, ContractListActivity.class);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_list);
        StatisticFacade.trackFragment(this);
        EventBus.getDefault().register(this);
        initViews();
        // initPanels must run before loadCreatePreInfo and reloadContracts, because both read
        // condition and the pre-info callback also reads sortPopup.
        initPanels();
        loadCreatePreInfo();
        reloadContracts();
        // The watermark offset is a's height plus 45dp converted to pixels, read when the posted
        // runnable runs rather than during onCreate.
        a.post(new Runnable() {
            @Override
            public void run() {
                WatermarkUtil.addWatermark(ContractListActivity.this, a.getHeight() + AndroidUtils.dipToPx(45.0F), 0);
            }
        });
    }

    // Looks up the views, sizes the icons, attaches the adapter and installs the click listeners.
    // The panels those listeners open are only built afterwards in initPanels, so they rely on no
    // click arriving before onCreate returns.
    private void initViews() {
        a();

        //设置合同类型切换按钮
        typeLabel = (TextView) findViewById(R.id.tv_text_with_icon);
        initTypeSelector();

        filterButton = (TextView) findViewById(R.id.btn_filter);
        sortButton = (TextView) findViewById(R.id.btn_sort);
        filterLayout = (LinearLayout) findViewById(R.id.layout_filter);
        sortLayout = (LinearLayout) findViewById(R.id.layout_sort);
        divider = findViewById(R.id.divider);
        coverLayout = findViewById(R.id.cover_layout);
        emptyView = findViewById(R.id.empty_view);
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        addButton = (FloatingActionButton) findViewById(R.id.fab);

        // setCompoundDrawables draws each drawable with its own bounds, so every icon is given a
        // 16dp square here; without bounds the icons would have no size.
        filterIcon = getResources().getDrawable(R.drawable.icon_filter);
        filterIcon.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        filterIconHighlighted = getResources().getDrawable(R.drawable.icon_filter_orange);
        filterIconHighlighted.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        sortIcon = getResources().getDrawable(R.drawable.icon_sort);
        sortIcon.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));
        sortIconHighlighted = getResources().getDrawable(R.drawable.icon_sort_orange);
        sortIconHighlighted.setBounds(0, 0, AndroidUtils.dipToPx(16.0F), AndroidUtils.dipToPx(16.0F));

        // Fills the empty view with the normal, non-search texts for the starting scope.
        setEmptyContent(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        contractAdapter = new ContractListAdapter(this, contractList);
        // The recycler gets the wrapper rather than contractAdapter, so header and footer rows
        // live there. The load-more footer is driven through swipeRefreshView.setState.
        HeaderAndFooterRecyclerViewAdapter headerAdapter = new HeaderAndFooterRecyclerViewAdapter(contractAdapter);
        recyclerView.setAdapter(headerAdapter);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        contractAdapter.setOnItemClickListener(this);
        contractAdapter.setOnItemLongClickListener(this);
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Creation first asks the server for pre-info; see openCreateContract.
                openCreateContract();
            }
        });

        filterButton.setCompoundDrawables(filterIcon, null, null, null);
        filterLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The panel receives what CrmFilters.copyFilters returns rather than
                // condition.filters itself. condition.filters is replaced only when
                // onFiltersChanged fires. The button is highlighted while the panel is open, and
                // the dismiss listener decides its final look.
                List<Filter> filters = CrmFilters.copyFilters(condition.filters);
                filterPopup.updateFilters(filters);
                filterPopup.showAt(divider);
                showCoverLayer();
                filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                filterButton.setCompoundDrawables(filterIconHighlighted, null, null, null);
            }
        });

        sortLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The sort panel keeps its own selection from construction. Its highlight is
                // always undone on dismiss, unlike the filter button.
                sortPopup.showAt(divider);
                showCoverLayer();
                sortButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                sortButton.setCompoundDrawables(sortIconHighlighted, null, null, null);
            }
        });
    }

    // Builds the scope menu. Selection maps the position back to a scope code; for example,
    // position 2 gives MY_JOINT_CONTRACT, which is 3. An unmatched position keeps the current
    // scope but still calls changeContractType, which reloads.
    private void initTypeSelector() {
        typeLabel.setVisibility(View.VISIBLE);
        final List<QuickMenu.MenuItem> list = new ArrayList<>();
        list.add(new QuickMenu.MenuItem(MY_ALL_CONTRACT - 1, "我的合同"));
        list.add(new QuickMenu.MenuItem(MY_OWNED_CONTRACT - 1, "我负责的合同"));
        list.add(new QuickMenu.MenuItem(MY_JOINT_CONTRACT - 1, "我联合跟进的合同"));
        list.add(new QuickMenu.MenuItem(SUB_CONTRACT_TYPE - 1, "我下属的合同"));
        final QuickMenu typeMenu = new QuickMenu(this, typeLabel, list, new QuickMenu.OnMenuItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String title) {
                typeLabel.setText(title);
                switch (position) {
                    case MY_ALL_CONTRACT - 1:
                        contractType = MY_ALL_CONTRACT;
                        break;
                    case MY_OWNED_CONTRACT - 1:
                        contractType = MY_OWNED_CONTRACT;
                        break;
                    case MY_JOINT_CONTRACT - 1:
                        contractType = MY_JOINT_CONTRACT;
                        break;
                    case SUB_CONTRACT_TYPE - 1:
                        contractType = SUB_CONTRACT_TYPE;
                        break;
                    default:
                        break;
                }
                changeContractType(contractType);
            }
        });
        // The label starts with the menu's own selected label, while contractType starts at
        // MY_ALL_CONTRACT from its field initializer.
        typeLabel.setText(typeMenu.getSelectedLabel());
    }

    // The default sort is createdAt descending, used both for the query and for the sort panel's
    // initial selection. The filter panel is built from condition.filters. A filter change
    // replaces condition.filters with the selection and reloads from offset 0.
    private void initPanels() {
        sortField = "createdAt";
        sortOrder = "DESC";
        condition = new FilterQuery(CrmFilters.buildContractFilters(), sortField, sortOrder);
        filterPopup = new FilterPanel(this, condition.filters);
        filterPopup.setListener(new FilterPanel.FilterChangeListener() {
            @Override
            public void onFiltersChanged(List<Filter> selectedFilters) {
                condition.filters = selectedFilters;
                reloadContracts();
            }
        });
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayer();
                // The filter button returns to grey only when CrmFilters.isAllFiltersFilled
                // returns true for the current filters; otherwise it stays orange after the panel
                // closes.
                if (CrmFilters.isAllFiltersFilled(condition.filters)) {
                    filterButton.setTextColor(getResources().getColor(R.color.color_666666));
                    filterButton.setCompoundDrawables(filterIcon, null, null, null);
                } else {
                    filterButton.setTextColor(getResources().getColor(R.color.crm_color_orange));
                    filterButton.setCompoundDrawables(filterIconHighlighted, null, null, null);
                }

            }
        });

        sortPopup = new SortPanel(this, SortOptions.getContractSorts(), sortField, sortOrder);
        sortPopup.setListener(new SortPanel.SortChangeListener() {
            @Override
            public void onSortChanged(Sort sort, String type) {
                sortButton.setText(sort.title);
                // sort.orderType becomes the sort field and the panel's type string becomes the
                // order. loadContracts copies both into condition before the request goes out.
                sortField = sort.orderType;
                sortOrder = type;
                reloadContracts();
            }
        });
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hideCoverLayer();
                sortButton.setTextColor(getResources().getColor(R.color.color_666666));
                sortButton.setCompoundDrawables(sortIcon, null, null, null);
            }
        });
    }

    private void showCoverLayer() {
        // The cover is made visible before the 300 ms fade from 0 to 1 so that the fade can be
        // seen.
        coverLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 0f, 1f);
        animator.setDuration(300);
        animator.start();
    }

    // Fades out over 300 ms and sets GONE only in onAnimationEnd, so the cover stays in the layout
    // until the fade finishes.
    private void hideCoverLayer() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(coverLayout, "alpha", 1f, 0f);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    @Override
    public void onLoad() {
        // Load-more keeps listOffset and contractList, so the next page is appended after the rows
        // already shown.
        refreshing = true;
        loadContracts();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh does a full reload from offset 0, with the refreshing flag suppressing
        // the loading dialog.
        refreshing = true;
        reloadContracts();
    }

    // The scope filter is shown only for the subordinate scope and hidden for the others. This
    // happens before the reload, so both the request and the filter panel see the updated list.
    // The empty-view texts are reset for the new scope.
    public void changeContractType(int type) {
        if (type == SUB_CONTRACT_TYPE) {
            StatisticFacade.trackCustomEvent("M10263");
            CrmFilters.showFilter(condition.filters, "scope");
        } else {
            CrmFilters.hideFilter(condition.filters, "scope");
        }
        contractType = type;
        updateEmptyHintVisibility(contractType);
        setEmptyContent(false);
        reloadContracts();
    }

    private void reloadContracts() {
        // Offset, list and footer are reset before the request is sent, so a failed reload leaves
        // an empty list with the NetWorkError footer.
        listOffset = 0;
        loadGeneration++;
        contractList.clear();
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        loadContracts();
    }

    private void loadContracts() {
        // Runs on every page request, so a sort change made between pages applies to the following
        // page as well.
        condition.type = sortOrder;
        condition.name = sortField;
        if (contractType == MY_ALL_CONTRACT) {
            searchMyContract("ALL");
        } else if (contractType == MY_OWNED_CONTRACT) {
            searchMyContract("OWNED");
        } else if (contractType == MY_JOINT_CONTRACT) {
            searchMyContract("JOINT");
        } else if (contractType == SUB_CONTRACT_TYPE) {
            searchSubContract();
        }
    }

    // Fetches pre-info with id 0 to extend the panels. Field rules are applied to the filters and
    // to the sort options, then custom fields are appended as filters and turned into extra sort
    // options. On failure the panels keep their built-in entries and only a toast is shown.
    private void loadCreatePreInfo() {
        showLoading();
        ContractApi.getCreatePreInfo(this, 0L, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                // The response is cast to a HashMap whose fieldRule and customFieldView entries
                // are read as JSON strings; a response of another type would throw
                // ClassCastException here.
                HashMap objectMap = (HashMap) object;
                String fieldRuleJson = (String) objectMap.get("fieldRule");
                ArrayList<FieldRule> fieldRules = CustomFieldViewBuilder.parseFieldRules(fieldRuleJson);
                CrmFilters.applyFieldRules(condition.filters, fieldRules);
                SortOptions.applyFieldRules(sortPopup.getSorts(), fieldRules);

                String modelViewJson = (String) objectMap.get("customFieldView");
                ArrayList<CrmCustomFieldModel> customFields = CustomFieldViewBuilder.parseCustomFields(modelViewJson, "");
                CrmFilters.appendCustomFields(condition.filters, customFields);

                List<Sort> customSorts = CustomFieldViewBuilder.buildSortOptions(customFields);
                sortPopup.addSorts(customSorts);
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Repeats the pre-info request on every tap. If isCreate is 1, CrmContractActivity is opened
    // for a result with both JSON strings. Any other value shows the server's message as a toast
    // instead.
    private void openCreateContract() {
        showLoading();
        ContractApi.getCreatePreInfo(this, 0L, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                dismissLoading();
                HashMap objectMap = (HashMap) object;
                int isCreate = (int) objectMap.get("isCreate");
                if (isCreate == 1) {
                    String customFieldJson = (String) objectMap.get("customFieldView");
                    String fieldRuleJson = (String) objectMap.get("fieldRule");
                    startActivityForResult(CrmContractActivity.buildIntent(ContractListActivity.this, customFieldJson, fieldRuleJson), 4125);
                    overridePendingTransition(AnimUtils.getAnimId("push_left_in"), AnimUtils.getAnimId("push_left_out"));
                } else {
                    String message = (String) objectMap.get("message");
                    Toast.makeText(ContractListActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Requests 20 rows from listOffset for the ALL, OWNED or JOINT scope. For example, after two
    // full pages it asks for offset 40; if 20 rows arrive, the offset becomes 60. An empty answer
    // while rows are already shown sets TheEnd. An empty answer on a fresh reload leaves the list
    // empty and shows emptyView.
    public void searchMyContract(String type) {
        if (!refreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        ContractApi.getMyContracts(this, type, listOffset, 20, condition, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                ArrayList<ContractModel> contractArrayList = (ArrayList<ContractModel>) result;
                if (!contractArrayList.isEmpty()) {
                    contractList.addAll(contractArrayList);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                    // Runs after every non-empty page. Whether the guide actually appears again is
                    // decided by UserGuideWindow under the key it is given.
                    showUserGuide();
                }

                if (contractArrayList.isEmpty() && !contractList.isEmpty()) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                toggleEmptyView();
                swipeRefreshView.setRefreshing(false);
                refreshing = false;
                // The offset advances by the number of rows actually received, so after a short
                // last page it still equals the total count.
                listOffset += contractArrayList.size();
            }

            @Override
            public void onFail(String error) {
                AppHelper.showToast(error);
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                refreshing = false;
            }
        });
    }

    // Same paging and footer handling as searchMyContract, but through getSubContracts and without
    // showing the user guide.
    public void searchSubContract() {
        if (!refreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        ContractApi.getSubContracts(this, listOffset, 20, condition, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                if (generation != loadGeneration) {
                    return;
                }
                dismissLoading();
                ArrayList<ContractModel> contractArrayList = (ArrayList<ContractModel>) object;
                if (!contractArrayList.isEmpty()) {
                    contractList.addAll(contractArrayList);
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                }

                if (contractArrayList.isEmpty() && !contractList.isEmpty()) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }

                toggleEmptyView();
                swipeRefreshView.setRefreshing(false);
                refreshing = false;
                listOffset += contractArrayList.size();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(ContractListActivity.this, error,
                        Toast.LENGTH_SHORT).show();
                dismissLoading();
                swipeRefreshView.setRefreshing(false);
                swipeRefreshView.setState(LoadingFooter.State.NetWorkError);
                refreshing = false;
            }
        });
    }

    // The all, owned and joint scopes set the flag true and the subordinate scope sets it false.
    // Other values leave it unchanged.
    private void updateEmptyHintVisibility(int type) {
        if (type == MY_ALL_CONTRACT || type == MY_OWNED_CONTRACT || type == MY_JOINT_CONTRACT) {
            emptyHintVisible = true;
        } else if (type == SUB_CONTRACT_TYPE) {
            emptyHintVisible = false;
        }
    }

    // Rewrites all texts on each call because isSearch changes the title. With isSearch true, the
    // hint is hidden and the title replaced whatever emptyHintVisible says. Every call here passes
    // false.
    private void setEmptyContent(boolean isSearch) {
        if (emptyView != null) {
            ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
            emptyImage.setImageResource(R.drawable.crm_empty_contract);
            TextView emptyTitle = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            emptyTitle.setText("暂无合同");
            TextView emptyHint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyHint.setText("暂时没有合同哦,点击右下角录入吧~");
            if (emptyHintVisible) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.VISIBLE);
            } else {
                emptyImage.setVisibility(View.VISIBLE);
                emptyTitle.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
            }

            if (isSearch) {
                emptyImage.setVisibility(View.VISIBLE);
                emptyHint.setVisibility(View.GONE);
                emptyTitle.setText("没有相关搜索结果");
            }
        }
    }

    private void toggleEmptyView() {
        // Runs after each successful response and checks the whole accumulated list, not just the
        // last page.
        if (contractList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = ContractDetailActivity.buildIntent(ContractListActivity.this);
        // The model is passed through AppHelper.stashByClass, keyed by ContractDetailActivity's
        // class, rather than in the intent. The position is used directly as an index into
        // contractList.
        AppHelper.stashByClass(ContractDetailActivity.class, contractList.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        final ContractModel contract = contractList.get(position);
        if (contract == null || contract.operations == null || !contract.operations.contains
                ("CONTRACT_DELETE")) {
            Toast.makeText(ContractListActivity.this, R.string.crm_no_permission_delete_contract,
                    Toast.LENGTH_SHORT).show();
            return true;
        }

        StatisticFacade.trackCustomEvent("M10262");
        new MaterialDialog.Builder(this).title(contract.name).items(new CharSequence[]{"确定删除该合同"})
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The dialog has a single entry, so position 0 is the confirm choice.
                        if (position == 0) {
                            deleteContract(contract);
                        }
                    }
                }).build().show();
        return true;
    }

    // A status of 0 counts as success: a toast is shown, then after a short delay on the UI thread
    // a delete event is built and handed to EventBus. onEvent for OnDeleteEvent below reloads the
    // list. Any other status only dismisses the loading dialog.
    private void deleteContract(ContractModel contract) {
        showLoading();
        ContractApi.deleteContract(this, contract.id, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                int status = (int) result;
                if (status == 0) {
                    AppHelper.showToast("删除合同成功");
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent event = new OnDeleteEvent<ContractModel>(EventType.CONTRACT);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }

            @Override
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractListActivity.this, error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the shared right-icon menu item and turns it into the search entry.
        getMenuInflater().inflate(R.menu.crm_right_icon, menu);
        MenuItem menuItem = menu.findItem(R.id.iv_right);
        menuItem.setIcon(R.drawable.icon_crm_search);
        menuItem.setTitle("搜索合同");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.iv_right) {
            // Passes the current scope so the search screen searches the same set of contracts.
            startActivity(ContractSearchActivity.getIntent(this, contractType));
        }
        return super.onOptionsItemSelected(item);
    }

    // These handlers follow EventBus's onEvent naming convention; the onEventMainThread variants
    // are delivered on the main thread. Update, plan, receivable and customer events reload only
    // while emptyHintVisible is true, whereas create and delete events always reload.
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        if (emptyHintVisible) {
            reloadContracts();
        }

    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        if (emptyHintVisible) {
            reloadContracts();
        }
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        if (emptyHintVisible) {
            reloadContracts();
        }
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        if (emptyHintVisible) {
            reloadContracts();
        }
    }

    public void onEvent(OnCreateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reloadContracts();
    }

    private void showUserGuide() {
        // Anchors a single guide step at view_top with a 60dp offset, under this guide key.
        new UserGuideWindow.Builder(this, "guide_for_contract_list")
                .addStep(findViewById(R.id.view_top), 1, AndroidUtils.dipToPx(60.0F), getString(R.string.guide_for_contract_list))
                .build().show();
    }

    // Raw screen Y of the last down and of the last move. Both are kept across events, so the
    // distance is measured from where the gesture started.
    private float downY;
    private float moveY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The threshold of 8 is in raw pixels, not dp. For example, a down at 300 and a move at
        // 309 differ by 9, which hides the keyboard.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = ev.getRawY();
                break;
            default:
                break;
        }
        // hide the soft keyboard once the finger has moved far enough vertically
        if (Math.abs(downY - moveY) > 8) {
            AndroidUtils.hideSoftInput(this, a);
        }
        // The event is always passed on to super, so hiding the keyboard never stops taps or
        // scrolling from reaching the views.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // filterPopup is only assigned in initPanels, which is why it is checked for null before
        // release.
        if (filterPopup != null) {
            filterPopup.release();
        }
        super.onDestroy();
    }
}
