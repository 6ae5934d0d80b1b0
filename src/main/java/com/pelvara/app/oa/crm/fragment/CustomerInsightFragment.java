/*
 * Shows a customer's insight screen: a score on a dashboard view and a list of reasons, some of
 * which open the screen that fills the matching gap. The customer comes from the "customer_model"
 * argument. loadInsight fetches the score and reasons through TourcApi, updates the dashboard and
 * the shared reasons list, and posts OnCustomerScoreChanged with the new score. The fragment is
 * registered with EventBus from onCreate to onDestroy, and some create events plus customer and
 * contact change events trigger a reload. The host activity, captured in onAttach, is used for
 * navigation, loading indicators and toasts.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.CreateFollowRecordActivity;
import com.pelvara.app.oa.crm.activity.CrmCustomerActivity;
import com.pelvara.app.oa.crm.activity.ShowSpecialContactActivity;
import com.pelvara.app.oa.crm.activity.TrendAnalysisActivity;
import com.pelvara.app.oa.crm.adapter.CustomerInsightReasonAdapter;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ResultCallback;
import com.pelvara.app.oa.crm.controller.TourcApi;
import com.pelvara.app.oa.crm.event.EventType;
import com.pelvara.app.oa.crm.event.OnContactListChangedEvent;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.event.OnCustomerScoreChanged;
import com.pelvara.app.oa.crm.event.OnMyCustomerChangedEvent;
import com.pelvara.app.oa.crm.model.CustomerInsightReasonModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.crm.view.CrmDashBoardView;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.SafeClickListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CustomerInsightFragment extends BaseFragment {

    /**
     * Set in onAttach; click handlers and API callbacks use this field rather than getActivity().
     */
    private Activity activity;
    private View rootView;

    /*==========================================
     *               Model s
     *=========================================*/

    private CustomerModel customer;

    /**
     * Shared with reasonAdapter, so it is refilled in place rather than replaced.
     */
    private List<CustomerInsightReasonModel> reasons = new ArrayList<>();
    private CustomerInsightReasonAdapter reasonAdapter;

    /*==========================================
     *               UI s
     *=========================================*/

    @BindView(R.id.iv_back)
    ImageView mIvBack;

    @BindView(R.id.tv_trend_analysis)
    TextView tvTrendAnalysis;

    @BindView(R.id.view_dashboard)
    CrmDashBoardView mViewDashBoard;

    @BindView(R.id.rv_reason)
    RecyclerView mRecycleViewReason;

    /*==========================================
     *               Listener s
     *=========================================*/

    private SafeClickListener clickListener = new SafeClickListener() {   // onClick 事件
        // Only the back icon and the trend-analysis text register this listener; the back icon
        // finishes the host, the trend text opens the trend screen for the current customer, and
        // other ids are ignored.
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    activity.finish();
                    break;
                case R.id.tv_trend_analysis: // 趋势分析
                    Intent intent = TrendAnalysisActivity.buildIntent(activity, customer);
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /*==========================================
     *               Override s
     *=========================================*/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate keeps events arriving for the whole fragment life, including
        // while its view is detached, until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A cached view is returned as is, with no new argument read, binding or reload.
        if (rootView != null) return rootView;
        // The argument must hold a CustomerModel; the click handlers and loadInsight all read
        // customer later.
        customer = (CustomerModel) getArguments().getSerializable("customer_model");
        rootView = inflater.inflate(R.layout.fragment_customer_insight, null);
        // Binding must come first because initViews and initReasonList use the bound fields.
        ButterKnife.bind(this, rootView);
        initViews();
        initReasonList();
        // The adapter is built before loading, because the success callback calls
        // notifyDataSetChanged on it.
        loadInsight();
        return rootView;
    }

    /*==========================================
     *               Inner Method s
     *=========================================*/

    private void initViews() {
        mRecycleViewReason.setLayoutManager(new LinearLayoutManager(activity));
        mIvBack.setOnClickListener(clickListener);
        tvTrendAnalysis.setOnClickListener(clickListener);
    }

    private void initReasonList() {
        reasonAdapter = new CustomerInsightReasonAdapter(activity, reasons);
        reasonAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CustomerInsightReasonModel model = reasons.get(position);
                // Reasons are matched by their exact operation label text; a label that matches
                // none of the three branches does nothing on click.
                if (TextUtils.equals(model.operation, "添加跟进记录")) {
                    Intent intent = CreateFollowRecordActivity.buildIntent(activity, customer.getId(), customer.getName(),
                            1);
                    activity.startActivity(intent);
                } else if (TextUtils.equals(model.operation, "完善客户信息")) {
                    Intent intent = CrmCustomerActivity.getIntent(activity, customer.getId());
                    activity.startActivity(intent);
                } else if (TextUtils.equals(model.operation, "完善联系信息")) {
                    Intent intent = ShowSpecialContactActivity.getIntent(activity, customer);
                    activity.startActivity(intent);
                }
            }
        });
        mRecycleViewReason.setAdapter(reasonAdapter);
    }

    private void loadInsight() {
        if (activity instanceof RootActivity) {
            ((RootActivity) activity).showLoading();
        }
        TourcApi.getCustomerInsight(activity, String.valueOf(customer.getId()), new ResultCallback() {
            @Override
            public void onSuccess(Object... args) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                // args[0] must be a Double score and args[1] a reason list. The event gets the
                // score as a float, while the dashboard gets it truncated: 78.9 becomes 78.
                double score = (Double) args[0];
                // The new score is posted before the dashboard and list update, so subscribers see
                // it first.
                EventBus.getDefault().post(new OnCustomerScoreChanged(customer.getId(), (float) score));
                List<CustomerInsightReasonModel> reasonModels = (List<CustomerInsightReasonModel>) args[1];
                mViewDashBoard.setScore((int) score);
                reasons.clear();
                reasons.addAll(reasonModels);
                reasonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                if (activity instanceof RootActivity) {
                    ((RootActivity) activity).dismissLoading();
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*==========================================
     *               EventBus s
     *=========================================*/

    public void onEvent(OnCreateEvent event) {
        // Only comment and contact creations reload; other create event types are ignored.
        if ((event.type == EventType.CUSTOMER_COMMENT) || (event.type == EventType.CONTACT)) {
            loadInsight();
        }
    }

    /**
     * Any change to the customer reloads the score and reasons; onEvent handlers run on the
     * posting thread.
     */
    public void onEvent(OnMyCustomerChangedEvent event) {
        loadInsight();
    }

    public void onEvent(OnContactListChangedEvent event) {
        loadInsight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop when the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
