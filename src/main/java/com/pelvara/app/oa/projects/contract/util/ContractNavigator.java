/*
 * Opens the contract, record and invoice detail screens by id. openContractDetail also passes type
 * and converts status through ContractFormatter.getContractTypeCode, so status 3 becomes 2 and
 * status 5 becomes 1.
 */
package com.pelvara.app.oa.projects.contract.util;

import android.content.Context;

import com.pelvara.app.oa.projects.contract.ContractDetailActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.app.oa.projects.contract.RecordDetailActivity;

public class ContractNavigator {

    public static void openContractDetail(Context context, String id, int type, int status) {
        ContractDetailActivity.startAction(context, id, type, ContractFormatter.getContractTypeCode(status));
    }

    public static void openRecordDetail(Context context, String id) {
        RecordDetailActivity.startAction(context, id);
    }

    public static void openInvoiceDetail(Context context, String id) {
        InvoiceDetailActivity.startAction(context, id);
    }
}
