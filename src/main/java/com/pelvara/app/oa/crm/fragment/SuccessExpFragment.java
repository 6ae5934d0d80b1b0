/*
 * Shows recommended customers for a given customer name, fetched through TourcApi into a list the
 * adapter displays. From that list and its buttons it opens detail, search and comment screens.
 * The inflated view is cached and reused on later onCreateView calls, so reading arguments,
 * binding and the first load happen once per instance. A ReplaceCustomerEvent on EventBus reloads
 * with a new name, and each load replaces the list rather than appending to it. The host activity
 * captured in onAttach is used for every dialog and navigation call.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.BusinessDetailActivity;
import com.pelvara.app.oa.crm.activity.BusinessSearchActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCommentActivity;
import com.pelvara.app.oa.crm.activity.SuccessExpCustomerActivity;
import com.pelvara.app.oa.crm.adapter.SuccessExpCustomerAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.event.ReplaceCustomerEvent;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.model.SuccessExpCustomerModel;
import com.pelvara.app.oa.crm.util.CollectionUtils;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.sdk.utils.ListUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 成功经验
 */
public class SuccessExpFragment extends BaseFragment implements ItemClickListener {

    @BindView(R.id.iv_back)ImageView mIvBack;
    @BindView(R.id.tv_selected_mode)View mTvSelectedMode;
    @BindView(R.id.rv_success_customer)RecyclerView mRecyclerView;
    @BindView(R.id.layout_empty)View mEmptyView;
    @BindView(R.id.tv_business_search)TextView mTvBusinessSearch;
    /**
     * Set in onAttach by casting the context, so the fragment must be attached to an Activity.
     */
    private Activity activity;
    /**
     * Non-null after the first onCreateView, which makes later calls return this same view.
     */
    private View rootView;
    /**
     * The adapter holds this list instance, so loads change it in place instead of replacing it.
     */
    private List<SuccessExpCustomerModel> customers = new ArrayList<>();
    private SuccessExpCustomerAdapter customerAdapter;
    /**
     * One listener handles all three buttons, dispatching on the clicked view's id.
     */
    private SafeClickListener clickListener = new SafeClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.iv_back) {
                // Skips finish when the activity is already finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if (v.getId() == R.id.tv_business_search) {//商机搜索
                // The search opens with CHANGE_NAME only if the customer's operations include
                // "CUSTOMER_EDIT", otherwise with CAN_DO_NOTHING; the customer's name is passed as
                // the search text.
                int clickAction = ListUtils.containsSafely(customer.getOperations(), "CUSTOMER_EDIT") ? BusinessDetailActivity.CHANGE_NAME : BusinessDetailActivity.CAN_DO_NOTHING;
                Intent intent = BusinessSearchActivity.buildIntent(activity, true, customer.getName(), clickAction);
                activity.startActivity(intent);
            } else if (v.getId() == R.id.tv_selected_mode) {
                // Starts through the fragment's startActivity, while the other branches go through
                // the activity.
                startActivity(SuccessExpCommentActivity.buildIntent(activity, customer, SuccessExpCommentActivity.SELECT_MODE));
            }
        }
    };
    /**
     * Read from the "customer_model" argument and may be null.
     */
    private CustomerModel customer;
    /**
     * From the "route" argument, defaulting to 1; only the value 2 shows the selection-mode
     * button.
     */
    private int routeType;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity= (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused, so binding and the first load run once per
        // instance; bus registration follows each view creation.
        if (null != rootView) {
            EventBus.getDefault().register(this);
            return rootView;
        }
        Bundle args = getArguments();
        customer = (CustomerModel) args.getSerializable("customer_model");
        routeType = args.getInt("route", 1);
        rootView = inflater.inflate(R.layout.fragment_success_exp,null);
        ButterKnife.bind(this,rootView);
        EventBus.getDefault().register(this);
        initView();
        // A null customer is sent as an empty key instead of being dereferenced.
        loadCustomers(customer == null ? "" : customer.getName());
        return rootView;
    }

    private void initView() {
        mTvSelectedMode.setVisibility(routeType == 2 ? View.VISIBLE : View.GONE);
        mIvBack.setOnClickListener(clickListener);
        mTvBusinessSearch.setOnClickListener(clickListener);
        mTvSelectedMode.setOnClickListener(clickListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Given the customers list itself, so in-place changes show after notifyDataSetChanged.
        customerAdapter = new SuccessExpCustomerAdapter(activity,customers);
        customerAdapter.setListener(this);
        mRecyclerView.setAdapter(customerAdapter);
    }

    /**
     * 加载成功经验客户列表
     */
    private void loadCustomers(String key) {
        // The loading dialog appears only when the host is a RootActivity; other hosts get no
        // indicator.
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        TourcApi.getSuccessRecommend(activity, key, 0, new ResultCallback(){
            @Override
            public void onSuccess(Object... result) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                List<SuccessExpCustomerModel> data = (List<SuccessExpCustomerModel>) result[0];
                // Clearing before adding makes each load a full replacement. A null or empty
                // result leaves the list empty and shows the empty view.
                customers.clear();
                if (CollectionUtils.isNotEmpty(data)) {
                    customers.addAll(data);
                }
                customerAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String result) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // On error the previous rows remain, and the empty view appears only if none were
                // loaded before.
                mEmptyView.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        // position indexes customers, the same list the adapter renders.
        SuccessExpCustomerModel model = customers.get(position);
        Intent intent = SuccessExpCustomerActivity.buildIntent(activity, model);
        activity.startActivity(intent);
    }

    public void onEvent(ReplaceCustomerEvent event) {
        // Reloads with the company name carried by the event and replaces the current rows.
        loadCustomers(event.model.companyName);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onCreateView, which also runs when the cached view is
        // returned, so each view creation is matched by one unregister.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
