/*
 * Association type keyed "contract". A row click in list mode opens contract selection; otherwise
 * it shows the contracts already chosen.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.activity.SelectContractsActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedContractsActivity;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.List;

public class ContractAssociateType extends AssociateType {
    public ContractAssociateType() {
        super("contract");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_contract_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_contract_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联合同";
    }

    /**
     * Joins the titles with SPIT and drops the final character, so titles A and B give the prefix
     * followed by A、B.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder sb = new StringBuilder("关联合同 - ");
        List<AssociateData> data = getData();
        for (AssociateData item : data) {
            sb.append(item.title).append(SPIT);
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType associateType, boolean isListView) {
        if (isListView) {
            if (context instanceof ScheduleCreateActivity) {//关联合同
                StatisticFacade.trackCustomEvent("M10536");
            }
            SelectContractsActivity.runActivity(context, this);
        } else {
            ShowSelectedContractsActivity.runActivity(context, this);
        }
    }
}
