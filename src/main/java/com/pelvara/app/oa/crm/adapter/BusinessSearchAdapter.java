/*
 * Lists business search results. Each row shows the company name with its HTML markup applied, the
 * legal person, and an operating state folded into a few fixed labels. The host registers an
 * ItemClickListener through setOnItemClickListener. A single tap then reports the tapped view and
 * the row position to it, and does nothing if none is set. A null business list counts as zero
 * rows.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.BusinessModel;
import com.pelvara.design.SafeClickListener;

import java.util.List;

public class BusinessSearchAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<BusinessModel> businesses;
    /**
     * Optional. It may be set or replaced at any time, because the click handler reads this field
     * when the tap happens.
     */
    private ItemClickListener itemClickListener;

    public BusinessSearchAdapter(Context context, List<BusinessModel> businesses) {
        this.context = context;
        this.businesses = businesses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_business_search, parent, false);
        return new BusinessSearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BusinessModel business = businesses.get(position);
        BusinessSearchViewHolder viewHolder = (BusinessSearchViewHolder) holder;
        // hlCompanyName is parsed as HTML, so any markup in it is rendered as styling instead of
        // appearing as literal text.
        viewHolder.companyNameView.setText(Html.fromHtml(business.hlCompanyName));
        // A null or empty legal person falls back to the "未知" label.
        viewHolder.legalPersonView.setText(TextUtils.isEmpty(business.legalPerson) ? "未知" : business.legalPerson);
        viewHolder.operatingStateView.setText(formatOperatingState(business.operatingState));

        // The position reported is the one captured at bind time, not one looked up when the tap
        // happens.
        viewHolder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return businesses == null ? 0 : businesses.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 格式化经营状态
     * @param state 原经营状态值
     * @return 归类后的经营状态
     */
    private String formatOperatingState(String state) {
        if(state == null){
            return "未知";
        }
        // Branches are tested in order and the first keyword match wins. A state containing both
        // "吊销" and "注销" maps to "吊销". One containing both "存续" and "在营" maps to "续存（在营）", because
        // that branch comes before the "在营" check. A state matching no keyword keeps the "未知"
        // default.
        String operatingState = "未知";
        if(state.contains("吊销")){
            operatingState = "吊销";
        }else if(state.contains("停业") || state.contains("注销") || state.contains("撤销")){
            operatingState = "注销";
        }else if(state.contains("准迁") || state.contains("迁出") || state.contains("迁移") || state.contains("迁往")){
            operatingState = "迁出";
        }else if(state.contains("续存") || state.contains("存续")){
            operatingState = "续存（在营）";
        }else if(state.contains("在业") || state.contains("在营") || state.contains("存活") || state.contains("成立") || state.contains("迁入")){
            operatingState = "在营";
        }
        return operatingState;
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the layout
     * again.
     */
    private static class BusinessSearchViewHolder extends RecyclerView.ViewHolder {
        TextView companyNameView;
        TextView legalPersonView;
        TextView operatingStateView;
        public BusinessSearchViewHolder(View itemView) {
            super(itemView);

            companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            legalPersonView = (TextView) itemView.findViewById(R.id.tv_legal_person);
            operatingStateView = (TextView) itemView.findViewById(R.id.tv_operating_state);
        }
    }
}
