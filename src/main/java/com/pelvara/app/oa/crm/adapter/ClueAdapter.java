/*
 * Renders clue rows in one of two layouts: the platform-clue layout when the configured view type
 * is 20, and the standard clue layout otherwise. Host code configures the adapter through
 * setViewType, setShowDistance, setShowRecommendReason and setOnItemClickListener. These values
 * are read during binding, so they apply to rows bound after they change. onBindViewHolder first
 * fills the fields shared by both layouts through BaseClueViewHolder. It then sets the
 * recommendation reason by concrete holder type: always for platform rows, and only when
 * showRecommendReason is true for standard rows. Text passes through safeText and distances
 * through formatDistance.
 */
package com.pelvara.app.oa.crm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.crm.callback.ItemClickListener;
import com.pelvara.app.oa.crm.model.ClueModel;
import com.pelvara.design.SafeClickListener;

import java.text.DecimalFormat;
import java.util.List;

public class ClueAdapter extends RecyclerView.Adapter {
    /**
     * getItemViewType returns this value for every row, so all rows share one layout; the default
     * 10 selects the standard layout.
     */
    private int viewType = 10;
    private boolean showDistance = false;
    private boolean showRecommendReason = true;

    private Context context;
    private List<ClueModel> clues;
    private ItemClickListener itemClickListener;

