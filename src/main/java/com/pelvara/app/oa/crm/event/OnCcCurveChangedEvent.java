/*
 * Packages the customer and contact statistic curves for a chosen time into one event, copying
 * each given list into its own ArrayList.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CrmStatisticsModel;

import java.util.ArrayList;
import java.util.List;

public class OnCcCurveChangedEvent {

    public long selectTime;

    public ArrayList<CrmStatisticsModel> customerCurves = new ArrayList<>();

    public ArrayList<CrmStatisticsModel> contactCurves = new ArrayList<>();

    public OnCcCurveChangedEvent(long selectTime, List<CrmStatisticsModel> customerModels, List<CrmStatisticsModel> contactModels) {
        this.selectTime = selectTime;
        // A null or empty list leaves its curve empty rather than null, so readers can iterate
        // both fields without checks.
        if (customerModels != null && !customerModels.isEmpty()) {
            customerCurves.addAll(customerModels);
        }
        if (contactModels != null && !contactModels.isEmpty()) {
            contactCurves.addAll(contactModels);
        }

    }


}
