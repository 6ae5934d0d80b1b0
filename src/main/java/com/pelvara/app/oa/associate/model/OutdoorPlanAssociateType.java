/*
 * Association type keyed "outdoorPlan". In list mode it opens the plan list; otherwise it opens
 * the detail of the first associated plan.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;

import java.util.List;

public class OutdoorPlanAssociateType extends AssociateType {
    public OutdoorPlanAssociateType() {
        super("outdoorPlan");
    }

    @Override
    public String getSelectTitle() {
        return "关联拜访计划";
    }

    /**
     * Joins the titles with SPIT and removes the last character.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder sb = new StringBuilder("关联拜访计划 - ");
        List<AssociateData> data = getData();
        for (AssociateData item : data) {
            sb.append(item.title).append(SPIT);
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_odplan_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_odplan_display;
    }

    @Override
    public void onClick(Context context, AssociateType associateType, boolean isListView) {
        if (isListView) {
            ODPlanListActivity.runActivity(context, this, true);
        } else {
            // Converts the stored items to plan models, and the click does nothing if that yields
            // null or nothing. With several items, only the first plan's id is opened.
            List<ODPlanModel> plans = ODPlanModel.convertAssociate2(associateType.data);
            if (plans == null || plans.isEmpty()) return;
            ODPlanDetailActivity.runActivity(context, plans.get(0).getId(), false);
        }
    }
}
