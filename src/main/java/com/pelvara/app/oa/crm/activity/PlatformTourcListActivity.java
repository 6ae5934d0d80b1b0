/*
 * Shows one of two unpaged lists, chosen by the type extra: focus customers with scores, or
 * recommended clues with a guide banner that opens the full clue list. initViews picks the title,
 * the banner visibility and the adapter for the type, then starts the single load, which replaces
 * the list on success. A tap opens customer or clue detail. An EventBus subscription, registered
 * in onCreate and dropped in onDestroy, marks a clue as called when a matching event arrives.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.adapter.ClueAdapter;
import com.pelvara.app.oa.crm.adapter.CrmCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.event.OnContactClueEvent;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.statistic.StatisticFacade;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PlatformTourcListActivity extends RootActivity implements ItemClickListener {
    /**
     * The type extra selects one of these; any other value leaves the screen with no adapter and
     * no load.
     */
    public static final int TYPE_FOCUS_CUSTOMER = 0;
    public static final int TYPE_CLUE_RECOMMEND = 1;

    @BindView(R.id.rv_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_guide_clue)
    View mLayoutGuideClue;
    @BindView(R.id.view_shadow)
    View mViewShadow;
    private int type;

    private List<CustomerModel> customers = new ArrayList<>();
    private List<ClueModel> clues = new ArrayList<>();
    private CrmCustomerAdapter customerAdapter;
    private ClueAdapter clueAdapter;

    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, PlatformTourcListActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_tourc_list);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so onEvent is delivered only while the
        // screen exists.
        EventBus.getDefault().register(this);
        // A missing extra falls back to the focus-customer list.
        type = getIntent().getIntExtra("type", TYPE_FOCUS_CUSTOMER);
        initViews();
    }

    private void initViews() {
        setupToolbar();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The guide banner and its shadow are visible only in clue mode.
        if (type == TYPE_FOCUS_CUSTOMER) {
            setTitle("重点关注");
            mLayoutGuideClue.setVisibility(View.GONE);
            mViewShadow.setVisibility(View.GONE);
            customerAdapter = new CrmCustomerAdapter(customers, this, "updatedAt");
            // Customer rows are set to show a score.
            customerAdapter.setShowScore(true);
            customerAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(customerAdapter);
            loadFocusCustomers();
        } else if (type == TYPE_CLUE_RECOMMEND) {
            setTitle("线索推荐");
            mLayoutGuideClue.setVisibility(View.VISIBLE);
            mViewShadow.setVisibility(View.VISIBLE);
            mLayoutGuideClue.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    startActivity(ClueListActivity.getIntent(PlatformTourcListActivity.this));
                }
            });
            clueAdapter = new ClueAdapter(this, clues);
            clueAdapter.setViewType(10);
            clueAdapter.setOnItemClickListener(this);
            mRecyclerView.setAdapter(clueAdapter);
            loadClues();
        }
    }

    /**
     * On success the whole list is replaced rather than appended; on error the old rows stay and a
     * toast shows the message.
     */
    private void loadFocusCustomers() {
        showLoading();
        TourcApi.getTopKCustomers(this, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                List<CustomerModel> models = (List<CustomerModel>) result[0];
                customers.clear();
                customers.addAll(models);
                customerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(PlatformTourcListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same replace-on-success and toast-on-error pattern as loadFocusCustomers, against the clue
     * recommendation feed.
     */
    private void loadClues() {
        showLoading();
        TourcApi.getTourcRecommendClues(this, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                dismissLoading();
                List<ClueModel> models = (List<ClueModel>) result[0];
                clues.clear();
                clues.addAll(models);
                clueAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                dismissLoading();
                Toast.makeText(PlatformTourcListActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        if (type == TYPE_FOCUS_CUSTOMER) {
            // Records a custom statistics event before opening customer detail.
            StatisticFacade.trackCustomEvent("M10602");
            CustomerDetailActivity.navToCustomerDetail(this, customers.get(position).getId());
        } else if (type == TYPE_CLUE_RECOMMEND) {
            startActivity(ClueDetailActivity.getIntent(this, clues.get(position).clueId, ClueDetailActivity.ROUTE_CLUE_LIST));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(OnContactClueEvent event) {
        if (event.flag == 2) {
            int size = clues.size();
            for (int i = 0; i < size; i++) {
                ClueModel model = clues.get(i);
                if (TextUtils.equals(event.mClueId, model.clueId)) {
                    model.called = 1;
                    clueAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