    public ClueAdapter(Context context, List<ClueModel> clues) {
        this.context = context;
        this.clues = clues;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    public void setShowRecommendReason(boolean showRecommendReason) {
        this.showRecommendReason = showRecommendReason;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseClueViewHolder holder;
        // 20 为平台线索样式
        if (viewType == 20) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_platform_clue, parent, false);
            holder = new PlatformClueViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_clue, parent, false);
            holder = new ClueViewHolder(view);
        }

        return holder;
    }

    /**
     * Every position reports the same type, so RecyclerView hands this field's value to
     * onCreateViewHolder as its viewType parameter.
     */
    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ClueModel clue = clues.get(position);
        // Both concrete holders extend BaseClueViewHolder, so these shared fields are filled for
        // every row before the layout-specific part below.
        if (holder instanceof BaseClueViewHolder) {
            BaseClueViewHolder viewHolder = (BaseClueViewHolder) holder;

            viewHolder.companyNameView.setText(safeText(clue.companyName));

            // Each flag hides its tag when 0 and shows it for any other value. Both states are set
            // because holders are reused across rows.
            viewHolder.newComerView.setVisibility(clue.newComer == 0 ? View.GONE : View.VISIBLE);
            viewHolder.classView.setVisibility(clue.isClass == 0 ? View.GONE : View.VISIBLE);
            viewHolder.mobileView.setVisibility(clue.hasMobile == 0 ? View.GONE : View.VISIBLE);
            viewHolder.websiteView.setVisibility(clue.hasWebsite == 0 ? View.GONE : View.VISIBLE);

            // The %s conversion prints contactNum as-is, whatever its type.
            viewHolder.contactNumView.setText(String.format("%s条联系信息", clue.contactNum));

            // The distance is appended only when showDistance is set, giving the found time, a
            // vertical bar, then the formatted distance.
            if (showDistance) {
                viewHolder.foundTimeView.setText("成立于 " + safeText(clue.foundTime) + " | " + formatDistance(clue.distance));
            } else {
                viewHolder.foundTimeView.setText("成立于 " + safeText(clue.foundTime));
            }

            // A clue not yet called gets a solid orange button with white text; a called one gets
            // a hollow orange button with orange text. Color, background and label are set in both
            // branches, so a recycled row never keeps the previous clue's look.
            if (clue.called == 0) {
                viewHolder.contactButton.setTextColor(context.getResources().getColor(R.color.color_white));
                viewHolder.contactButton.setBackgroundResource(R.drawable.orange_solid_2_radius);
                viewHolder.contactButton.setText("联系企业");
            } else { // 已经联系过,变成橘色
                viewHolder.contactButton.setTextColor(context.getResources().getColor(R.color.crm_color_orange));
                viewHolder.contactButton.setBackgroundResource(R.drawable.orange_hollow_2_radius);
                viewHolder.contactButton.setText("继续联系");
            }

            // Reports the position captured at this bind; with no listener set, the tap does
            // nothing.
            viewHolder.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position);
                    }
                }
            });
        }

        // Platform rows always show the reason. Standard rows show or hide the whole reason
        // layout, which overwrites any earlier state on a recycled holder.
        if (holder instanceof PlatformClueViewHolder) {
            PlatformClueViewHolder viewHolder = (PlatformClueViewHolder) holder;
            viewHolder.recommendReasonView.setText(safeText(clue.recommendReason));
        } else  if (holder instanceof ClueViewHolder){

            final ClueViewHolder viewHolder = (ClueViewHolder) holder;
            if (showRecommendReason) {
                viewHolder.recommendLayout.setVisibility(View.VISIBLE);
                viewHolder.recommendReasonView.setText(safeText(clue.recommendReason));
            } else {
                viewHolder.recommendLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Treats null, empty and the literal text "null" as blank, so placeholder values never reach
     * the screen.
     */
    private String safeText(String originText) {
        if (TextUtils.isEmpty(originText) || TextUtils.equals(originText, "null")) {
            return "";
        } else {
            return originText;
        }
    }

    /**
     * 格式化距离
     * @param distance 距离
     */
    private String formatDistance(double distance) {
        // Below 100 shows "<100m", which includes negative values. From 100 to under 1000 shows
        // whole metres with the fraction cut off, e.g. 523.7 gives "523m". From 1000 up shows
        // kilometres with two decimals, e.g. 2500 gives "2.50km".
        String text;
        if (distance < 100) {
            text = "<100m";
        } else if (distance >= 100 && distance < 1000) {
            text = (int) distance + "m";
        } else {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            text = decimalFormat.format(distance / 1000) + "km";
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return clues == null ? 0 : clues.size();
    }

    /**
     * Holds the views present in both layouts. tv_recommend_reason is resolved here so each
     * subclass can use it.
     */
    private static class BaseClueViewHolder extends RecyclerView.ViewHolder{
        public TextView recommendReasonView;
        public TextView companyNameView;
        public TextView newComerView;
        public TextView classView;
        public TextView mobileView;
        public TextView websiteView;
        public TextView contactButton;
        public TextView contactNumView;
        public TextView foundTimeView;

        public BaseClueViewHolder(View itemView) {
            super(itemView);
            recommendReasonView = (TextView) itemView.findViewById(R.id.tv_recommend_reason);
            companyNameView = (TextView) itemView.findViewById(R.id.tv_company_name);
            newComerView = (TextView) itemView.findViewById(R.id.tv_new_comer);
            classView = (TextView) itemView.findViewById(R.id.tv_class_a);
            mobileView = (TextView) itemView.findViewById(R.id.tv_has_mobile);
            websiteView = (TextView) itemView.findViewById(R.id.tv_has_website);
            contactButton = (TextView) itemView.findViewById(R.id.btn_contact_company);
            contactNumView = (TextView) itemView.findViewById(R.id.tv_contact_num);
            foundTimeView = (TextView) itemView.findViewById(R.id.tv_found_time);
        }
    }

    /**
     * Adds no views; exists so onBindViewHolder can tell platform rows apart by their type.
     */
    private static class PlatformClueViewHolder extends BaseClueViewHolder {
        public PlatformClueViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adds the container around the recommendation reason, which standard rows hide or show as a
     * whole.
     */
    private static class ClueViewHolder extends BaseClueViewHolder {
        public View recommendLayout;
        public ClueViewHolder(View itemView) {
            super(itemView);
            recommendLayout = itemView.findViewById(R.id.layout_recommended_reason);
        }
    }
}
