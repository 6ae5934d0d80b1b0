/*
 * Runs a keyword search over contracts and shows the matches in a paged list with pull-to-refresh
 * and load-more, where a tap opens a contract and a long press deletes it. Each text edit, refresh
 * or EventBus event goes through reloadContracts, which clears contractList and bumps requestSeq
 * before searchContracts picks the ContractApi call for the "type" extra. Callbacks append to
 * contractList, the list the adapter shows, and drop replies whose requestSeq or keyword is stale.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ContractListAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.condition.FilterQuery;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.app.oa.crm.util.CrmFilters;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnDeleteEvent;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.event.OnUpdateEvent;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.design.widget.refreshRecyclerView.CustomSwipeRefreshView;
import com.pelvara.design.widget.refreshRecyclerView.HeaderAndFooterRecyclerViewAdapter;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.design.widget.text.ClearEditText;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * onRefresh restarts the search from an empty list, while onLoad asks for the next page after the
 * rows already shown.
 */
public class ContractSearchActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener, CustomSwipeRefreshView.OnLoadListener {

    @BindView(R.id.swipe_layout)
    CustomSwipeRefreshView mSwipeRefreshView;
    @BindView(R.id.pull_refresh_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.view_hint)
    View mHintView;       //提示输入关键字的view
    @BindView(R.id.et_search)
    ClearEditText mEditText;  //搜索框
    /**
     * Found with findViewById rather than bound, and set up in initEmptyView before any search can
     * run, because the result callbacks toggle it.
     */
    private View emptyView;  //空搜索视图

