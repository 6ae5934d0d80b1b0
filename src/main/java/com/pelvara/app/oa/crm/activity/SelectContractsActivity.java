/*
 * Lets the user pick one or several CRM contracts from a paged, searchable list and broadcasts the
 * choice as an AssociateTypeEvent. Callers stash the current selection with AppHelper.stashByClass
 * before starting the screen. onCreate takes that selection back, reads mode, customer and fixed
 * type from the intent, wires the adapter plus refresh and load-more listeners, then calls
 * refreshList. refreshList clears the shared contracts list, and loadContracts sends one API call
 * whose offset is contracts.size(), so each page appends. Every success callback drops results
 * whose captured keyword no longer equals searchKeyword, and the ok menu item posts the selection
 * and finishes.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.event.AssociateTypeEvent;
import com.pelvara.app.oa.associate.model.ContractAssociateType;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.core.views.QuickMenu;
import com.pelvara.app.oa.crm.adapter.SelectContractAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectContractsActivity extends RootActivity {
    public static final String MODE = "mode";
    public static final String FIX_TYPE = "fix_type";

    public static final int SINGLE_MODE = 0; // 单选模式
    public static final int MULTIPLY_MODE = 1; // 多选模式

    private int mode; // 模式 单选 or 多选
    private int fixType; // 固定展示合同类型
    private long customerId; // 客户ID

    public static final String CUSTOMER_ID = "customer_id";

    /**
     * Sets no extras, so onCreate falls back to customerId 0, multi-select mode and fixType
     * TYPE_ALL, which gives the category switcher and search.
     */
    public static void runActivity(Context context, ContractAssociateType contracts) {
        Intent intent = new Intent(context, SelectContractsActivity.class);
        AppHelper.stashByClass(SelectContractsActivity.class, ContractModel.convertAssociate2(contracts.data));
        context.startActivity(intent);
    }

    /**
     * The stash must happen before startActivity because onCreate takes it back by class; a null
     * or empty list just starts with nothing selected.
     */
    public static void runActivity(Context context, List<ContractModel> contracts,
                                   long customerId, int selectMode, int fixType) {
        Intent intent = new Intent(context, SelectContractsActivity.class);
        AppHelper.stashByClass(SelectContractsActivity.class, contracts);
        intent.putExtra(CUSTOMER_ID, customerId);
        intent.putExtra(MODE, selectMode);
        intent.putExtra(FIX_TYPE, fixType);
        context.startActivity(intent);
    }

    /**
     * Page size of every request; the offset is always the number of rows already loaded, so the
     * second page of 20 starts at offset 20.
     */
    public static final int LIMIT = 20;
    public static final int TYPE_MY_CONTRACT = 1;  //我的合同
    public static final int TYPE_ME_RESPONSE_CONTRACT = 2;  //我负责的合同
    public static final int TYPE_ME_JOINT_CONTRACT = 3;  //我联合跟进的合同
    public static final int TYPE_SUB_CONTRACT = 4;  //我下属的合同
    public static final int TYPE_ALL = 5;  //全部

    /**
     * Chooses the loader in loadContracts when no customer is set; the default TYPE_MY_CONTRACT
     * maps to the "ALL" request type.
     */
    private int contractType = TYPE_MY_CONTRACT;
    /**
     * Captured by each request and compared in its callback, so a response for an older keyword is
     * ignored; empty means no title filter and picks the "no contracts" empty view.
     */
    private String searchKeyword = "";
    /**
     * Rows currently shown; the same list object is handed to the adapter and is only cleared or
     * appended to, never reassigned.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    private SelectContractAdapter contractAdapter;
    /**
     * Survives refreshes and category switches, and is matched by contract id rather than object
     * identity.
     */
    private List<ContractModel> selectedContracts = new ArrayList<>();

    @BindView(R.id.recyclerView_contract_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_show_selected_contracts)
    View mShowSelectedContracts;
    @BindView(R.id.tv_contract_count)
    TextView mContractCount;
    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mRefreshView;
    @BindView(R.id.empty_view_contract)
    View mEmptyView;

    /**
     * Only assigned when no customer is set and fixType is TYPE_ALL; it stays null in every other
     * case.
     */
    TextView categoryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contracts);
        initToolbar();
        ButterKnife.bind(this);
        // Returns what runActivity stashed; may be null, which the check below handles.
        List<ContractModel> alreadySelectedContracts = (List<ContractModel>) AppHelper.takeByClass(SelectContractsActivity.class);

        Intent intent = getIntent();
        customerId = intent.getLongExtra(CUSTOMER_ID, 0L);
        // Runs after customerId is read, so the options menu is rebuilt with the right search
        // visibility.
        invalidateOptionsMenu();
        mode = intent.getIntExtra(MODE, MULTIPLY_MODE);
        fixType = intent.getIntExtra(FIX_TYPE, TYPE_ALL);
        if (alreadySelectedContracts != null && !alreadySelectedContracts.isEmpty()) {
            selectedContracts.addAll(alreadySelectedContracts);
        }
        mEmptyView.setVisibility(View.GONE);
        // Single mode hides the selected-count bar, because tapping a row replaces the selection.
        if (mode == SINGLE_MODE) {
            mShowSelectedContracts.setVisibility(View.GONE);
        } else {
            mShowSelectedContracts.setVisibility(View.VISIBLE);
            mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
        }
        invalidateOptionsMenu();
        // Customer mode has a fixed title, no category menu and no search (see
        // onCreateOptionsMenu); its loader ignores contractType.
        if (customerId != 0) {
            setTitle("选择合同");
        } else {
            // A fixed type pins contractType for the whole session; a value outside 1–4 matches no
            // case and leaves the title unchanged.
            if (fixType != TYPE_ALL) {
                contractType = fixType;
                switch (contractType) {
                    case TYPE_MY_CONTRACT:
                        setTitle("我的合同");
                        break;
                    case TYPE_ME_RESPONSE_CONTRACT:
                        setTitle("我负责的合同");
                        break;
                    case TYPE_ME_JOINT_CONTRACT:
                        setTitle("我联合跟进的合同");
                        break;
                    case TYPE_SUB_CONTRACT:
                        setTitle("我下属的合同");
                        break;
                }
            } else {
                // Looked up directly rather than bound, since it is only used in this branch;
                // QuickMenu anchors its popup to it.
                categoryText = (TextView) findViewById(R.id.tv_text_with_icon);
                categoryText.setVisibility(View.VISIBLE);
                categoryText.setText("我的合同");
                mContractCount.setText("已选择" + selectedContracts.size() + "个合同");

                List<QuickMenu.MenuItem> menuItems = new ArrayList<>();
                menuItems.add(new QuickMenu.MenuItem(TYPE_MY_CONTRACT, "我的合同"));
                menuItems.add(new QuickMenu.MenuItem(TYPE_ME_RESPONSE_CONTRACT, "我负责的合同"));
                menuItems.add(new QuickMenu.MenuItem(TYPE_ME_JOINT_CONTRACT, "我联合跟进的合同"));
                menuItems.add(new QuickMenu.MenuItem(TYPE_SUB_CONTRACT, "我下属的合同"));
                new QuickMenu(this, categoryText, menuItems, new QuickMenu.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int id, String value) {
                        categoryText.setText(value);
                        contractType = id;
                        searchKeyword = "";
                        refreshList();
                    }
                });
            }
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        contractAdapter = new SelectContractAdapter(this, contracts, selectedContracts);
        contractAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ContractModel contract = contracts.get(position);
                CheckBox selectView = (CheckBox) view.findViewById(R.id.cb_contract_select);
                // replaceIfSelected both tests membership by id and swaps in the freshly loaded
                // instance; a selected row is then removed, so a tap toggles it. Example in single
                // mode: selected [id 5], tap id 7, no match, so the list is cleared and becomes
                // [id 7].
                if (SelectContractsActivity.this.replaceIfSelected(contract)) {
                    selectView.setChecked(false);
                    SelectContractsActivity.this.removeSelected(contract);
                } else {
                    selectView.setChecked(true);
                    if (mode == SINGLE_MODE) {
                        selectedContracts.clear();
                    }
                    selectedContracts.add(contract);
                }
                // A full refresh is needed because other rows can change too, such as the
                // previously checked row in single mode.
                contractAdapter.notifyDataSetChanged();
                mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
            }
        });
        // The wrapper supplies the footer that CustomSwipeRefreshView uses for its load-more
        // states.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));

        // Load-more does not clear the list, so the next request uses contracts.size() as its
        // offset.
        mRefreshView.setOnLoadListener(new CustomSwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadContracts();
            }
        });
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // The detail screen returns an edited selection that replaces the local one completely; a
        // null or empty result clears it.
        mShowSelectedContracts.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                ShowSelectedContractsActivity.runActivity(SelectContractsActivity.this,
                        selectedContracts,
                        true,
                        new ShowSelectedContractsActivity.ContractsSelectedCallback() {
                            @Override
                            public void onSelected(List<ContractModel> contracts) {
                                selectedContracts.clear();
                                if (CollectionUtils.isNotEmpty(contracts)) {
                                    selectedContracts.addAll(contracts);
                                }
                                contractAdapter.notifyDataSetChanged();
                                mContractCount.setText("已选择" + selectedContracts.size() + "个合同");
                            }
                        });
            }
        });
        // Every success or failure path below calls dismissLoading to close this indicator.
        showLoading();
        refreshList();
    }

    /**
     * Linear scan that stops at the first id match and replaces that entry with the tapped
     * instance, so the result carries the latest loaded data; returns false when nothing matches.
     */
    private boolean replaceIfSelected(ContractModel contract) {
        boolean isReplaced = false;
        int selectedContractLength = selectedContracts.size();
        for (int i = 0; i < selectedContractLength; i++) {
            if (selectedContracts.get(i).id == contract.id) {
                selectedContracts.set(i, contract);
                isReplaced = true;
                break;
            }
        }
        return isReplaced;
    }

    /**
     * Removes the first id match; the break straight after the removal is required, because
     * continuing the for-each over a modified ArrayList would throw
     * ConcurrentModificationException.
     */
    private void removeSelected(ContractModel contract) {
        for (ContractModel selectedContract : selectedContracts) {
            if (selectedContract.id == contract.id) {
                selectedContracts.remove(selectedContract);
                break;
            }
        }
    }

    /**
     * Clearing first makes the next offset 0; resetting the footer to Normal re-enables load-more
     * after an earlier TheEnd.
     */
    private void refreshList() {
        contracts.clear();
        mRefreshView.setState(LoadingFooter.State.Normal);
        mRefreshView.setRefreshing(true);
        loadContracts();
    }

    /**
     * A non-zero customerId takes priority over contractType; types with no branch issue no
     * request.
     */
    private void loadContracts() {
        if (customerId != 0) {
            loadCustomerContracts();
        } else {
            if (contractType == TYPE_MY_CONTRACT) {
                loadAllContracts();
            } else if (contractType == TYPE_ME_RESPONSE_CONTRACT) {
                loadOwnedContracts();
            } else if (contractType == TYPE_ME_JOINT_CONTRACT) {
                loadJointContracts();
            } else if (contractType == TYPE_SUB_CONTRACT) {
                loadSubContracts();
            }
        }
    }

    /**
     * The keyword is captured for the stale check but not sent to the API; search is hidden in
     * customer mode, so it normally stays empty.
     */
    private void loadCustomerContracts() {
        final String keyword = searchKeyword;
        ContractApi.getCustomerContractFeed(this, customerId, contracts.size(), LIMIT,
                new ContractApi.ContractCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // This call answers with a map whose "contracts" entry holds the page,
                        // unlike the type loaders, which receive the list directly.
                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        ArrayList<ContractModel> listCon = (ArrayList<ContractModel>) map.get("contracts");
                        if (TextUtils.equals(keyword, SelectContractsActivity.this.searchKeyword)) {
                            if (CollectionUtils.isNotEmpty(listCon)) {
                                contracts.addAll(listCon);
                                mRefreshView.setState(LoadingFooter.State.Normal);
                            }
                            // An empty page after earlier pages marks the end; an empty first page
                            // leaves the footer alone and shows the empty view instead.
                            if (listCon.isEmpty() && !contracts.isEmpty()) {
                                mRefreshView.setState(LoadingFooter.State.TheEnd);
                            }
                            dismissLoading();
                            mRefreshView.setRefreshing(false);
                            updateEmptyView();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Toast toast = Toast.makeText(SelectContractsActivity.this, error, Toast.LENGTH_SHORT);
                        toast.show();
                        mRefreshView.setRefreshing(false);
                        mRefreshView.setState(LoadingFooter.State.Normal);
                        dismissLoading();
                    }
                });
    }

    private void loadAllContracts() {
        loadContractsByType("ALL");
    }

    private void loadOwnedContracts() {
        loadContractsByType("OWNED");
    }

    private void loadJointContracts() {
        loadContractsByType("JOINT");
    }

    /**
     * The keyword travels as filter.title on a default query, and the type string picks the scope,
     * for example TYPE_ME_RESPONSE_CONTRACT gives "OWNED".
     */
    private void loadContractsByType(String type) {
        final String keyword = searchKeyword;
        final int category = contractType;
        FilterQuery filter = CrmFilters.createDefaultQueryCondition();
        filter.title = keyword;
        ContractApi.getMyContracts(this, type, contracts.size(), LIMIT, filter, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object data) {
                // Dismissed before the keyword check, so the loading overlay closes even when the
                // result is thrown away.
                dismissLoading();
                if (TextUtils.equals(keyword, SelectContractsActivity.this.searchKeyword)
                        && category == contractType) {
                    List<ContractModel> listCon = (List<ContractModel>) data;
                    if (CollectionUtils.isNotEmpty(listCon)) {
                        contracts.addAll(listCon);
                        mRefreshView.setState(LoadingFooter.State.Normal);
                    }
                    // Same end-of-list rule as the customer loader: an empty page counts as the
                    // end only when rows are already shown.
                    if (listCon.isEmpty() && !contracts.isEmpty()) {
                        mRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                    mRefreshView.setRefreshing(false);
                    updateEmptyView();
                }
            }

            @Override
            public void onFail(String error) {
                AppHelper.showToast(error);
                mRefreshView.setRefreshing(false);
                dismissLoading();
            }
        });
    }

    /**
     * Same flow as loadContractsByType, but through getSubContracts, which takes no type string.
     */
    private void loadSubContracts() {
        final String keyword = searchKeyword;
        final int category = contractType;
        FilterQuery filter = CrmFilters.createDefaultQueryCondition();
        filter.title = keyword;
        ContractApi.getSubContracts(this, contracts.size(), LIMIT, filter, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                if (TextUtils.equals(keyword, SelectContractsActivity.this.searchKeyword)
                        && category == contractType) {
                    List<ContractModel> listCon = (List<ContractModel>) data;
                    if (CollectionUtils.isNotEmpty(listCon)) {
                        contracts.addAll(listCon);
                        mRefreshView.setState(LoadingFooter.State.Normal);
                    }
                    if (listCon.isEmpty() && !contracts.isEmpty()) {
                        mRefreshView.setState(LoadingFooter.State.TheEnd);
                    }
                    mRefreshView.setRefreshing(false);
                    updateEmptyView();
                }
            }

            @Override
            public void onFail(String error) {
                AppHelper.showToast(error);
                mRefreshView.setRefreshing(false);
                dismissLoading();
            }
        });
    }

    /**
     * Shown only when no rows are loaded; the image and text tell "no contracts" apart from "no
     * search results" by whether searchKeyword is empty.
     */
    private void updateEmptyView() {
        if (contracts.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            ImageView empty_image = (ImageView) mEmptyView.findViewById(R.id.empty_image);
            TextView empty_content = (TextView) mEmptyView.findViewById(R.id.tv_empty_title);
            if (TextUtils.isEmpty(searchKeyword)) {
                empty_image.setImageResource(R.drawable.crm_empty_contract);
                empty_content.setText("暂无合同");
            } else {
                empty_image.setImageResource(R.drawable.crm_empty_search);
                empty_content.setText("没有相关搜索结果");
            }
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_associate_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.setTitle("搜索合同");
        searchItem.setVisible(customerId == 0);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!TextUtils.equals(SelectContractsActivity.this.searchKeyword, String.valueOf(newText))) {
                    SelectContractsActivity.this.searchKeyword = String.valueOf(newText);
                    refreshList();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The event is posted even when nothing is selected, and listeners get the selection
        // converted to associate items; finish closes the picker afterwards.
        if (item.getItemId() == R.id.ok) {
            ContractAssociateType contracts = new ContractAssociateType();
            contracts.setDataList(ContractModel.convertAssociate(selectedContracts));
            AssociateTypeEvent event = new AssociateTypeEvent(contracts);
            EventBus.getDefault().post(event);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
