/*
 * Lists a contract's payment plans, loading them through ContractApi while the host
 * ContractDetailActivity shows its loading indicator, and reloading whenever a plan or
 * receivable-record change event arrives over EventBus. Each row shows the stage, the payment
 * date, and the receivable, paid and pending amounts scaled to 万 or 亿 for large values. It also
 * shows the paid share, colored by threshold, and a fully-paid badge. Tapping a row opens the plan
 * screen for a result; the host can set whether creating is allowed, which only changes the
 * empty-state hint, and can read the highest stage number.
 */
package com.pelvara.app.oa.crm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.activity.ContractDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmPayPlanActivity;
import com.pelvara.app.oa.crm.controller.ContractApi;
import com.pelvara.app.oa.crm.event.OnContractPlanChangedEvent;
import com.pelvara.app.oa.crm.event.OnReceivableRecordListChangedEvent;
import com.pelvara.app.oa.crm.model.ContractPlan;
import com.pelvara.design.app.BaseFragment;
import com.pelvara.design.widget.recyclerview.RecyclerCommonAdapter;
import com.pelvara.design.widget.recyclerview.ViewCacheHolder;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 合同-回款计划
 */

public class ContractPlanListFragment extends BaseFragment {

    private View rootView;
    private RecyclerView planList;
    private RecyclerCommonAdapter planAdapter;
    private Activity activity;
    private List<ContractPlan> plans = new ArrayList<>();
    private View emptyView;
    private long contractId;
    /**
     * Formats every amount; with setMinimumFractionDigits(2) in onCreate it always prints two
     * decimals, so 5 prints as 5.00.
     */
    private DecimalFormat format = new DecimalFormat("##0.00");
    /**
     * Read only by updateEmptyView; setting it does not redraw the empty view by itself.
     */
    private boolean canCreate;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because loadPlans casts it to ContractDetailActivity, so the fragment must
        // be hosted by that activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so change events reload the plans
        // for the whole fragment lifetime, even while its view is not shown.
        EventBus.getDefault().register(this);
        format.setMinimumFractionDigits(2);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the first inflated view, so adapter setup, the item decoration and the initial
        // load run once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_contract_plan_list, null);
        planList = (RecyclerView) rootView.findViewById(R.id.contract_plan_listView);
        emptyView = rootView.findViewById(R.id.empty_view);
        planAdapter = new RecyclerCommonAdapter(plans, activity) {

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.contract_plan_list_item;
            }

            @Override
            public void bindItemView(ViewCacheHolder holder, int position) {
                ContractPlan plan = plans.get(position);
                TextView stage = holder.findTextView(R.id.tv_contract_plan_stage);
                TextView date = holder.findTextView(R.id.tv_contract_plan_date);
                TextView receivable = holder.findTextView(R.id.tv_receivable);
                TextView paidAmount = holder.findTextView(R.id.tv_paid_amount);
                TextView pendingAmount = holder.findTextView(R.id.tv_pending_amount);
                TextView paidProportion = holder.findTextView(R.id.tv_paidProportion);
                ImageView img_pay_all = holder.findImageView(R.id.img_pay_all);
                // Margins are set in both branches because holders are recycled: a holder first
                // bound at position 0 would otherwise keep its 5dp top margin at another position.
                if (position == 0) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
                    lp.setMargins(0, AndroidUtils.dipToPx(5.0F), 0, 0);
                    holder.getRootView().setLayoutParams(lp);
                } else {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    holder.getRootView().setLayoutParams(lp);
                }

                stage.setText(plan.stage + "期");
                date.setText(DateUtils.formatDateShort(String.valueOf(plan.paidDate)) + " 回款");


                // amounts of 10,000 and more are shown in 万, of 100,000,000 and more in 亿
                if (plan.receivable < 10000) {
                    receivable.setText(format.format(plan.receivable));
                } else if (plan.receivable < 100000000) {
                    // Truncates to hundredths of 万: 123456 / 100 gives 1234, and 1234 times 0.01
                    // is 12.34, shown as 12.34万; digits below 100 are dropped, not rounded.
                    int price = (int) (plan.receivable / 100);
                    receivable.setText(format.format((double) price * 0.01) + "万");
                } else {
                    // Same scheme for 亿: 250000000 / 1000000 gives 250, and 250 times 0.01 is
                    // 2.50, shown as 2.50亿.
                    int price = (int) (plan.receivable / 1000000);
                    receivable.setText(format.format((double) price * 0.01) + "亿");
                }

                if (plan.paidAmount < 10000) {
                    paidAmount.setText(format.format(plan.paidAmount));
                } else if (plan.paidAmount < 100000000) {
                    int paidprice = (int) (plan.paidAmount / 100);
                    paidAmount.setText(format.format((double) paidprice * 0.01) + "万");
                } else {
                    int paidprice = (int) (plan.paidAmount / 1000000);
                    paidAmount.setText(format.format((double) paidprice * 0.01) + "亿");
                }

