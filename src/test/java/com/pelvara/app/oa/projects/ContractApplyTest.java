/*
 * Seeds one invoice approval and one invoice, both with id 71, then opens the invoice-approval
 * entry of the contract tab. It checks the list query, the row text and the tap into the invoice
 * detail.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.contract.ContractApplyListActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * Contract approvals: the invoice approvals of the contract home ask the server for invoice
 * approvals, show who asked for what amount, and a tapped one opens the invoice.
 */
public class ContractApplyTest extends AppTest {

    @Test
    public void invoiceApprovalsAreListedAndOpenTheInvoice() {
        server.add("project/contract/grant/list", "{\"id\":\"71\",\"type\":2,\"modelType\":3,\"status\":1,\"amount\":\"8000\","
                + "\"title\":\"官网改版合同\",\"ownerId\":1002,\"ownerIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},"
                + "\"createdAt\":1700000000000}");
        server.add("project/contract/invoice", "{\"id\":\"71\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\","
                + "\"invoiceType\":\"增值税专用发票\",\"amount\":\"8000\",\"type\":2,\"status\":1,\"remark\":\"首期发票\","
                + "\"createdAt\":1700000000000}");
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#invoice_apply_layout");

        assertTrue(host.current() instanceof ContractApplyListActivity);
        // The list may be requested more than once. The loop ORs over every recorded request, so
        // the check passes if any of them filtered on modelType 3.
        boolean askedForInvoices = false;
        for (StandInServer.Request request : server.received("project/contract/grant/list")) {
            askedForInvoices |= "3".equals(request.query.get("modelType"));
        }
        assertTrue(askedForInvoices);
        assertTrue(host.shows("提交了开票审批"));
        // The row shows the amount after the 开票金额: label, and the tap below finds the row by that
        // same text.
        assertTrue(host.shows("开票金额:8000"));
        assertTrue(host.shows("李雷"));

        host.tap("开票金额:8000");
        assertTrue(host.current() instanceof InvoiceDetailActivity);
        assertTrue(host.shows("首期发票"));
    }
}
