/*
 * Integer codes one to nine naming CRM record kinds (customer, contact, opportunity, contract,
 * their comments, approval and refund), for events that carry a numeric type.
 */
package com.pelvara.app.oa.crm.event;

/**
 * crm中事件类型
 */

public class EventType {
    public static final int CUSTOMER = 1;
    public static final int CONTACT = 2;
    public static final int OPPORTUNITY = 3;
    public static final int CONTRACT = 4;
    public static final int CUSTOMER_COMMENT = 5;
    public static final int OPPORTUNITY_COMMENT = 6;
    public static final int CONTRACT_COMMENT = 7;
    public static final int CRM_APPROVAL = 8;
    public static final int CONTRACT_REFUND = 9;
}