                // Pending is receivable minus paid and goes negative when overpaid; the negative
                // branch mirrors the thresholds, and the int cast truncates toward zero, so -23456
                // becomes -234 and shows -2.34万.
                double paidDiff = plan.receivable - plan.paidAmount;
                if (paidDiff >= 0) {
                    if (paidDiff < 10000) {
                        pendingAmount.setText(format.format(paidDiff));
                    } else {
                        if (paidDiff < 100000000) {
                            int paidDiffprice = (int) (paidDiff / 100);
                            pendingAmount.setText(format.format((double) paidDiffprice * 0.01) + "万");
                        } else {
                            int paidDiffprice = (int) (paidDiff / 1000000);
                            pendingAmount.setText(format.format((double) paidDiffprice * 0.01) + "亿");
                        }
                    }
                } else {
                    if (paidDiff > -10000) {
                        pendingAmount.setText(format.format(paidDiff));
                    } else {
                        if (paidDiff > -100000000) {
                            int paidDiffprice = (int) (paidDiff / 100);
                            pendingAmount.setText(format.format((double) paidDiffprice * 0.01) + "万");
                        } else {
                            int paidDiffprice = (int) (paidDiff / 1000000);
                            pendingAmount.setText(format.format((double) paidDiffprice * 0.01) + "亿");
                        }
                    }
                }

                // Paid share in percent; e.g. 2500 paid of 7500 gives 33.33…, which is not below
                // 33.33, so it is colored yellow.
                double price = (double) plan.paidAmount / plan.receivable * 100;
                if (price < 33.33) {
                    paidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_red));
                } else if (price < 66.66) {
                    paidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_yellow));
                } else {
                    paidProportion.setTextColor(activity.getResources().getColor(R.color.crm_color_green));
                }

                String percent;
                // A zero receivable is checked explicitly and shown as 超100%, as is any share
                // above 100; otherwise 33.333… truncates to 3333 hundredths and shows as 33.33%.
                if (price > 100 || plan.receivable == 0) {
                    percent = "超100%";
                } else {
                    percent = format.format((int) (100.0 * price) * 0.01) + "%";
                }
                // The fully-paid badge shows when the share is at least 100 or the receivable is
                // zero; exactly 100 shows the badge with the text 100.00%.
                if (!(price >= 100) && plan.receivable != 0) {
                    img_pay_all.setVisibility(View.INVISIBLE);
                } else {
                    img_pay_all.setVisibility(View.VISIBLE);
                }
                paidProportion.setText(percent);
            }
        };
        planAdapter.setOnItemClickListener(new RecyclerCommonAdapter.OnCommonItemClickListener() {
            @Override
            public void onItemClick(View v, String position) {
                // The chosen plan's id opens CrmPayPlanActivity, started from the activity with
                // request code 4129, so the result is delivered to the activity rather than to
                // this fragment.
                int pose = StringUtils.toInt(position);
                Intent intent = CrmPayPlanActivity.buildIntent(activity, plans.get(pose).id);
                activity.startActivityForResult(intent, 4129);
            }
        });
        // Adds a 10dp gap above every row except the first, which gets the 5dp top margin set in
        // bindItemView instead.
        final int offset = AndroidUtils.dipToPx(10.0F);
        planList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int index = parent.getChildAdapterPosition(view);
                if (index != 0) {
                    outRect.top = offset;

                }
            }
        });
        planList.setLayoutManager(new LinearLayoutManager(activity));
        planList.setAdapter(planAdapter);
        // Read without a default, so a missing argument gives 0.
        contractId = getArguments().getLong("contractId");
        loadPlans();
        return rootView;
    }

    private void loadPlans() {
        ((ContractDetailActivity) activity).showLoading();
        ContractApi.getContractPlanFeed(activity, contractId, new ContractApi.ContractCallback() {
            @Override
            public void onSuccess(Object object) {
                ((ContractDetailActivity) activity).dismissLoading();
                // Each successful load replaces the list rather than appending; on failure the
                // previous plans stay.
                plans.clear();
                plans.addAll((ArrayList<ContractPlan>) object);
                // notifyDataSetChanged runs only when plans exist; an empty result hides the list
                // and leaves the empty view to cover it.
                if (!plans.isEmpty()) {
                    planList.setVisibility(View.VISIBLE);
                    planAdapter.notifyDataSetChanged();
                } else {
                    planList.setVisibility(View.GONE);
                }
                updateEmptyView();
            }

            @Override
            public void onFail(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                ((ContractDetailActivity) activity).dismissLoading();
            }
        });
    }

    public void setCanCreate(boolean canCreate) {
        this.canCreate = canCreate;
    }

    public void updateEmptyView() {
        if (plans.isEmpty()) {
            ImageView image = (ImageView) emptyView.findViewById(R.id.empty_image);
            TextView title = (TextView) emptyView.findViewById(R.id.tv_empty_title);
            TextView hint = (TextView) emptyView.findViewById(R.id.tv_empty_hint);
            emptyView.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.crm_empty_follow);
            // Both branches show the same title; only the hint depends on canCreate.
            if (canCreate) {
                title.setText("还没有计划哦");
                hint.setText("点击右下方的按钮添加计划吧");
            } else {
                title.setText("还没有计划哦");
                hint.setText("");
            }

        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Highest stage number among the loaded plans, 0 when there are none; e.g. stages 1, 3 and 2
     * give 3.
     */
    public int getMaxStage(){
        int temp = 0;
        if (!plans.isEmpty()){
            for (int i=0;i<plans.size();i++){
                if (plans.get(i).stage > temp){
                    temp = plans.get(i).stage;
                }
            }
        }
        return temp;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Either change event triggers a full reload with the loading indicator.
     */
    public void onEvent(OnContractPlanChangedEvent event) {
        loadPlans();
    }

    public void onEvent(OnReceivableRecordListChangedEvent event) {
        loadPlans();
    }
}
