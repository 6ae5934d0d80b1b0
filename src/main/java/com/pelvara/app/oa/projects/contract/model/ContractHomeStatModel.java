/*
 * Serializable holder for three counts on the contract home screen: contracts, invoices and
 * payment records.
 */
package com.pelvara.app.oa.projects.contract.model;

import java.io.Serializable;

public class ContractHomeStatModel implements Serializable{
    public int contractCount;   //合同数量
    public int invoiceCount;    //发票数量
    public int payRecordCount;  //回款记录数量
}
