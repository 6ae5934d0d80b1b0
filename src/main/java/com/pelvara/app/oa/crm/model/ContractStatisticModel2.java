package com.pelvara.app.oa.crm.model;

public class ContractStatisticModel2 {
    /**
     * One day's row: paidAmount is what was actually received and receivable is what was due.
     */
    public int index;// 当前月份
    public long date;//某一天
    public double paidAmount;//实收金额
    public double receivable;// 应收金额
}
