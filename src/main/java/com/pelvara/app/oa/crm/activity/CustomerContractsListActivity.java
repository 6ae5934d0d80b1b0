/*
 * Shows one customer's contracts in a paged, pull-to-refresh list and lets the user open, create
 * or delete them according to permission codes returned by the server. onCreate reads the customer
 * from the intent and wires the views and adapter. reloadContracts then empties the list shared
 * with the adapter, bumps loadGeneration and calls requestContracts, which fetches 20 items
 * starting at the current list size. A current response replaces the list-level operations,
 * appends contracts, sets the footer state and updates the empty view and add button. Update,
 * create, delete, plan and receivable events from EventBus each trigger a full reload; the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.guide.UserGuideWindow;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.account.store.WatermarkUtil;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerContractsListActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener, ItemLongClickListener, CustomSwipeRefreshView.OnLoadListener {

    private CustomSwipeRefreshView swipeRefreshView;
    private RecyclerView recyclerView;
    private View emptyView;
    private FloatingActionButton addButton;
    private CustomerModel customer;
    private ContractListAdapter contractAdapter;
    /**
     * Passed by reference to ContractListAdapter, so it is only mutated in place and followed by
     * notifyDataSetChanged; its size is also the offset for the next page request.
     */
    private List<ContractModel> contracts = new ArrayList<>();
    /**
     * Permission codes from the latest current response, such as CONTRACT_CREATE and
     * CONTRACT_ACCESS. It is empty until the first page arrives, so an early tap on the add button
     * shows the no-permission toast.
     */
    private List<String> operations = new ArrayList<>();
    /**
     * True while a swipe refresh or a load-more is running. The swipe widget then shows its own
     * indicator, so the blocking loading dialog is skipped. Both callbacks reset it.
     */
    private boolean isPullRefreshing = false;
    /**
     * Bumped on every reload so that a page requested before the list was cleared is dropped.
     */
    private int loadGeneration = 0;
    private View anchorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_contracts_list);
        EventBus.getDefault().register(this);
        // Without a customer, the activity finishes before any view exists. The EventBus
        // registration above is still undone in onDestroy.
        customer = (CustomerModel) getIntent().getSerializableExtra("customer");
        if (customer == null) {
            finish();
        } else {
            initViews();
            initAdapter();
            reloadContracts();
            // Posting to the toolbar delays the watermark until after layout, so getHeight returns
            // the measured height used as the watermark's top offset.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    WatermarkUtil.addWatermark(CustomerContractsListActivity.this, CustomerContractsListActivity.this.toolbar.
                            getHeight(), 0);
                }
            });
        }
    }

    private void initViews() {
        initToolbar();
        setTitle("合同");
        anchorView = findViewById(R.id.anchor_for_contract);
        emptyView = findViewById(R.id.empty_view);
        swipeRefreshView = (CustomSwipeRefreshView) findViewById(R.id.swipe_layout);
        recyclerView = (RecyclerView) findViewById(R.id.pull_refresh_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        addButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(operations.contains("CONTRACT_CREATE")) {
                    createContract();
                }else {
                    Toast.makeText(CustomerContractsListActivity.this,R.string.crm_no_permission_create_contract,Toast.LENGTH_SHORT).show();
                }
            }
        });
        initEmptyView();
    }

    private void initEmptyView() {
        ImageView emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.crm_empty_contract);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("暂无合同");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setText("暂时没有合同哦~");
    }

    private void initAdapter() {
        contractAdapter = new ContractListAdapter(this, contracts);
        // The contract adapter is wrapped so the refresh view can show its loading footer. Data
        // changes are still announced on contractAdapter itself.
        recyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(contractAdapter));
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadListener(this);
        contractAdapter.setOnItemClickListener((ItemClickListener) this);
        contractAdapter.setOnItemLongClickListener((ItemLongClickListener) this);
    }

    /**
     * The order matters. Clearing first makes the next request start at offset 0. Bumping the
     * generation before the request makes callbacks of any earlier in-flight page return without
     * touching the list.
     */
    private void reloadContracts() {
        swipeRefreshView.setState(LoadingFooter.State.Normal);
        swipeRefreshView.setRefreshing(true);
        contracts.clear();
        contractAdapter.notifyDataSetChanged();
        // Example: a page requested under generation 3 comes back after a refresh raised the
        // counter to 4. Its onSuccess sees 3 != 4 and drops the result instead of appending old
        // rows to the fresh list.
        loadGeneration++;
        requestContracts();
    }

    private void requestContracts() {
        if (!isPullRefreshing) {
            showLoading();
        }
        final int generation = loadGeneration;
        // The offset is the number of rows already held, for example 40 after two full pages, and
        // the page size is 20.
        ContractApi.getCustomerContractFeed(this, customer.getId(), contracts.size(), 20, new ContractApi
                .ContractCallback() {

            @Override
            public void onSuccess(Object response) {
                if (generation != loadGeneration) {
                    return;
                }
                if (!isPullRefreshing) {
                    dismissLoading();
                }
                // The response is read as a map holding an "operations" list and a "contracts"
                // list. Either may be null or empty, which CollectionUtils.isNotEmpty guards
                // against.
                HashMap<String, ArrayList> map = (HashMap<String, ArrayList>) response;
                ArrayList<String> tempOperations = map.get("operations");
                ArrayList<ContractModel> tempContracts = map.get("contracts");
                // The list is cleared even when the new page carries no operations, so permissions
                // always reflect the latest accepted response.
                operations.clear();
                if (CollectionUtils.isNotEmpty(tempOperations)) {
                    operations.addAll(tempOperations);
                }
                // A non-empty page is appended and the footer is reset. An empty page after
                // existing rows means there is no more data, so the footer shows TheEnd. An empty
                // page on an empty list leaves the footer alone, and updateEmptyView shows the
                // empty state.
                if (CollectionUtils.isNotEmpty(tempContracts)) {
                    contracts.addAll(tempContracts);
                    contractAdapter.notifyDataSetChanged();
                    swipeRefreshView.setState(LoadingFooter.State.Normal);
                    showContractGuide();

                } else if (!contracts.isEmpty()) {
                    swipeRefreshView.setState(LoadingFooter.State.TheEnd);
                }
                // The add button is hidden rather than disabled when the latest response lacks
                // CONTRACT_CREATE.
                addButton.setVisibility(operations.contains("CONTRACT_CREATE") ? View.VISIBLE : View.GONE);
                isPullRefreshing = false;
                updateEmptyView();
                swipeRefreshView.setRefreshing(false);
            }

            @Override
            public void onFail(String errorInfo) {
                // On failure the list keeps its rows and the generation is left unchanged. The
                // refresh flag and the spinner are cleared so the next swipe or scroll can request
                // again.
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                isPullRefreshing = false;
                swipeRefreshView.setRefreshing(false);
            }
        });
    }

    /**
     * The empty state depends on the list-level permissions. With CONTRACT_ACCESS the hint invites
     * the user to add a contract when CONTRACT_CREATE is also present. Without CONTRACT_ACCESS it
     * says the user cannot view the contracts and names the customer's owner to ask for access.
     */
    private void updateEmptyView() {
        if (contracts.isEmpty()) {
            TextView titleView = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView hintView = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            if (operations.contains("CONTRACT_ACCESS")) {
                if (operations.contains("CONTRACT_CREATE")) {
                    titleView.setText("暂无合同");
                    hintView.setText("还没有合同,快去右下角添加吧~");
                } else {
                    titleView.setText("暂无合同");
                    hintView.setText("暂时没有合同哦~");
                }
            } else {
                titleView.setText("您无权查看和编辑这个客户的合同信息");
                // The owner's name falls back to an empty string when the customer has no owner
                // info.
                hintView.setText(String.format("请联系客户的负责人%s授权", customer != null && customer.getOwnerInfo() !=
                        null ? customer.getOwnerInfo().fullname : ""));
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The server is asked first whether a contract may be created. When isCreate equals 1, the
     * returned custom field view and field rule configure the form. Otherwise the server's message
     * is shown as a toast.
     */
    private void createContract() {
        showLoading();
        ContractApi.getCreatePreInfo(this, customer.getId(), new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                HashMap<String, Object> map = (HashMap<String, Object>) response;
                int isCreate = (int) map.get("isCreate");
                if (isCreate == 1) {
                    String customView = (String) map.get("customFieldView");
                    String fieldRule = (String) map.get("fieldRule");
                    Intent intent = CrmContractActivity.buildIntent(CustomerContractsListActivity.this, customView, fieldRule);
                    intent.putExtra("is_customer_sticky", true);
                    intent.putExtra("customer", customer);
                    // The customer is passed along with the is_customer_sticky flag, and the form
                    // is started with request code 4125.
                    startActivityForResult(intent, 4125);
                } else {
                    String message = (String) map.get("message");
                    Toast.makeText(CustomerContractsListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(String errorInfo) {
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Each contract carries its own operations, which are checked here instead of the
        // list-level permissions.
        if (contracts.get(position).operations.contains("CONTRACT_ACCESS")) {
            Intent intent = ContractDetailActivity.buildIntent(this);
            // The contract reaches the detail screen through AppHelper.stashByClass, keyed by the
            // detail activity class, rather than through an intent extra. It is stashed before
            // startActivity.
            AppHelper.stashByClass(ContractDetailActivity.class, contracts.get(position));
            startActivity(intent);
        } else {
            Toast.makeText(this,R.string.crm_no_permission_view_contract,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        final ContractModel contract = contracts.get(position);
        // The confirmation dialog has one item, so selection index 0 is the only path to
        // deleteContract.
        if (contracts.get(position).operations.contains("CONTRACT_DELETE")) {
            StatisticFacade.trackCustomEvent("M10262");
            new MaterialDialog.Builder(this).title(contract == null ? "" : contract.name)
                    .items(new CharSequence[]{"确定删除该合同",})
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    deleteContract(contract);
                                    break;
                            }
                        }
                    }).build().show();
        } else {
            Toast.makeText(this, "您没有删除该合同的权限", Toast.LENGTH_SHORT).show();
        }
        // The method returns true in both branches, so the long press is always consumed.
        return true;
    }

    private void deleteContract(final ContractModel contract) {
        showLoading();
        ContractApi.deleteContract(this, contract.id, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object response) {
                // Status 0 means the deletion succeeded. Any other status only dismisses the
                // loading dialog, with no message.
                int status = (int) response;
                dismissLoading();
                if (status == 0) {
                    Toast.makeText(CustomerContractsListActivity.this, "删除合同成功", Toast.LENGTH_SHORT).show();
                    // The OnDeleteEvent is posted after a short delay on the UI thread. This
                    // activity receives the event too and reloads its list through the
                    // onEvent(OnDeleteEvent) handler.
                    AppHelper.runOnUiThreadShortDelay(new Runnable() {
                        @Override
                        public void run() {
                            OnDeleteEvent<ContractModel> event = new OnDeleteEvent<ContractModel>(EventType.CONTRACT);
                            EventBus.getDefault().post(event);
                        }
                    });
                }
            }

            @Override
            public void onFail(String errorInfo) {
                dismissLoading();
                Toast.makeText(CustomerContractsListActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Load-more appends the next page at offset contracts.size() without clearing the list or
     * bumping the generation.
     */
    @Override
    public void onLoad() {
        isPullRefreshing = true;
        requestContracts();
    }

    /**
     * The flag is set before reloadContracts so that requestContracts skips the blocking loading
     * dialog.
     */
    @Override
    public void onRefresh() {
        isPullRefreshing = true;
        reloadContracts();
    }

    /**
     * The plain onEvent handlers are delivered on the posting thread under greenrobot EventBus
     * conventions, unlike the onEventMainThread handlers below.
     */
    public void onEvent(OnUpdateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnCreateEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reloadContracts();
    }

    public void onEventMainThread(OnContractPlanChangedEvent event) {
        reloadContracts();
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        reloadContracts();
    }

    /**
     * 显示导航文案
     */
    private void showContractGuide() {
        new UserGuideWindow.Builder(this, "guide_for_contract_list")
                .addStep(anchorView, 1, getString(R.string.guide_for_contract_list))
                .build().show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops a destroyed activity from receiving reload
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
