/*
 * Holds one insight entry's title, content, operation text and an int type.
 */
package com.pelvara.app.oa.crm.model;

public class CustomerInsightReasonModel {
    public String title;
    public String content;
    public String operation;
    public int type; //0建议；1提醒
}
