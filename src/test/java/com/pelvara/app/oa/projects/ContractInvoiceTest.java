/*
 * Drives the invoice screens under the project contract tab against the test server.
 * openNewInvoice seeds one contract and one invoice type, then fills the form up to the amount.
 * The tests then create an invoice, save a draft, list and delete one, and check that a detail
 * reload answered with null keeps the shown invoice. Requests are checked by the last body posted
 * to each path and by how many requests each path received.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.contract.ContractRecordListActivity;
import com.pelvara.app.oa.projects.contract.InvoiceCreateActivity;
import com.pelvara.app.oa.projects.contract.InvoiceDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Invoices of project contracts: a new invoice for a chosen contract reaches the server with its
 * amount and type, and leaving the form can keep it as a draft; the contract home lists the
 * invoices the server holds, a tapped one opens its detail and a draft can be deleted there.
 */
public class ContractInvoiceTest extends AppTest {

    /**
     * Shared setup; it must run before any other form taps. The seeded contract is picked by name
     * so its id 21 fills contractId, and the amount field is found by its hint text.
     */
    private void openNewInvoice() {
        server.add("project/contract/list", "{\"id\":\"21\",\"name\":\"官网改版合同\",\"type\":2,\"status\":3,"
                + "\"amount\":\"20000\",\"invoice\":{\"receivables\":\"20000\",\"received\":\"0\"}}");
        // The invoice-type dictionary is a plain JSON array, and the picked title maps to id 62,
        // which is sent as invoiceTypeId.
        server.set("project/contract/supplier/getSecDict", "[{\"id\":\"62\",\"title\":\"增值税专用发票\"}]");
        host.signIn();
        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#fab");
        host.tap("#invoice_receive");
        assertTrue(host.current() instanceof InvoiceCreateActivity);
        host.tap("#contract_name");
        host.tap("官网改版合同");
        host.type("请输入本次收款金额", "8000");
    }

    @Test
    public void newInvoiceReachesTheServer() throws Exception {
        openNewInvoice();
        host.tap("#invoice_type");
        host.tap("增值税专用发票");
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/contract/invoice/create"));
        assertEquals("21", body.getString("contractId"));
        assertEquals("8000", body.getString("amount"));
        assertEquals("62", body.getString("invoiceTypeId"));
        // type is expected to be 2, the same type the seeded contract has.
        assertEquals(2, body.getInt("type"));
        assertFalse(host.current() instanceof InvoiceCreateActivity);
    }

    @Test
    public void leavingTheFormKeepsADraft() throws Exception {
        openNewInvoice();

        // Back on a filled form offers to keep a draft, and the draft is posted with the same
        // contract id and amount.
        host.back();
        host.tap("保存草稿");

        JSONObject body = new JSONObject(server.lastBody("project/contract/invoice/saveDraft"));
        assertEquals("21", body.getString("contractId"));
        assertEquals("8000", body.getString("amount"));
        assertFalse(host.current() instanceof InvoiceCreateActivity);
    }

    @Test
    public void invoicesAreListedAndADraftIsDeleted() {
        // One invoice JSON seeds both the list path and the detail path. It has status 0, and its
        // permission is Integer.MAX_VALUE, so every permission bit is set.
        String invoice = "{\"id\":\"71\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\",\"invoiceType\":\"增值税专用发票\","
                + "\"amount\":\"8000\",\"type\":2,\"status\":0,\"remark\":\"首期发票\",\"invoiceDate\":1700000000000,"
                + "\"createdAt\":1700000000000,\"permission\":2147483647}";
        server.add("project/contract/invoice/list", invoice);
        server.add("project/contract/invoice", invoice);
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("#tab_contract");
        host.tap("#contract_receive_invoice_layout");
        assertTrue(host.current() instanceof ContractRecordListActivity);
        assertTrue(host.shows("增值税专用发票"));

        host.tap("增值税专用发票");
        assertTrue(host.current() instanceof InvoiceDetailActivity);
        assertTrue(host.shows("首期发票"));

        // The bottom-left action opens a menu that holds 删除.
        host.tap("#bottom_left");
        host.tap("删除");

        // Deleting posts once to the delete path with the invoice id. Afterwards the server's
        // invoice record no longer holds the remark.
        assertEquals(1, server.received("project/contract/invoice/delete/71").size());
        assertFalse(server.get("project/contract/invoice").contains("首期发票"));
    }

    @Test
    public void aReloadWithNoBodyKeepsTheShownInvoice() {
        server.add("project/contract/invoice", "{\"id\":\"71\",\"contractId\":\"21\",\"contractName\":\"官网改版合同\","
                + "\"invoiceType\":\"增值税专用发票\",\"amount\":\"8000\",\"type\":2,\"status\":0,\"remark\":\"首期发票\","
                + "\"permission\":2147483647}");
        host.signIn();
        host.openLink("qywzk://project/invoice/detail?id=71");
        assertTrue(host.current() instanceof InvoiceDetailActivity);
        assertTrue(host.shows("首期发票"));

        // From this point the detail request for invoice 71 is answered with a literal null.
        server.answer("project/contract/invoice/71", "{}", "null");
        host.tap("编辑");
        assertTrue(host.current() instanceof InvoiceCreateActivity);
        host.back();
        host.tap("保存草稿");
        assertTrue(host.current() instanceof InvoiceDetailActivity);
        // Two fetches of invoice 71: the first load, and the reload after coming back from the
        // form. The null reply must not clear the shown invoice, so deleting still sends id 71.
        assertEquals(2, server.received("project/contract/invoice/71").size());

        host.tap("#bottom_left");
        host.tap("删除");

        assertEquals(1, server.received("project/contract/invoice/delete/71").size());
    }
}
