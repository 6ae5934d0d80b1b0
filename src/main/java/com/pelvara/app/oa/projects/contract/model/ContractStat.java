/*
 * Serializable totals for a contract's invoices or payments: amount due and amount received as
 * text, plus a record count.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

public class ContractStat implements Serializable{
    public String receivables; // 应收
    public String received;    // 已收
    public int count;       // 发票，付款记录的总数
}
