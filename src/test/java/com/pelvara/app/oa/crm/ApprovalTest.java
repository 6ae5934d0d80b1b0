/*
 * Covers three CRM approval flows against seeded answers. A deal record is created from one
 * customer's approval list, and a contract refund is created from the CRM home. A pending deal
 * approval, opened from the approvals link, is passed or rejected. Each flow ends by parsing the
 * last body posted to its endpoint. Answers are seeded before sign-in or before the screen that
 * reads them, and both create flows share the approver and contract answers.
 */
package com.pelvara.app.oa.crm;

import com.pelvara.app.oa.crm.activity.CreateCrmApprovalActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmApprovalListActivity;
import com.pelvara.app.oa.crm.activity.CustomerApprovalListActivity;
import com.pelvara.app.oa.crm.activity.RejectReasonActivity;
import com.pelvara.app.oa.crm.activity.SelectContractsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * CRM approvals: a deal record started from a customer's records goes to the server with the
 * chosen contract and the only approver, a contract refund started from the CRM home with its
 * customer, contract, amount and reason; a pending approval from the CRM approvals list is passed
 * or rejected with a reason.
 */
public class ApprovalTest extends AppTest {

    /**
     * Pending approval 301, for customer 88 and contract 9, serves as both the list item and the
     * detail's item. That is why the processed body must carry approvalId 301.
     */
    private static final String APPROVAL = "{\"id\":301,\"approvalType\":\"DEAL\",\"customerId\":88,\"customerName\":\"星河贸易\","
            + "\"contractId\":9,\"contractName\":\"设备采购合同\",\"status\":0}";

    /** The only approver the user may ask, and the one contract of customer 88. */
    private void seedApproverAndContract() {
        // The answer lists a single approver, 1002, which is why the create screens show it with
        // no pick and every create body carries approvedById 1002.
        server.set("customer/auth/approval/my", "{\"items\":[{\"principalIdInfo\":{\"id\":\"1002\",\"fullname\":\"李军\"}}]}");
        // Answered only for the request with customer 88, offset 0 and limit 20. It gives the one
        // contract, 9, that the create flows pick.
        CustomerSeeds.answerGet(server, "contract/feed/customer/88",
                "\"customerId\":\"88\",\"offset\":\"0\",\"limit\":\"20\"",
                "\"operations\":[\"CONTRACT_ACCESS\"],\"items\":[{\"id\":9,\"name\":\"设备采购合同\",\"customerId\":88,"
                        + "\"customerName\":\"星河贸易\",\"operations\":[\"CONTRACT_ACCESS\"]}]");
    }

    private void openCustomerDealRecords() {
        // Customer 88's deal records start empty, and the operations sent with them include
        // APPROVAL_CREATE.
        CustomerSeeds.answerGet(server, "customer/approval/deal/feed/88", "\"offset\":\"0\",\"limit\":\"20\"",
                "\"operations\":[\"APPROVAL_CREATE\"],\"items\":[]");
        seedApproverAndContract();
        server.set("customer/approval/deal/create", "{\"data\":501}");
        host.signIn();
        host.start(CustomerApprovalListActivity.buildIntent(host.app(), DealsSeeds.customer(), "DEAL"));
        host.tap("#fab");
    }

    @Test
    public void dealRecordReachesTheServerWithContractAndApprover() throws Exception {
        openCustomerDealRecords();
        assertTrue(host.shows("李军"));

        host.tap("合同");
        host.tap("设备采购合同");
        host.tap("确定");
        host.tap("发送");

        // customerId and contractId come from seeded customer 88 and the contract 9 picked from
        // its list.
        JSONObject body = new JSONObject(server.lastBody("customer/approval/deal/create"));
        assertEquals(88, body.getLong("customerId"));
        assertEquals(9, body.getLong("contractId"));
        assertEquals(1002, body.getLong("approvedById"));
        assertTrue(host.takeToasts().contains("提交成功"));
        assertTrue(host.current() instanceof CustomerApprovalListActivity);
    }

    @Test
    public void dealRecordWithoutContractIsNotSentAndAsksForOne() {
        openCustomerDealRecords();

        host.tap("发送");

        // With no contract picked, sending posts nothing and the contract picker opens instead.
        assertNull(server.lastBody("customer/approval/deal/create"));
        assertTrue(host.current() instanceof SelectContractsActivity);
    }

    @Test
    public void contractRefundFromTheHomeReachesTheServerWithItsReason() throws Exception {
        seedApproverAndContract();
        // The customer picker's query is answered only for the OWNED category, and it yields
        // customer 88.
        server.answer("customer/web/filter/my", "{\"category\":\"OWNED\"}", "{\"items\":[{\"id\":88,\"name\":\"星河贸易\"}]}");
        server.set("customer/approval/deal/refund/create", "{\"data\":502}");
        CustomerSeeds.openCrmTab(host, server);
        host.tap("#fab");
        host.tap("#tv_create_contract_refund");
        assertTrue(host.current() instanceof CreateCrmApprovalActivity);
        host.tap("客户");
        host.tap("星河贸易");
        host.tap("确定");
        host.tap("合同");
        host.tap("设备采购合同");
        host.tap("确定");
        // The amount and reason fields share one id and are told apart by the index after it.
        host.type("#et_hint 1", "12000");
        host.type("#et_hint 2", "客户取消了二期");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("customer/approval/deal/refund/create"));
        assertEquals(88, body.getLong("customerId"));
        assertEquals(9, body.getLong("contractId"));
        // contractAmount is sent as text, so "12000" is compared as a string.
        assertEquals("12000", body.getString("contractAmount"));
        assertEquals("客户取消了二期", body.getString("description"));
        assertEquals(1002, body.getLong("approvedById"));
    }

    private void openPendingApproval() {
        // The list path is answered only for a PROCESSING request at offset 0 with limit 20.
        server.seed("{\"match\":{\"crm-platform/schedule/approval/deal\":[{\"status\":\"PROCESSING\",\"offset\":\"0\",\"limit\":\"20\","
                + "\"items\":[" + APPROVAL + "]}]}}");
        // The detail's operations grant access, pass and reject, so both the pass and reject
        // actions are there to tap.
        server.set("customer/approval/deal/301", "{\"item\":" + APPROVAL + ","
                + "\"operations\":[\"APPROVAL_ACCESS\",\"APPROVAL_PASS\",\"APPROVAL_REJECT\"]}");
        server.set("customer/approval/deal/process", "{\"data\":1}");
        host.signIn();
        host.openLink("qywzk://crm/todo/approval");
        host.tap("星河贸易");
        assertTrue(host.current() instanceof CrmApprovalDetailActivity);
        assertTrue(host.shows("设备采购合同"));
    }

    @Test
    public void pendingApprovalIsPassed() throws Exception {
        openPendingApproval();

        host.tap("通过");

        JSONObject body = new JSONObject(server.lastBody("customer/approval/deal/process"));
        assertEquals(301, body.getLong("approvalId"));
        assertEquals("PASS", body.getString("action"));
    }

    @Test
    public void pendingApprovalIsRejectedWithItsReason() throws Exception {
        openPendingApproval();

        host.tap("驳回");
        assertTrue(host.current() instanceof RejectReasonActivity);
        host.type("#tv_reject_reason", "合同金额有误");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("customer/approval/deal/process"));
        assertEquals(301, body.getLong("approvalId"));
        assertEquals("REJECT", body.getString("action"));
        assertEquals("合同金额有误", body.getString("rejectedReason"));
        // After the reason is sent, the flow returns to the CRM approvals list.
        assertTrue(host.current() instanceof CrmApprovalListActivity);
    }
}
