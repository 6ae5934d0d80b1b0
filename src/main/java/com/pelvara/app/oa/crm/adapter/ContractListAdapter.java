/*
 * Renders contract rows with the contract name, customer, owner, collected-versus-due amounts, a
 * colored collection percentage and status icons. onBindViewHolder computes the paid ratio from
 * paidAmount and totalAmount and picks a red, yellow or green color from it. It formats amounts in
 * plain, 万 or 亿 units with one shared DecimalFormat, and sets icons from dealStatus and lockEdit.
 * Click and long-click are forwarded to optional listeners, with the position read when the event
 * fires.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.callback.ItemLongClickListener;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.lib.sdk.utils.AndroidUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ContractListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ContractModel> contracts;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    /**
     * Pattern "##0.00" keeps two fraction digits, so 5 formats as "5.00" and 0.5 as "0.50". This
     * one instance is reused for every number in every row.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    public ContractListAdapter(Context context, List<ContractModel> contracts){
        this.context = context;
        this.contracts = contracts;
        this.decimalFormat.setMinimumFractionDigits(2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contractView = LayoutInflater.from(context).inflate(R.layout.crm_contract_list_item,parent,false);
        return new ContractViewHolder(contractView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ContractModel contract = contracts.get(position);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

        // The first row gets a 5dp top margin and every other row 0. Both cases are set because
        // layout params stay with a recycled view.
        if(position == 0){
            marginLayoutParams.topMargin = AndroidUtils.dipToPx(5.0F);
        }else {
            marginLayoutParams.topMargin = 0;
        }

        ((ContractViewHolder)holder).nameView.setText(contract.name);
        // Names longer than 15 characters are cut to their first 15 characters plus "...".
        if(contract.customerName.length() > 15) {
            ((ContractViewHolder)holder).customerNameView.setText(contract.customerName.substring(0,15)+"...");
        }else {
            ((ContractViewHolder)holder).customerNameView.setText(contract.customerName);
        }
        // With no owner info, the owner text is cleared so a reused row does not keep a previous
        // owner.
        if(contract.customerOwnerIdInfo != null) {
            ((ContractViewHolder)holder).ownerNameView.setText(contract.customerOwnerIdInfo.fullname);
        }else {
            ((ContractViewHolder)holder).ownerNameView.setText("");
        }

        // Stays 0 when totalAmount is 0 or negative, which avoids dividing by zero.
        double paidProportionDouble = 0.00;

        // Paid 500 of 2000 gives 25.0. The color below is red under 33.33, yellow under 66.66 and
        // green otherwise, so 25.0 shows red.
        if(contract.totalAmount > 0){
           paidProportionDouble = contract.paidAmount / contract.totalAmount * 100;
        }
        //颜色标记
        if(paidProportionDouble < 33.33){
            ((ContractViewHolder)holder).paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_red));
        }else if(paidProportionDouble < 66.66){
            ((ContractViewHolder)holder).paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_yellow));
        }else {
            ((ContractViewHolder)holder).paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_green));
        }

        String paidProportion = "";
        // A ratio over 100, or a zero total, shows "超100%" in green, overriding the color picked
        // above.
        if(paidProportionDouble > 100.00 || contract.totalAmount == 0){
            paidProportion = "超100%";
            ((ContractViewHolder)holder).paidProportionView.setTextColor(context.getResources().getColor(R.color.crm_color_green));
        }else {
            //小数点保留两位
            double paidProportionDou = (int)(paidProportionDouble * 100)* 0.01;
            // The ratio is cut, not rounded, to two decimals before formatting: 33.339 becomes
            // 3333, then 33.33, shown as "33.33%".
            paidProportion = decimalFormat.format(paidProportionDou) + "%";
        }

        //实收金额
        String paidAmount = "";
        // Below 10000 the amount is shown as-is with two decimals. From 10000 to under 100000000
        // it is divided by 10000 and tagged 万, e.g. 150000 gives "15.00万". Larger amounts are
        // divided by 100000000 and tagged 亿.
        if(contract.paidAmount < 10000){
            //  小数点保留两位
            paidAmount = decimalFormat.format(contract.paidAmount);
        }else if(contract.paidAmount >= 10000 && contract.paidAmount <100000000){

            paidAmount = decimalFormat.format(contract.paidAmount/10000)+ "万";
        }else {
            paidAmount =decimalFormat.format(contract.paidAmount/100000000)+ "亿";
        }



        //总金额
        String amountAmount = "";

        // Uses the same unit scaling as the paid amount, so 2000 gives "2000.00" and 250000000
        // gives "2.50亿".
        if(contract.totalAmount < 10000){
            amountAmount =decimalFormat.format(contract.totalAmount);

        }else if(contract.totalAmount >= 10000 && contract.totalAmount <100000000){

            amountAmount = decimalFormat.format(contract.totalAmount/10000)+ "万";
        }else {
            amountAmount =decimalFormat.format(contract.totalAmount/100000000)+ "亿";
        }


        // Joins both amounts into one line, e.g. "实收 15.00万/应收 2.50亿".
        String paidTotal = String.format("实收 %s/应收 %s",paidAmount,amountAmount);
        ((ContractViewHolder)holder).paidTotalView.setText(paidTotal);
        ((ContractViewHolder)holder).paidProportionView.setText(paidProportion);

        // dealStatus 1 shows the deal icon, 2 shows the refund icon, and any other value hides the
        // icon.
        if(contract.dealStatus == 1){
            ((ContractViewHolder)holder).dealIconView.setVisibility(View.VISIBLE);
            ((ContractViewHolder)holder).dealIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_deal_contract));
        }else if(contract.dealStatus == 2){
            ((ContractViewHolder)holder).dealIconView.setVisibility(View.VISIBLE);
           ((ContractViewHolder)holder).dealIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_contract_refund));
        }else {
            ((ContractViewHolder)holder).dealIconView.setVisibility(View.GONE);
        }

        // A locked contract shows the no-modify tag and limits the name to 12 ems. Otherwise the
        // tag is hidden and the limit is 15.
        if(contract.lockEdit == 1){
            ((ContractViewHolder)holder).noModifyView.setVisibility(View.VISIBLE);
            ((ContractViewHolder)holder).nameView.setMaxEms(12);
        }else {
            ((ContractViewHolder)holder).noModifyView.setVisibility(View.GONE);
            ((ContractViewHolder)holder).nameView.setMaxEms(15);
        }

        //列表点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // getAdapterPosition is read at click time, so the reported position reflects later
            // inserts or removals. It can be RecyclerView.NO_POSITION when the row is no longer
            // bound to the data set.
            @Override
            public void onClick(View v) {
                if(itemClickListener != null){
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        //长按列表
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns the listener's answer on whether the long press was consumed. With no
                // listener it returns false, leaving the press unconsumed.
                if(itemLongClickListener != null){
                    return itemLongClickListener.onItemLongClick(view, holder.getAdapterPosition());
                }
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return contracts == null ? 0 : contracts.size();
    }

    /**
     * Resolves the row's seven views once per inflated layout, so binding reuses them.
     */
    private static  class ContractViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public TextView customerNameView;
        public TextView ownerNameView;
        public TextView paidProportionView;
        public TextView paidTotalView;
        public ImageView dealIconView;
        public TextView noModifyView;

        public ContractViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_contract_name);
            customerNameView = (TextView) itemView.findViewById(R.id.tv_customer_name);
            ownerNameView = (TextView) itemView.findViewById(R.id.tv_contract_owner_name);
            paidProportionView = (TextView) itemView.findViewById(R.id.tv_paidProportion);
            paidTotalView = (TextView) itemView.findViewById(R.id.tv_paid_total_amount);
            dealIconView = (ImageView) itemView.findViewById(R.id.iv_deal_contract);
            noModifyView = (TextView) itemView.findViewById(R.id.tv_no_modify);


        }

    }

    public void setOnItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener){
        this.itemLongClickListener = listener;
    }

}
