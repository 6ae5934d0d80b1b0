/*
 * Groups the nested history entries of a parallel or race approval step. processItemType tells
 * which mode applies, and each entry may itself nest further.
 */
package com.pelvara.app.oa.approval.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 并行审批和抢占审批的新增History；
 */
public class MultiHistory implements Serializable {

    /**
     * Values of processItemType; RejectItem also compares its processType against them.
     */
    public static final int PARALLEL_APPROVAL_HISTORY = 1; // 并行的审批历史信息；
    public static final int RACE_APPROVAL_HISTORY = 2; // 抢占审批的审批历史信息；

    @Expose
    private int processItemType;
    @Expose
    private List<History> multiHistory;

    public List<History> getMultiHistory() {
        return multiHistory;
    }

    public MultiHistory setMultiHistory(List<History> multiHistory) {
        this.multiHistory = multiHistory;
        return this;
    }

    public int getProcessItemType() {
        return processItemType;
    }

    public MultiHistory setProcessItemType(int processItemType) {
        this.processItemType = processItemType;
        return this;
    }
}
