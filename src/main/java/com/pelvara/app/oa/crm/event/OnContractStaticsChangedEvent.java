/*
 * Carries a statistic type code plus the event's own copy of the contract statistics.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.ContractStatisticModel;

import java.util.ArrayList;
import java.util.List;

/**
 * CRM合同界面，统计变化事件
 */

public class OnContractStaticsChangedEvent {
    public int type;
    public List<ContractStatisticModel> list = new ArrayList<>();

    /**
     * statistics must not be null, since addAll is called on it without a guard.
     */
    public OnContractStaticsChangedEvent(int type, List<ContractStatisticModel> statistics) {
        this.type = type;
        list.addAll(statistics);
    }
}
