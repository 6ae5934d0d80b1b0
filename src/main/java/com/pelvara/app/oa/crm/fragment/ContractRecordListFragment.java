/*
 * Shows a contract's payment records as a vertical list, loaded through ContractApi for the
 * "contractId" argument, and reloads them when an OnReceivableRecordListChangedEvent arrives.
 * onCreateView builds the view and adapter once and returns the cached view on later calls. Every
 * onCreateView registers with EventBus and onDestroyView unregisters, so registration follows the
 * view's life. The adapter reads the plans list, which loadPlans refills in place on success
 * before refreshing the adapter and the empty placeholder. setAddable only changes the placeholder
 * hint, and getMaxStage reads the highest stage from the loaded list.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.activity.RootActivity;
import com.pelvara.app.oa.crm.activity.ReceivableMoneyRecordActivity;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.util.PayTypes;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewCacheHolder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ContractRecordListFragment extends BaseFragment {
    private View rootView;
    private RecyclerView planListView;
    private RecyclerCommonAdapter adapter;
    private View emptyView;
    private boolean addable;
    private List<ContractPlan> plans = new ArrayList<>();
    /**
     * Fixed two-decimal format (minimum fraction digits are also set to 2 in onCreateView), so
     * 1234.5 prints as "1234.50".
     */
    private DecimalFormat amountFormat = new DecimalFormat("##0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A re-created view reuses the cached tree and keeps the last loaded list without
        // reloading, but it must register again because onDestroyView unregistered it.
        if (rootView != null) {
            EventBus.getDefault().register(this);
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        amountFormat.setMinimumFractionDigits(2);
        planListView = (RecyclerView)rootView.findViewById(R.id.contract_plan_listView);
        emptyView = rootView.findViewById(R.id.empty_view);

        adapter = new RecyclerCommonAdapter(plans, getActivity()) {
            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.fragment_list_receivable_record;
            }

            @Override
            public void bindItemView(ViewCacheHolder viewHolder, int position) {
                TextView stageView = viewHolder.getView(R.id.tv_stage);
                TextView timeView = viewHolder.getView(R.id.tv_time);
                TextView amountView = viewHolder.getView(R.id.tv_amount);
                TextView invoiceView = viewHolder.getView(R.id.tv_invoice);
                TextView payTypeView = viewHolder.getView(R.id.tv_payType);

                // The adapter shares this list, so position indexes straight into plans.
                ContractPlan plan = plans.get(position);

                // Views are recycled, so both branches set the margin: a holder first bound at
                // position 0 would otherwise carry its 5dp top margin to other rows.
                if (position == 0) {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.getItemView()
                            .getLayoutParams();
                    float dm = AndroidUtils.dipToPx(5);
                    layoutParams.setMargins(0, (int) dm, 0, 0);
                    viewHolder.getItemView().setLayoutParams(layoutParams);
                } else {
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.getItemView()
                            .getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    viewHolder.getItemView().setLayoutParams(layoutParams);
                }
                stageView.setText(Integer.toString(plan.stage) + "期");
                timeView.setText(DateUtils.formatDateShort(Long.toString(plan.paidDate)) + " 回款");
                // Below 10000 the raw amount is shown; below 1e8 it is given in 万 (10^4); above
                // that in 亿 (10^8). Both scaled cases truncate to two decimals: 123456.78 / 100 =
                // 1234.57, cast to 1234, times 0.01 gives "12.34万"; 250000000 / 1e6 = 250 gives
                // "2.50亿".
                if (plan.paidAmount < 10000.0) {
                    amountView.setText(amountFormat.format(plan.paidAmount));
                }
                else if (plan.paidAmount < 100000000.0) {
                    int amount = (int)(plan.paidAmount / 100.0);
                    amountView.setText(amountFormat.format(amount*0.01) + "万");
                }
                else {
                    int amount = (int)(plan.paidAmount / 1000000.0);
                    amountView.setText(amountFormat.format(amount*0.01) + "亿");
                }
                payTypeView.setText(PayTypes.getPayTypeName(plan.payType));
                // isInvoice 0 means not invoiced and is shown in red; any other value counts as
                // invoiced and is shown in green.
                invoiceView.setText(plan.isInvoice==0 ? "未开票" : "已开票");
                invoiceView.setTextColor(plan.isInvoice==0 ? Color.parseColor("#FF746C") : Color.parseColor("#40A276"));
            }
        };

        adapter.setOnItemClickListener(new RecyclerCommonAdapter.OnCommonItemClickListener() {
            @Override
            public void onItemClick(View view, String tag) {
                // The click tag carries the adapter position as text; it is parsed back to an
                // index into plans to open that record's detail screen.
                int index = StringUtils.toInt(tag);
                Activity activity = getActivity();
                Intent intent = ReceivableMoneyRecordActivity
                        .getIntent(activity, plans.get(index).id);
                activity.startActivity(intent);
            }
        });

        // Adds a 10dp gap above every item except adapter position 0, which gets the smaller 5dp
        // margin from bindItemView instead.
        final int dm = AndroidUtils.dipToPx(10);
        planListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = dm;
                }
            }
        });
        planListView.setLayoutManager(new LinearLayoutManager(getContext()));
        planListView.setAdapter(adapter);
        // Loading starts before registration, but the result arrives through the callback and
        // updates the shared list whenever it returns.
        loadPlans();
        EventBus.getDefault().register(this);
        return rootView;
    }

    /**
     * Only affects the hint text picked in updateEmptyView, so it takes effect on the next load or
     * the next direct call to updateEmptyView.
     */
    public void setAddable(boolean addable) {
        this.addable = addable;
    }

    /**
     * Runs after each successful load. With no records the placeholder is shown; the title is the
     * same either way, and the hint about the add button appears only when addable is true.
     */
    public void updateEmptyView() {
        if (plans.isEmpty()) {
            ImageView imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
            TextView titleView = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView hintView = (TextView) emptyView.findViewById(R.id.tv_empty_hint);

            emptyView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.crm_empty_follow);
            if (addable) {
                titleView.setText("还没有记录哦");
                hintView.setText("点击右下方的按钮添加记录吧");
            } else {
                titleView.setText("还没有记录哦");
                hintView.setText("");
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs an arguments Bundle; getLong yields 0 when "contractId" is absent. A RootActivity host
     * gets a loading indicator, and both callbacks dismiss it. On failure the current list stays
     * as it was and only a toast is shown.
     */
    private void loadPlans() {
        if (getActivity() instanceof RootActivity) {
            ((RootActivity) getActivity()).showLoading();
        }
        Bundle bundle = getArguments();
        long contractId = bundle.getLong("contractId");
        ContractApi.ContractCallback callback = new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object response) {
                if(getActivity() instanceof RootActivity) {
                    ((RootActivity) getActivity()).dismissLoading();
                }
                // Clearing and refilling the same instance keeps the adapter's reference valid, so
                // notifyDataSetChanged sees the new rows.
                plans.clear();
                plans.addAll((ArrayList<ContractPlan>) response);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onFail(String err) {
                if(getActivity() instanceof RootActivity) {
                    ((RootActivity) getActivity()).dismissLoading();
                }
                AppHelper.showToast(err);
            }
        };
        ContractApi.getContractRecordFeed(getActivity(), contractId, callback);
    }

    /**
     * EventBus runs onEventMainThread handlers on the main thread, so the reload and the list
     * updates it triggers happen on the UI thread.
     */
    public void onEventMainThread(OnReceivableRecordListChangedEvent event) {
        loadPlans();
    }

    /**
     * Returns 0 for an empty list; for stages 1, 3, 2 it returns 3.
     */
    public int getMaxStage() {
        int ret = 0;
        for (ContractPlan plan : plans) {
            ret = (plan.stage > ret) ? plan.stage : ret;
        }
        return ret;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration made on every onCreateView, including calls that return the
        // cached view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
