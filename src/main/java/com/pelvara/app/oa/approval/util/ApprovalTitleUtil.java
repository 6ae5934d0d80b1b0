/*
 * Maps an approval type key to its display title; unknown or null keys get the generic title.
 */
package com.pelvara.app.oa.approval.util;

/**
 * 审批Title
 */

public class ApprovalTitleUtil {

    public static String getTypeTitle(String type) {
        if ("reimburse".equals(type)) {
            return "报销单";
        } else if ("vacate".equals(type)) {
            return "请假单";
        }
        return "审批单";
    }

}
