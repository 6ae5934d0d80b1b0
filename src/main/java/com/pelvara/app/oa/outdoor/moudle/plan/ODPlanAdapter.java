/*
 * Binds each ODPlanModel to a row: its title, its time range described relative to currentTime, a
 * status label and, in select mode, a check icon. The selection is a single id compared with each
 * row's id parsed by StringUtils.toLong. Every setter calls notifyDataSetChanged, so all rows
 * rebind with the new mode, selection or day. The host reads the chosen plan back through
 * findSelectedModel.
 */
package com.pelvara.app.oa.outdoor.moudle.plan;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.location.PlanTimeUtil;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.design.SafeClickListener;
import com.pelvara.lib.sdk.utils.StringUtils;

/**
 * Visit plans of one day. In select mode a tap marks the row as the single selected plan; else a
 * tap opens the plan.
 */
public class ODPlanAdapter extends BaseRecyclerAdapter<ODPlanModel, ODPlanAdapter.ViewHolder> {

    private final Activity activity;
    private boolean selectMode;
    /**
     * The one checked plan's id; it starts as 0 and returns to 0 when the checked row is tapped
     * again.
     */
    private long selectedPlanId;
    /** The day shown, the time range of each plan is described against it. */
    private long currentTime = System.currentTimeMillis();

    public ODPlanAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setSelectedPlanId(long selectedPlanId) {
        this.selectedPlanId = selectedPlanId;
        notifyDataSetChanged();
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        notifyDataSetChanged();
    }

    /**
     * The selected plan among the rows, or null.
     */
    public ODPlanModel findSelectedModel() {
        // A linear scan by parsed id; if two rows share an id, the first one wins.
        if (items != null) {
            for (ODPlanModel model : items) {
                if (model != null && StringUtils.toLong(model.getId()) == selectedPlanId) {
                    return model;
                }
            }
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.od_plan_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ODPlanModel model = getItem(position);
        holder.titleView.setText(model.getTitle());
        holder.timeView.setText(PlanTimeUtil.describeTimeRange(currentTime, model.getStartAt(), model.getEndAt()));
        holder.statusView.setVisibility(View.VISIBLE);
        // The checks run in order, so a plan that is both finished and overdue shows as finished.
        if (model.isFinished()) {
            holder.statusView.setText("已完成");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_999999));
        } else if (model.isOverdue()) {
            holder.statusView.setText("已延期");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_FF6432));
        } else {
            holder.statusView.setText("待拜访");
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_999999));
        }
        if (selectMode) {
            holder.checkView.setVisibility(View.VISIBLE);
            // Only rows whose id equals selectedPlanId get the checked icon, which keeps the
            // selection to a single row.
            boolean checked = StringUtils.toLong(model.getId()) == selectedPlanId;
            holder.checkView.setImageResource(checked ? R.drawable.od_ic_offset_checked : R.drawable.od_ic_offset_unchecked);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so it captures the model now at this position; a
        // recycled row never acts on its earlier plan.
        holder.itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (selectMode) {
                    long id = StringUtils.toLong(model.getId());
                    // Toggles the selection: tapping the checked row clears it to 0, while tapping
                    // another row replaces it. The setter rebinds every row, so the old check
                    // disappears.
                    setSelectedPlanId(selectedPlanId == id ? 0 : id);
                } else {
                    ODPlanDetailActivity.runActivity(activity, model.getId());
                }
            }
        });
    }

    /**
     * Holds the row's views, looked up once per inflated row instead of on every bind; the check
     * icon is the view with id mTypeImage.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView statusView;
        ImageView checkView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.mTitleTV);
            timeView = (TextView) itemView.findViewById(R.id.mTimeTV);
            statusView = (TextView) itemView.findViewById(R.id.mStatusTV);
            checkView = (ImageView) itemView.findViewById(R.id.mTypeImage);
        }
    }
}
