package com.pelvara.app.oa.crm.model;

import java.io.Serializable;

/**
 * The sales target and the contract amounts of a period, as the dashboard gauge shows them.
 */
public class DashBoardData implements Serializable {
    private float targetAmount;
    private float totalAmount;
    private float paidAmount;

    public float getTargetAmount() {
        return targetAmount;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public float getPaidAmount() {
        return paidAmount;
    }
}
