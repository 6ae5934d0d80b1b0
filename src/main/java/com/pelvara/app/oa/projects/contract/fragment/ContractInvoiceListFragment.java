/*
 * Shows a paged list of invoices, either for one contract or across contracts, inside the list
 * frame from ContractBaseListFragment. onAttach reads the list type and an optional contract id
 * from the arguments. Every loadPage call puts the type into the shared filters map and asks
 * ContractApi.listInvoices for rows; offset 0 replaces the items and later offsets append.
 * Pull-to-refresh, startRefresh and ContractEvent types 14 to 18 reload from offset 0, while
 * onLoad continues from the current item count.
 */
package com.pelvara.app.oa.projects.contract.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.api.ContractApi;
import com.pelvara.app.oa.projects.contract.api.ContractCallback;
import com.pelvara.app.oa.projects.contract.util.ContractEvent;
import com.pelvara.app.oa.projects.contract.util.ContractFormatter;
import com.pelvara.app.oa.projects.contract.model.InvoiceModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.design.widget.refreshRecyclerView.LoadingFooter;

import java.util.List;
import java.util.Map;

public class ContractInvoiceListFragment extends ContractBaseListFragment {
    /**
     * Stays 0 without arguments, but becomes 2 when arguments exist without a "type" key; 2
     * selects the received-invoice empty state and any other value the payment one. Also sent to
     * the server as the "type" filter.
     */
    private int listType = 0;
    /**
     * Null unless the arguments carry CONTRACT_ID; an empty value makes each row show the
     * invoice's contract name, and the value is passed to listInvoices on every load.
     */
    private String contractId;

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, Object value) {
        // The adapter must hand this a ContractListViewHolder and an InvoiceModel, otherwise the
        // casts throw ClassCastException.
        bindInvoice((ContractListViewHolder) viewHolder, (InvoiceModel) value);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) {
            listType = bundle.getInt("type", 2);
            contractId = bundle.getString("CONTRACT_ID");
        }
    }

    /**
     * A null invoice returns without touching the holder, so the row keeps whatever its previous
     * bind wrote.
     */
    protected void bindInvoice(ContractListViewHolder holder, final InvoiceModel invoice) {
        if (invoice != null) {
            // The amount hint comes from listType together with the fixed 4, and is joined to the
            // formatted amount by two spaces.
            holder.title.setText(ContractFormatter.getAmountHint(activity, listType, 4) + "  " + ContractFormatter.formatPercentText(invoice.amount));
            holder.statusTxt.setVisibility(View.VISIBLE);
            holder.statusTxt.setText(ContractFormatter.getStatusText(invoice.status));
            holder.statusTxt.setTextColor(activity.getResources().getColor(ContractFormatter.getStatusColorRes(invoice.status)));
            holder.line1Txt.setText(ContractFormatter.getTimeHint(activity, listType, 4));
            holder.line2Txt.setText(ContractFormatter.getWayLabel(activity, listType, 4));
            holder.line1Value.setText(ContractFormatter.formatDate(invoice.invoiceDate));
            holder.line2Value.setText(invoice.invoiceType);
            if (TextUtils.isEmpty(contractId)) {
                holder.line3Txt.setText(getString(R.string.contract_to11));
                holder.line3Txt.setVisibility(View.VISIBLE);
                holder.line3Value.setVisibility(View.VISIBLE);
                holder.line3Value.setText(invoice.contractName);
            } else {
                holder.line3Txt.setVisibility(View.GONE);
                holder.line3Value.setVisibility(View.GONE);

            }
            holder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Passes listType along so the detail screen matches the kind of list it was
                    // opened from.
                    InvoiceDetailActivity.startAction(activity, invoice.id, listType);
                }
            });
        }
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
        // Fewer than 20 rows means the first page was already short, so paging ends; otherwise the
        // item count is used as the next offset, e.g. 40 rows shown calls loadPage(40).
        if (items.size() < 20) {
            swipeLayout.setState(LoadingFooter.State.TheEnd);
        } else {
            loadPage(items.size());
        }
    }

    @Override
    protected void initEmptyView() {
        // listType 2 picks the received-invoice text and image, every other value the payment
        // ones; the view starts hidden until a response arrives.
        emptyView.setTitle(getString(listType == 2 ? R.string.contract_empty_invoice : R.string.contract_empty_pay_invoice));
        emptyView.setImage(listType == 2 ? R.drawable.project_empty_rec_invoice : R.drawable.project_empty_pay_invoice);
        emptyView.setVisibility(View.GONE);
    }

    public void onEventMainThread(ContractEvent event) {
        // Only event types 14 to 18 reload from offset 0; any other type and a null event are
        // ignored.
        if (event != null && (event.type == 14
                || event.type == 15
                || event.type == 16
                || event.type == 17
                || event.type == 18)) {
            loadPage(0);
        }
    }

    @Override
    public void startRefresh(int type, Map params) {
        super.startRefresh(type, params);
        if (params != null) {
            if (type == 1) {
                filters.putAll(params);
            } else {
                putFilter("status", (String) params.get("status"));
                putFilter("invoiceDateStart", (String) params.get("signTimeStart"));
                putFilter("invoiceDateFinish", (String) params.get("signTimeFinish"));
            }
        }
        loadPage(0);
    }

    @Override
    protected void loadPage(final int page) {
        // Put before every request, so it overrides any "type" entry copied in by startRefresh.
        putFilter("type", String.valueOf(listType));
        ContractApi.listInvoices(filters, contractId, page, new ContractCallback<List<InvoiceModel>>() {
            @Override
            public void onSuccess(List<InvoiceModel> s) {
                // A null list leaves items untouched, but the empty view below is still updated
                // from the current items.
                if (s != null) {
                    // Offset 0 replaces the list; at a later offset an empty result sets the
                    // footer to TheEnd so onLoad is not retried at the bottom.
                    if (page == 0) {
                        items.clear();
                        swipeLayout.setState(LoadingFooter.State.Normal);
                    } else {
                        swipeLayout.setState(s.size() == 0 ? LoadingFooter.State.TheEnd : LoadingFooter.State.Normal);
                    }
                    items.addAll(s);
                    adapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFinish() {
                // Stops the pull-to-refresh spinner and hides the loading overlay opened for this
                // request.
                swipeLayout.setRefreshing(false);
                hideLoading();
            }
        });
    }

    /**
     * Hook for subclasses; by default every row uses the shared contract row layout from the base
     * class.
     */
    protected ContractListViewHolder createHolder(ViewGroup parent) {
        return createContractViewHolder(parent);
    }
}
