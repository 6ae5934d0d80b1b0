/*
 * Pairs a customer id with that customer's new score as a float.
 */
package com.pelvara.app.oa.crm.event;

public class OnCustomerScoreChanged {

    public long customerId;
    public float customerScore;

    public OnCustomerScoreChanged(long customerId, float score) {
        this.customerId = customerId;
        this.customerScore = score;
    }

}
