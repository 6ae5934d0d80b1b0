/*
 * Shows a paged list of contracts with their amount, signing date and approval state. startRefresh
 * clears and rebuilds the shared filters map; loadPage then calls ContractApi.listContracts with
 * it, replacing items at offset 0 and appending at later offsets. Pull-to-refresh and
 * ContractEvent types 1 to 5 reload from offset 0, and onLoad continues from the item count.
 * bindContract sets each row's labels and badges from the contract's type and status code, and a
 * tap opens the detail screen.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import java.util.List;
import java.util.Map;

public class ContractListFragment extends ContractBaseListFragment {

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object value) {
        // The adapter must pass a ContractListViewHolder and a ContractModel, otherwise the casts
        // throw.
        bindContract((ContractListViewHolder) viewHolder, (ContractModel) value);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    protected void initData() {
        swipeLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // Fewer than 20 rows ends paging at once; otherwise the item count is the next offset,
        // e.g. 20 rows calls loadPage(20).
        if (items.size() < 20) {
            swipeLayout.setState(LoadingFooter.State.TheEnd);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    public void startRefresh(int type, Map params) {
        // Clearing filters first means criteria from an earlier search never carry over. Type 1
        // copies the whole map; any other type copies only the five known keys, so extra entries
        // in params are dropped.
        showLoading();
        filters.clear();
        if (params != null) {
            if (type == 1) {
                filters.putAll(params);
            } else {
                putFilter("type", (String) params.get("type"));
                putFilter("status", (String) params.get("status"));
                putFilter("signTimeStart", (String) params.get("signTimeStart"));
                putFilter("signTimeFinish", (String) params.get("signTimeFinish"));
                putFilter("name", (String) params.get("name"));
            }
        }
        loadPage(0);
    }

    public void onEventMainThread(ContractEvent event) {
        // Event types 1 to 5 trigger a reload from offset 0; a null event or any other type is
        // ignored.
        if (event != null && (event.type == 2
                || event.type == 5
                || event.type == 3
                || event.type == 4
                || event.type == 1)) {
            loadPage(0);
        }
    }

    @Override
    protected void loadPage(final int page) {
        // Unlike the invoice list, no type filter is added here, so the request uses exactly what
        // startRefresh left in filters.
        ContractApi.listContracts(filters, page, new ContractCallback<List<ContractModel>>() {
            @Override
            public void onSuccess(List<ContractModel> s) {
                if (s != null) {
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(LoadingFooter.State.Normal);
                    } else {
                        // An empty later page marks the end of the list in the footer.
                        swipeLayout.setState(s.size() == 0 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                    }
                    items.addAll(s);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                swipeLayout.setRefreshing(false);
                // Also hides the search background, which the invoice list does not do.
                hideSearchBg();
                hideLoading();
            }
        });
    }

    /**
     * model must not be null, since it is read at once. Each visibility and color is set again on
     * every bind, because recycled rows would otherwise keep badges from the contract they showed
     * before.
     */
    protected void bindContract(ContractListViewHolder holder, final ContractModel model) {
        holder.title.setText(model.name);
        if (model.type == 1) {//付款合同
            // Type 1 clears the label's selected state and every other type sets it; besides the
            // text, this is the only difference between the two cases.
            holder.type.setSelected(false);
            holder.type.setText(getString(R.string.contract_payment_title));
        } else {//收款合同
            holder.type.setSelected(true);
            holder.type.setText(getString(R.string.contract_receive_title));
        }
        holder.type.setVisibility(View.VISIBLE);
        holder.line3Txt.setVisibility(View.VISIBLE);
        holder.line3Value.setVisibility(View.VISIBLE);
        holder.line1Txt.setText(getString(R.string.contract_amount));
        holder.line2Txt.setText(getString(R.string.contract_signing_time));
        holder.line3Txt.setText(getString(R.string.approval_status_title));

        holder.line1Value.setText(ContractFormatter.formatPercentText(model.amount));
        holder.line2Value.setText(ContractFormatter.formatDate(model.signDate));

        holder.line3Value.setText(ContractFormatter.getStatusText(model.status));
        holder.line3Value.setTextColor(getResources().getColor(R.color.official_blue));
        holder.completeDegree.setVisibility(View.GONE);
        holder.count.setVisibility(View.GONE);
        holder.contractCompleted.setVisibility(View.GONE);
        if (model.status == 3) {
            holder.completeDegree.setVisibility(View.VISIBLE);
            holder.line3Txt.setVisibility(View.GONE);
            holder.line3Value.setVisibility(View.GONE);
            // The progress update is skipped when amount is empty, is the literal "0", or
            // payReceive is null; e.g. amount "0" leaves completeDegree as the last bind drew it.
            if (!TextUtils.isEmpty(model.amount)
                    && !TextUtils.equals(model.amount, "0") && model.payReceive != null) {
                ContractFormatter.updateProgressView(getResources(), holder.completeDegree, model.amount, model.payReceive.received, model.dueDate);
            }
            // Compares the current time with dueDate; when overdue, the count view is reused as a
            // red 12sp delay label.
            if (ContractFormatter.isOverdue(System.currentTimeMillis(), model.dueDate)) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setTextColor(getResources().getColor(R.color.color_FF5757));
                holder.count.setText(getString(R.string.contract_delay));
                holder.count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else {
                holder.count.setVisibility(View.GONE);
            }
        } else if (model.status == 4) {
            holder.contractCompleted.setVisibility(View.VISIBLE);
        } else if (model.status == 1
                || model.status == 5) {
            holder.line3Value.setTextColor(getResources().getColor(R.color.color_999999));
        }

        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The third argument is derived from the status code by getContractTypeCode, not
                // from the contract type.
                ContractDetailActivity.startAction(activity, model.id, model.type,
                        ContractFormatter.getContractTypeCode(model.status));
            }
        });
    }

    @Override
    protected void initEmptyView() {
        // Hidden at first; loadPage shows it when a response leaves the list empty.
        emptyView.setTitle(getString(R.string.contract_empty_content));
        emptyView.setImage(R.drawable.project_empty_contract);
        emptyView.setVisibility(View.GONE);
    }

    protected ContractListViewHolder createHolder(ViewGroup parent) {
        return createContractViewHolder(parent);
    }
}
