/*
 * Shows a contract's terms as ContractSpec rows, either as a browsable list or, when the mode
 * argument is 2, as a single-choice picker. initData fills the list from a value handed over
 * through AppHelper, from the host ContractDetailActivity's model, or otherwise from
 * ContractApi.listContractSpecs, and a type-11 ContractEvent can later swap in a new model.
 * contractModel is shared state: when set it scopes requests to its id, hides the per-row contract
 * name and stamps contract id and name onto tapped items. In picker mode a tap records the choice,
 * posts it on EventBus and finishes the activity.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.ContractTermsDetailActivity;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;
import com.pelvara.lib.sdk.utils.AppHelper;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

public class ContractTermsListFragment extends ContractBaseListFragment {
    private int type;
    /**
     * Id of the spec shown as checked in picker mode; a tap replaces it.
     */
    private String selectedId;
    /**
     * Only 2 selects picker mode; when arguments exist without the mode key onAttach stores 0,
     * which also gives the plain list.
     */
    private int termsMode = 1; //默认列表模式
    /**
     * Null until initData or a type-11 event supplies a model; while null, requests use an empty
     * contract id and rows show their contract name.
     */
    private ContractModel contractModel;

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object data) {
        bindSpec((ContractListViewHolder) viewHolder, (ContractSpec) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createSpecViewHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 2);
            termsMode = args.getInt("CONTRACT_TERMS_MODE_KEY");
            selectedId = args.getString("CONTRACT_TERMS_SELECTED_ID");
        }
    }

    @Override
    protected boolean shouldLoadOnCreate() {
        return false;
    }

    @Override
    protected void initData() {
        // A non-null value taken under this key is cast unchecked to a List of ContractSpec and
        // shown without any request.
        Object sourceObj = AppHelper.takeValue("CONTRACT_TERMS_MODEL_LIST");
        if (sourceObj != null) {
            List<ContractSpec> contracts = (List<ContractSpec>) sourceObj;
            setItems(contracts);
        } else if (activity instanceof ContractDetailActivity) {
            contractModel = ((ContractDetailActivity) activity).getContractModel();
            if (contractModel != null) {
                setItems(contractModel.spec);
            } else {
                // No model yet: enable pull-to-refresh, show the spinner and request the first
                // page.
                swipeLayout.setEnabled(true);
                swipeLayout.setRefreshing(true);
                loadPage(0);
            }
        } else {
            swipeLayout.setEnabled(true);
            swipeLayout.setRefreshing(true);
            loadPage(0);
        }
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // Same offset rule: below 20 items the footer shows the end; otherwise items.size() is the
        // next offset.
        if (items.size() < 20) {
            swipeLayout.setState(LoadingFooter.State.TheEnd);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    protected void initEmptyView() {
        emptyView.setTitle(getString(type == 2 ? R.string.contract_empty_plan : R.string.contract_empty_pay_plan));
        emptyView.setImage(type == 2 ? R.drawable.project_empty_rec_plan : R.drawable.project_empty_pay_plan);
        emptyView.setVisibility(View.GONE);
    }


    protected void bindSpec(final ContractListViewHolder holder, final ContractSpec model) {
        if (model != null) {
            // In picker mode the checkbox only displays the choice: every input path is switched
            // off, so taps go to the row's listener instead.
            if (termsMode == 2) {
                holder.checkbox.setVisibility(View.VISIBLE);
                holder.checkbox.setEnabled(false);
                holder.checkbox.setClickable(false);
                holder.checkbox.setLongClickable(false);
                holder.checkbox.setFocusable(false);
                holder.checkbox.setFocusableInTouchMode(false);
                // TextUtils.equals treats two nulls as equal, so a null selectedId also checks a
                // spec whose id is null.
                holder.checkbox.setChecked(TextUtils.equals(selectedId, model.id));
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }

            // Made visible here and hidden again below when no contract model is set.
            holder.number.setText(getString(R.string.contract_period, model.order));
            holder.number.setVisibility(View.VISIBLE);
            holder.title.setText(model.getDateStr(activity, type));

            holder.line1Value.setText(ContractFormatter.formatPercentText(model.amount));

            holder.line1Txt.setText(ContractFormatter.getAmountInLabel(activity, type));

            holder.line2Txt.setText(ContractFormatter.getWayLabel(activity, type,
                    3));
            holder.line2Value.setText(model.payType);

            // Without a contract model, the period number gives way to the contract name line;
            // with one, that line is hidden.
            if (contractModel == null) {
                holder.number.setVisibility(View.GONE);
                holder.line3Txt.setText(getString(R.string.contract_to11));
                holder.line3Value.setText(model.contractName);
                holder.line3Txt.setVisibility(View.VISIBLE);
                holder.line3Value.setVisibility(View.VISIBLE);
            } else {
                holder.line3Txt.setVisibility(View.GONE);
                holder.line3Value.setVisibility(View.GONE);
            }

            // Progress comes from amount, received and execute date, but the view is then hidden
            // when receivables marks the term as complete.
            ContractFormatter.updateProgressView(activity.getResources(), holder.completeDegree,
                    model.amount, model.received, model.executeDate);

            // Receivables must equal the string "0" exactly; a value such as "0.00" still shows
            // the progress view.
            if (TextUtils.equals(model.receivables, "0")) {
                holder.completeDegree.setVisibility(View.GONE);
                holder.contractCompleted.setVisibility(View.VISIBLE);
            } else {
                holder.completeDegree.setVisibility(View.VISIBLE);
                holder.contractCompleted.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // 回调
                    if (termsMode == 2) {
                        // Storing the id and redrawing moves the check to this row before the
                        // chosen spec is posted and the activity is finished.
                        selectedId = model.id;
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(ContractEvent.ofSpec(model));
                        //退出当前activity
                        finishActivity();
                    } else {
                        // The spec gets the contract's id and name before its detail opens;
                        // without a model, permission 0 is passed.
                        if (contractModel != null) {
                            model.contractId = contractModel.id;
                            model.contractName = contractModel.name;
                        }
                        ContractTermsDetailActivity.startAction(activity, model, type,
                                contractModel != null ? contractModel.permission : 0);
                    }
                }
            });
        }
    }

    /**
     * Shared base holder; a subclass can override this for another layout.
     */
    protected ContractListViewHolder createSpecViewHolder(ViewGroup parent) {
        return createContractViewHolder(parent);
    }

    /**
     * Only type 11 matters: contractModel is replaced first, so a null model clears it but leaves
     * type and items as they were; a non-null model also replaces type and the items.
     */
    public void onEventMainThread(ContractEvent event) {
        if (event == null) return;
        if (event.type == 11) {
            contractModel = event.model;
            if (contractModel != null) {
                type = contractModel.type;
                setItems(contractModel.spec);
            }
        }
    }

    @Override
    public void startRefresh(int refreshType, Map keys) {
        // refreshType 1 copies every key as it stands; any other value renames the signTime range
        // to the executeDate range and maps "type" to payTypeId. The reload runs even when keys is
        // null.
        super.startRefresh(refreshType, keys);
        if (keys != null) {
            if (refreshType == 1) { //标题
                filters.putAll(keys);
            } else { // 筛选
                putFilter("status", (String) keys.get("status"));
                putFilter("executeDateStart", (String) keys.get("signTimeStart"));
                putFilter("executeDateFinish", (String) keys.get("signTimeFinish"));
                //收款方式，或者付款方式
                putFilter("payTypeId", (String) keys.get("type"));
            }
        }
        loadPage(0);
    }

    @Override
    protected void loadPage(final int loadPage) {
        // Written on each load, so a type taken from a type-11 event goes out with later pages.
        putFilter("type", String.valueOf(type));
        // An empty id is passed when no contract model is set.
        ContractApi.listContractSpecs(filters, contractModel != null ? contractModel.id : "", loadPage,
                new ContractCallback<List<ContractSpec>>() {

                    @Override
                    public void onSuccess(List<ContractSpec> models) {
                        // Null results keep the current items; offset 0 replaces them and a later
                        // empty page marks the end.
                        if (models != null) {
                            if (loadPage == 0) {
                                items.clear();
                                swipeLayout.setState(LoadingFooter.State.Normal);
                            } else {
                                swipeLayout.setState(models.size() == 0 ? LoadingFooter.State.TheEnd
                                        : LoadingFooter.State.Normal);
                            }
                            items.addAll(models);
                            adapter.notifyDataSetChanged();
                        }
                        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        // Clears refreshing, search-background and loading state once the request
                        // ends.
                        swipeLayout.setRefreshing(false);
                        hideSearchBg();
                        hideLoading();
                    }
                });

    }
}
