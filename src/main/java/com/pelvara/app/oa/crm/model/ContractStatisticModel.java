/*
 * Holds one quarter's index with the amount collected and the amount signed in it.
 */
package com.pelvara.app.oa.crm.model;

public class ContractStatisticModel {
    public int index;// 当前季度
    public double count1;//本季度回款
    public double count2;//本季度签约额
}
