/*
 * Public-field record of a customer's id, name, follow-up time, day count and deal status.
 */
package com.pelvara.app.oa.crm.model;

public class UnfollowedCustomerModel {
    public long id;
    public String name;
    public long followupAt;
    public int days;
    public int dealStatus;
}
