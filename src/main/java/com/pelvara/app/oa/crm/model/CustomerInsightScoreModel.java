/*
 * Pairs a float score with a date that is kept as a string and not parsed.
 */
package com.pelvara.app.oa.crm.model;

public class CustomerInsightScoreModel {

    public float score;
    public String date;
}
