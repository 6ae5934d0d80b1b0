/*
 * Carries customer status statistics in the event's own ArrayList, copied from the list given.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerStatusModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Description： 客户状态统计
 */

public class OnCustomerStatusStatisticsEvent {

    public ArrayList<CustomerStatusModel> models = new ArrayList<>();

    public OnCustomerStatusStatisticsEvent(List<CustomerStatusModel> models) {
        // A null list yields an empty models list instead of null.
        if (models != null) {
            this.models.addAll(models);
        }
    }

}
