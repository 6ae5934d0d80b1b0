/*
 * Renders CustomerModel rows in one of two layouts, with or without a five-star rating, and the
 * showStar flag picks the layout for the whole list rather than per item. Each row shows the
 * customer's name and a timestamp whose label and source field depend on timeType. Each row also
 * has an action button that hands the customer to OnCustomerClickListener. Tapping the row itself
 * reports the holder's current adapter position to ItemClickListener. setShowStar and setTimeType
 * only change fields, so rows show the new values the next time they are bound.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 公海客户Adapter
 */

public class CustomerResourceListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomerModel> customers;
    /**
     * Values 2, 3 and 5 show updatedAt labelled as an update time, and 1 shows createdAt labelled
     * as an entry time. Any other value sets no time text during binding.
     */
    private int timeType;
    private ItemClickListener itemClickListener;
    private OnCustomerClickListener customerClickListener;

    /**
     * Both star drawables are loaded once in the constructor and shared by every star ImageView in
     * every row.
     */
    private Drawable starHollow;
    private Drawable starSolid;
    /**
     * Defaults to false, so rows use the without-star layout until setShowStar(true) is called.
     */
    private boolean showStar;
    public CustomerResourceListAdapter(Context context, List<CustomerModel> list, int timeType) {
        this.context = context;
        this.customers = list;
        this.timeType = timeType;
        starHollow = this.context.getResources().getDrawable(R.drawable.icon_star_hollow);
        starSolid = this.context.getResources().getDrawable(R.drawable.icon_star_solid);
    }

    public void setShowStar(boolean star) {
        this.showStar = star;
    }

    @Override
    public int getItemViewType(int position) {
         // The result ignores position, so every row gets the same view type and the layout can
         // only change for the whole list at once.
         if (showStar){
             return 0;
         }
         return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_opensea_customer_with_star, parent, false);
            holder = new WithStarViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_opensea_customer_without_star, parent, false);
            holder = new WithoutStarViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position argument is read instead of the holder's adapter position, which can be
        // NO_POSITION (-1) during layout changes.
        final int pos = position;
        final CustomerModel customer = customers.get(pos);

        if (holder instanceof WithStarViewHolder) {
            ((WithStarViewHolder)holder).nameView.setText(customer.getName());
            if(timeType == 2 || timeType == 3 || timeType == 5){
                ((WithStarViewHolder)holder).timeView.setText("更新时间：" + DateUtils.formatRecentDate(String.valueOf(customer.updatedAt)));
            } else if(timeType == 1){
                ((WithStarViewHolder)holder).timeView.setText("录入时间：" + DateUtils.formatRecentDate(String.valueOf(customer.createdAt)));
            }

            // Adding 0.5 before the int cast rounds half up. For example, 3.5 becomes 4.0, giving
            // 4 solid stars, and 3.49 becomes 3.99, giving 3. Anything of 5 or more fills all five
            // stars.
            int realStar = (int) (customer.getOpenSeaStar() + 0.5);

            // Every one of the five stars is set on each bind, so a recycled row cannot keep solid
            // stars from a previous customer.
            for (int i = 0; i < 5; i++) {
                ImageView starImg = ((WithStarViewHolder) holder).starViews.get(i);
                if (i < realStar) {
                    starImg.setImageDrawable(starSolid);
                } else {
                    starImg.setImageDrawable(starHollow);
                }
            }
            ((WithStarViewHolder)holder).actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                   // This call has no null check, so setOnCustomerClickListener must be called
                   // before the action button can be tapped.
                   customerClickListener.onCustomerClick(customer);
                }
            });
        } else if (holder instanceof WithoutStarViewHolder){
            ((WithoutStarViewHolder) holder).nameView.setText(customer.getName());
            if(timeType == 2 || timeType == 3 || timeType == 5){
                ((WithoutStarViewHolder)holder).timeView.setText("更新时间：" + DateUtils.formatRecentDate(String.valueOf(customer.updatedAt)));
            } else if(timeType == 1){
                ((WithoutStarViewHolder)holder).timeView.setText("录入时间：" + DateUtils.formatRecentDate(String.valueOf(customer.createdAt)));
            }
            ((WithoutStarViewHolder) holder).actionButton.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View view) {
                    customerClickListener.onCustomerClick(customer);
                }
            });
        }

        // Unlike the action button, which captures the customer, the row click reads the holder's
        // position when tapped, so it reflects moves made after binding.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so customers.get is never reached.
        return customers == null ? 0 : customers.size();
    }

    private class WithStarViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView timeView;
        public TextView actionButton;

        /**
         * Index 0 to 4 hold iv_star1 to iv_star5 in the order they are added, which is the order
         * the rating loop fills them from left to right.
         */
        public List<ImageView> starViews = new ArrayList<>();
        public WithStarViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.customer_name);
            timeView = (TextView) itemView.findViewById(R.id.customer_update_time);
            actionButton = (TextView) itemView.findViewById(R.id.get_customer_btn);
            starViews.add((ImageView) itemView.findViewById(R.id.iv_star1));
            starViews.add((ImageView) itemView.findViewById(R.id.iv_star2));
            starViews.add((ImageView) itemView.findViewById(R.id.iv_star3));
            starViews.add((ImageView) itemView.findViewById(R.id.iv_star4));
            starViews.add((ImageView) itemView.findViewById(R.id.iv_star5));
        }
    }

    private class WithoutStarViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView actionButton;
        public WithoutStarViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.customer_name);
            timeView = (TextView) itemView.findViewById(R.id.customer_update_time);
            actionButton = (TextView) itemView.findViewById(R.id.get_customer_btn);
        }
    }

    public void setTimeType(int timeType){
        this.timeType = timeType;
    }

    public void setOnItemClickListener(ItemClickListener listener) {

        this.itemClickListener = listener;
    }

    public void setOnCustomerClickListener(OnCustomerClickListener listener) {

        this.customerClickListener = listener;
    }

    public interface OnCustomerClickListener {
        void onCustomerClick(CustomerModel customer);
    }
}