    /**
     * The extra is read back in initList, which falls back to 1 when it is absent.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, ContractSearchActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    private int type;  //搜索入口的类型
    private ContractListAdapter adapter;
    /**
     * This same instance is handed to the adapter, so clearing or appending here changes the rows
     * shown, and its size is the paging offset sent to ContractApi.
     */
    private List<ContractModel> contractList = new ArrayList<>();
    /**
     * Holds the latest search text; callbacks compare their snapshot against it to detect a
     * changed query.
     */
    private String keyword;
    /**
     * Example: typing "a" then "ab" sends requests with seq 1 and 2; if the seq 1 reply arrives
     * last, requestSeq is already 2, so it is dropped.
     */
    private int requestSeq;  //每次重新加载递增，用于丢弃旧请求的结果

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_contract_search);
        // Binding must come before setupSearchView and initList, since both touch the bound views.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setupSearchView();
        initList();
    }

    private void setupSearchView() {
        hideToolbar();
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
                // Runs on every edit, including clearing the box, so each keystroke restarts the
                // search from offset 0.
                keyword = String.valueOf(s);
                reloadContracts();
            }
        });
        initEmptyView();
    }

    private void initEmptyView() {
        emptyView = findViewById(R.id.empty_view);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.crm_empty_search);
        ((TextView) emptyView.findViewById(R.id.tv_empty_title)).setText("没有相关搜索结果");
        ((TextView) emptyView.findViewById(R.id.tv_empty_hint)).setVisibility(View.GONE);
    }

    private void initList() {
        // 1, 2 and 3 search the caller's own contracts with the dimension ALL, OWNED or JOINT; 4
        // uses getSubContracts.
        type = getIntent().getIntExtra("type", 1);
        mSwipeRefreshView.setOnRefreshListener(this);
        mSwipeRefreshView.setOnLoadListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContractListAdapter(this, contractList);
        // The wrapper is what the RecyclerView holds; the inner adapter keeps the click callbacks.
        mRecyclerView.setAdapter(new HeaderAndFooterRecyclerViewAdapter(adapter));
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = ContractDetailActivity.buildIntent(ContractSearchActivity.this);
                // The model is stashed before startActivity so the detail screen can pick it up by
                // class.
                AppHelper.stashByClass(ContractDetailActivity.class, contractList.get(position));
                startActivity(intent);
            }
        });
        //长按删除
        adapter.setOnItemLongClickListener(new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                final ContractModel model = contractList.get(position);
                // Deleting needs the CONTRACT_DELETE operation on the model; a null model or null
                // operations is treated as no permission.
                if (model == null || model.operations == null || !model.operations.contains("CONTRACT_DELETE")) {
                    Toast.makeText(ContractSearchActivity.this, R.string.crm_no_permission_delete_contract, Toast.LENGTH_SHORT).show();
                } else {
                    StatisticFacade.trackCustomEvent("M10262"); //长按合同列表，删除合同
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(ContractSearchActivity.this);
                    builder.title(model.name)
                            .items(new CharSequence[]{"确定删除该合同"})
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog materialDialog, View view, int index, CharSequence text) {
                                    // The dialog has a single item, so index 0 is the only
                                    // confirmation.
                                    if (index == 0) {
                                        deleteContract(model);
                                    }
                                }
                            })
                            .build()
                            .show();
                }
                // Returning true consumes the long press in both branches.
                return true;
            }
        });
    }

    private void reloadContracts() {
        // Clearing first makes contractList.size() 0, so the next request starts at the first
        // page.
        contractList.clear();
        adapter.notifyDataSetChanged();
        // Bumping the sequence invalidates every request still in flight.
        requestSeq++;
        // Resets the footer so load-more works again after a previous TheEnd.
        mSwipeRefreshView.setState(LoadingFooter.State.Normal);
        searchContracts();
    }

    private void searchContracts() {
        // With no keyword no request is sent; the list was already cleared by reloadContracts, so
        // the hint shows instead of the empty view.
        if (TextUtils.isEmpty(keyword)) {
            mHintView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshView.setRefreshing(false);
        } else {
            mHintView.setVisibility(View.GONE);
            FilterQuery filterQuery = CrmFilters.createDefaultQueryCondition();
            filterQuery.title = keyword;
            // Any type other than 1 to 4 sends no request.
            if (type == 1) {
                searchMyContract("ALL", filterQuery);
                return;
            }
            if (type == 2) {
                searchMyContract("OWNED", filterQuery);
                return;
            }
            if (type == 3) {
                searchMyContract("JOINT", filterQuery);
                return;
            }
            if (type == 4) {
                searchSubContract(filterQuery);
            }
        }
    }

    public void searchMyContract(String dimension, FilterQuery filterQuery) {
        // Keyword and sequence are captured now so the callback can tell whether this reply still
        // matches the screen.
        final String keyword = this.keyword;
        final int seq = requestSeq;
        // Offset is the row count already loaded and the page size is 20; after one full page,
        // onLoad asks for rows from offset 20.
        ContractApi.getMyContracts(this, dimension, contractList.size(), 20,
                filterQuery, new ContractApi.ContractCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        // The spinner stops even for a stale reply, since some request has
                        // finished.
                        mSwipeRefreshView.setRefreshing(false);
                        //关键字已变化或已重新加载时丢弃旧结果
                        if (seq == requestSeq && TextUtils.equals(keyword, ContractSearchActivity.this.keyword)) {
                            ArrayList<ContractModel> list = (ArrayList<ContractModel>) result;
                            if (CollectionUtils.isNotEmpty(list)) {
                                contractList.addAll(list);
                                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                            } else if (!CollectionUtils.isNotEmpty(list) && !contractList.isEmpty()) {
                                mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                            }
                            emptyView.setVisibility(CollectionUtils.isNotEmpty(contractList) ? View.GONE : View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        AppHelper.showToast(error);
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                    }
                });
    }

    public void searchSubContract(FilterQuery filterQuery) {
        final String keyword = this.keyword;
        final int seq = requestSeq;
        // Same flow as searchMyContract but without a dimension; failures here are shown through
        // Toast instead of AppHelper.
        ContractApi.getSubContracts(this, contractList.size(), 20,
                filterQuery, new ContractApi.ContractCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                        //关键字已变化或已重新加载时丢弃旧结果
                        if (seq == requestSeq && TextUtils.equals(keyword, ContractSearchActivity.this.keyword)) {
                            ArrayList<ContractModel> list = (ArrayList<ContractModel>) result;
                            if (CollectionUtils.isNotEmpty(list)) {
                                contractList.addAll(list);
                                mSwipeRefreshView.setState(LoadingFooter.State.Normal);
                            } else if (!CollectionUtils.isNotEmpty(list) && !contractList.isEmpty()) {
                                mSwipeRefreshView.setState(LoadingFooter.State.TheEnd);
                            }
                            emptyView.setVisibility(CollectionUtils.isNotEmpty(contractList) ? View.GONE : View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        Toast.makeText(ContractSearchActivity.this, error, Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        mSwipeRefreshView.setRefreshing(false);
                    }
                });
    }

    private void deleteContract(final ContractModel model) {
        showLoading();
        ContractApi.deleteContract(this, model.id, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object result) {
                dismissLoading();
                // A result of 0 means the delete succeeded; any other value closes the loading
                // dialog without a message.
                if ((int) result == 0) {
                    AppHelper.showToast("删除合同成功");
                    // The OnDeleteEvent posted here is also delivered to this activity, whose
                    // handler reloads the search results.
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
            public void onFail(String error) {
                dismissLoading();
                Toast.makeText(ContractSearchActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRefresh() {
        reloadContracts();
    }

    @Override
    public void onLoad() {
        // Does not clear the list, so the request offset continues after the rows already shown.
        searchContracts();
    }

    /**
     * Only contract updates reload; updates of other types are ignored.
     */
    public void onEvent(OnUpdateEvent event) {
        if (event.type == EventType.CONTRACT) {
            reloadContracts();
        }
    }

    /**
     * Plan and receivable changes are delivered on the main thread before reloading.
     */
    public void onEventMainThread(OnContractPlanChangedEvent event) {
        reloadContracts();
    }

    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        reloadContracts();
    }

    public void onEvent(OnMyCustomerChangedEvent event) {
        reloadContracts();
    }

    /**
     * Generic type arguments are erased, so any OnDeleteEvent reaches this handler, whatever its
     * type.
     */
    public void onEvent(OnDeleteEvent<ContractModel> event) {
        reloadContracts();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reloading views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Raw Y of the last down and latest move, compared on every dispatched event.
     */
    private float downY;
    private float moveY;

    //滑动时收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Up and other actions leave both values unchanged, so an up ending a long drag still
        // passes the distance check.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                moveY = downY;
                break;
            case MotionEvent.ACTION_MOVE: {
                moveY = ev.getRawY();
                break;
            }
            default:
                break;
        }

        // Once a move has gone more than 8 px from the last down point, the keyboard is hidden.
        // A down resets moveY, so a later tap does not hide it.
        if (Math.abs(downY - moveY) > 8.0F) {
            AndroidUtils.hideSoftInput(this, rootView);
        }
        return super.dispatchTouchEvent(ev);
    }
}
