/*
 * Lists contract pay records in a pull-to-refresh list, either across all contracts or for one
 * contract when a CONTRACT_ID argument is given. onAttach reads the type and the contract id from
 * the arguments. loadPage sends the shared filters map, a page offset, the contract id and a list
 * type to ContractApi.listPayRecords, and its callback replaces or extends the inherited items
 * list. startRefresh and matching ContractEvents restart from offset 0, and onLoad asks for the
 * next offset. bindRecord lays each RecordModel out one of two ways depending on whether a
 * contract id is set, and opens RecordDetailActivity on tap.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.model.RecordModel;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import java.util.List;
import java.util.Map;

public class ContractRecordListFragment extends
        ContractBaseListFragment {
    private String contractId;
    /**
     * Stays 0 when the fragment has no arguments; when arguments exist but lack "type", onAttach
     * sets it to 2.
     */
    private int type = 0;


    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object data) {
        bindRecord((ContractListViewHolder) holder, (RecordModel) data);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createRecordViewHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type", 2);
            contractId = args.getString("CONTRACT_ID");
        }
    }

    protected void bindRecord(ContractListViewHolder holder, final RecordModel model) {
        if (model != null) {

            holder.title.setText(ContractFormatter.getAmountLabel(activity, type, 3));
            holder.count.setText(ContractFormatter.formatPercentText(model.amount));
            holder.count.setVisibility(View.VISIBLE);

            holder.statusTxt.setVisibility(View.VISIBLE);
            holder.statusTxt.setText(ContractFormatter.getStatusText(model.status));
            holder.statusTxt.setTextColor(activity.getResources().getColor(ContractFormatter.getStatusColorRes(model.status)));

            holder.line2Txt.setText(ContractFormatter.getWayLabel(activity, type, 3));

            // With no contract id, line1 holds the pay date and line3 the contract name; with an
            // id, line1 holds the linked spec's order and execute date and line3 the pay date,
            // filled further down.
            if (TextUtils.isEmpty(contractId)) {
                holder.line3Txt.setText(getString(R.string.contract_to11));
                holder.line1Txt.setText(ContractFormatter.getDateLabel(activity, type, 3));
                holder.line1Value.setText(ContractFormatter.formatDate(model.payDate));
            } else {
                holder.line3Txt.setText(ContractFormatter.getDateLabel(activity, type, 3));

                holder.line1Txt.setText(ContractFormatter.getTermsLabel(activity, type, 3));
                // Without a spec, line1Value is cleared so a recycled holder shows nothing stale.
                if (model.contractSpec != null) {
                    // For example, order 3 with a formatted execute date D yields "3期  D", with
                    // two spaces before the date.
                    holder.line1Value.setText(model.contractSpec.order + "期  " + ContractFormatter.formatDate(model.contractSpec.executeDate));
                } else {
                    holder.line1Value.setText("");
                }
            }
            holder.line2Value.setText(model.payType);

            if (TextUtils.isEmpty(contractId)) {
                // A record without a spec gets an empty string, so a recycled holder keeps no old
                // contract name.
                holder.line3Value.setText(model.contractSpec != null ? model.contractSpec.contractName : "");
            } else {
                holder.line3Value.setText(ContractFormatter.formatDate(model.payDate));
            }

            holder.line3Txt.setVisibility(View.VISIBLE);
            holder.line3Value.setVisibility(View.VISIBLE);

            // A new listener is set on every bind, so a recycled holder always opens the record it
            // currently shows; model is final so the anonymous class can capture it.
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    RecordDetailActivity.startAction(activity, model.id, type);
                }
            });
        }
    }


    @Override
    protected void initData() {
        // Only enables pull-to-refresh; no request is started here.
        swipeLayout.setEnabled(true);
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoad() {
        // Offset-based paging: fewer than 20 loaded items means the first page came back short, so
        // the footer is marked as the end without a request; otherwise the current count is the
        // next offset, e.g. 40 items requests offset 40.
        if (items.size() < 20) {
            swipeLayout.setState(LoadingFooter.State.TheEnd);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    protected void initEmptyView() {
        emptyView.setTitle(getString(type == 2 ? R.string.contract_empty_record : R.string.contract_empty_pay_record));
        emptyView.setImage(type == 2 ? R.drawable.project_empty_rec_record : R.drawable.project_empty_pay_record);
        emptyView.setVisibility(View.GONE);
    }

    public void onEventMainThread(ContractEvent event) {
        if (event == null) return;
        // Only these event types trigger a reload, and each reload restarts from offset 0,
        // replacing the list.
        if (event.type == 7
                || event.type == 8
                || event.type == 9
                || event.type == 10
                || event.type == 12) {
            loadPage(0);
        }
    }

    @Override
    public void startRefresh(int refreshType, Map keys) {
        // super runs first, then this fragment's own filter keys are applied; the reload at the
        // end happens even when keys is null.
        super.startRefresh(refreshType, keys);
        if (keys != null) {
            if (refreshType == 1) { //标题
                filters.putAll(keys);
            } else { // 筛选
                // Keys are renamed for the pay-record request: the signTime range arrives as the
                // payDate range, while status and payPsn keep their names.
                putFilter("status", (String) keys.get("status"));
                putFilter("payDateStart", (String) keys.get("signTimeStart"));
                putFilter("payDateFinish", (String) keys.get("signTimeFinish"));
                putFilter("payPsn", (String) keys.get("payPsn"));
            }
        }
        loadPage(0);
    }

    @Override
    protected void loadPage(final int loadPage) {
        // The request gets list type 1 for the all-contracts list and 2 when scoped to one
        // contract id.
        int listType = TextUtils.isEmpty(contractId) ? 1 : 2;
        // Written on every load so the current type goes out with every page request.
        putFilter("type", String.valueOf(type));
        ContractApi.listPayRecords(filters,
                loadPage,
                contractId,
                listType,
                new ContractCallback<List<RecordModel>>() {
                    @Override
                    public void onSuccess(List<RecordModel> models) {
                        // A null result leaves items unchanged but still falls through to the
                        // empty-view check.
                        if (models != null) {
                            // Offset 0 replaces the list and resets the footer; a later page that
                            // comes back empty marks the end.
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
                        // Shown only while items is empty, whether or not this response carried
                        // data.
                        emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFinish() {
                        // Clears refreshing, loading and search-background state once the request
                        // ends.
                        swipeLayout.setRefreshing(false);
                        hideLoading();
                        hideSearchBg();
                    }
                });
    }

    /**
     * Uses the base class's shared holder layout; a subclass can override this to supply another.
     */
    protected ContractListViewHolder createRecordViewHolder(ViewGroup parent) {
        return createContractViewHolder(parent);
    }
}
