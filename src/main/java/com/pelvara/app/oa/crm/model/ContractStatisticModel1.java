package com.pelvara.app.oa.crm.model;

public class ContractStatisticModel1 {
    /**
     * Each entry is the totals for one day, date, within the month given by index.
     */
    public int index;// 当前月份
    public long date;//某一天
    public double paidAmount;//实收金额
    public double totalAmount;//签约金额
}
