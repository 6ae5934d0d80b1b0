package com.pelvara.app.oa.projects.contract.popup;

/**
 * 新建选项：收款/付款合同、收款/付款记录、收票/开票
 */
public interface CreateOptionListener {

    void onContractReceive();

    void onContractPayment();

    void onRecordReceive();

    void onRecordPayment();

    void onInvoiceReceive();

    void onInvoicePayment();
}
