/*
 * Association type keyed "customer". It carries an optional PoiData and a needContact flag on the
 * instance that it passes to the customer screens.
 */
package com.pelvara.app.oa.associate.model;

import android.content.Context;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.calendar.activity.ScheduleCreateActivity;
import com.pelvara.app.oa.crm.activity.SelectCustomerActivity;
import com.pelvara.app.oa.crm.activity.ShowSelectedCustomersActivity;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.statistic.StatisticFacade;

import java.util.List;

public class CustomerAssociateType extends AssociateType {
    public PoiData poiData;//可以由外部传入
    public boolean needContact = false;

    public CustomerAssociateType() {
        super("customer");
    }

    @Override
    public int getSelectResId() {
        return R.drawable.icon_associate_customer_select;
    }

    @Override
    public int getDetailResId() {
        return R.drawable.icon_associate_customer_display;
    }

    @Override
    public String getSelectTitle() {
        return "关联客户";
    }

    /**
     * Builds the prefix followed by the titles joined by SPIT, then cuts the last character. One
     * title A gives the prefix followed by A. An empty list loses the prefix's trailing space.
     */
    @Override
    public String getDetailTitle() {
        StringBuilder sb = new StringBuilder("关联客户 - ");
        List<AssociateData> data = getData();
        for (AssociateData item : data) {
            sb.append(item.title).append(SPIT);
        }
        return sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onClick(Context context, AssociateType associateType, boolean isListView) {
        if (isListView) {
            if (context instanceof ScheduleCreateActivity) {//关联客户
                StatisticFacade.trackCustomEvent("M10098");
                StatisticFacade.trackCustomEvent("M10300");
            }
            SelectCustomerActivity.runActivity(context, this);
        } else {
            ShowSelectedCustomersActivity.runActivity(context, this);
        }
    }

    /**
     * Set before the click, so the screen opened with this instance receives it.
     */
    public void setPoiData(PoiData poiData) {
        this.poiData = poiData;
    }

    public void setNeedContact(boolean needContact) {
        this.needContact = needContact;
    }

    public boolean isNeedContact() {
        return needContact;
    }
}
