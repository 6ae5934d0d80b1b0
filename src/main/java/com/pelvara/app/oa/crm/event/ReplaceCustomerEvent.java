/*
 * Carries a BusinessModel; the empty constructor leaves model null until assigned.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.BusinessModel;

public class ReplaceCustomerEvent {

    /**
     * 关联的客户发生了改变
     */

    public BusinessModel model;

    public ReplaceCustomerEvent() {

    }

}
