/*
 * Each test launches CustomerContractsListActivity directly, with DealsSeeds.customer() as its
 * extra. Before that, the server is seeded with customer 88's contract feed, contract 9's portal
 * and its single stage-1 plan. openContract then taps contract 9 to reach its detail. From there
 * the tests fill the create or edit screens for contracts, plans and payment records. They read
 * back the body the server recorded, or confirm nothing was sent when validation stops a save.
 */
package com.pelvara.app.oa.crm;

import android.content.Intent;

import com.pelvara.app.oa.crm.activity.ContractDetailActivity;
import com.pelvara.app.oa.crm.activity.CrmContractActivity;
import com.pelvara.app.oa.crm.activity.CrmPayPlanActivity;
import com.pelvara.app.oa.crm.activity.CrmUpdateActivity;
import com.pelvara.app.oa.crm.activity.CustomerContractsListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A customer's contracts: creating one, opening one with its payment plans, adding a payment plan
 * and recording a received payment.
 */
public class ContractTest extends AppTest {

    /**
     * The portal grants CONTRACT_PLAN_CREATE and CONTRACT_RECORD_CREATE, so the detail's add menu
     * offers both entries. The contract feed answers only customer 88's first page, offset 0 and
     * limit 20.
     */
    private void openCustomerContracts() {
        CustomerSeeds.answerGet(server, "contract/feed/customer/88",
                "\"customerId\":\"88\",\"offset\":\"0\",\"limit\":\"20\"",
                "\"operations\":[\"CONTRACT_ACCESS\",\"CONTRACT_CREATE\"],\"items\":[{\"id\":9,\"name\":\"设备采购合同\","
                        + "\"customerId\":88,\"customerName\":\"星河贸易\",\"totalAmount\":50000,\"paidAmount\":20000,"
                        + "\"operations\":[\"CONTRACT_ACCESS\"]}]");
        server.set("contract/9/portal", "{\"operations\":[\"CONTRACT_ACCESS\",\"CONTRACT_PLAN_CREATE\",\"CONTRACT_RECORD_CREATE\"],"
                + "\"item\":{\"id\":9,\"name\":\"设备采购合同\",\"customerId\":88,\"customerName\":\"星河贸易\",\"totalAmount\":50000,\"paidAmount\":20000}}");
        server.set("contract/9/plan/feed", "{\"items\":[{\"id\":41,\"contractId\":9,\"stage\":1,\"receivable\":30000,\"paidDate\":1700000000000}]}");
        host.signIn();
        // Starting by intent skips the customer detail. The customer extra is what makes the list
        // ask for customer 88 and the new contract carry customerId 88.
        host.start(new Intent(host.app(), CustomerContractsListActivity.class).putExtra("customer", DealsSeeds.customer()));
    }

    private void openContract() {
        openCustomerContracts();
        host.tap("设备采购合同");
    }

    @Test
    public void contractOfACustomerReachesTheServer() throws Exception {
        // The create form opens only after its pre-request is answered.
        server.set("crm/contract/create/pre", DealsSeeds.CONTRACT_PRE);
        openCustomerContracts();
        host.tap("#fab");
        assertTrue(host.current() instanceof CrmContractActivity);

        // The first hint field is the name and the second the total amount. The amount is sent as
        // the typed string "36000", not as a number.
        host.type("#et_hint 1", "维保合同");
        host.type("#et_hint 2", "36000");
        host.tap("保存");

        JSONObject body = new JSONObject(server.lastBody("contract/create"));
        assertEquals("维保合同", body.getString("name"));
        assertEquals(88, body.getLong("customerId"));
        assertEquals("36000", body.getString("totalAmount"));
        assertFalse(host.current() instanceof CrmContractActivity);
    }

    @Test
    public void contractWithoutNameIsNotSent() {
        server.set("crm/contract/create/pre", DealsSeeds.CONTRACT_PRE);
        openCustomerContracts();
        host.tap("#fab");
        // Only the amount is filled. The empty name must give exactly one toast, send no request
        // and keep the form open.
        host.type("#et_hint 2", "36000");
        host.tap("保存");

        assertNull(server.lastBody("contract/create"));
        assertEquals(Collections.singletonList("合同名称不能为空"), host.takeToasts());
        assertTrue(host.current() instanceof CrmContractActivity);
    }

    @Test
    public void contractOpensWithItsPaymentPlans() {
        openContract();

        assertTrue(host.current() instanceof ContractDetailActivity);
        assertTrue(host.shows("设备采购合同"));
        assertTrue(host.shows("星河贸易"));
        // The plan's receivable of 30000 is shown in units of ten thousand: 30000 / 10000 = 3.00,
        // hence 3.00万.
        assertTrue(host.shows("3.00万"));
    }

    @Test
    public void paymentPlanReachesTheServerAsTheNextStage() throws Exception {
        openContract();
        host.tap("#fab");
        host.tap("添加回款计划");
        assertTrue(host.current() instanceof CrmPayPlanActivity);

        // The stage field is left untouched. With one plan at stage 1 already, the new plan is
        // sent as stage 2.
        host.type("#et_hint 2", "10000");
        // The date has to be picked; confirming the picker sets it, which is why paidDate is
        // checked to be above zero.
        host.tap("计划回款日期");
        host.tap("确定");
        host.tap("保存");

        JSONObject body = new JSONObject(server.lastBody("contract/plan/create"));
        assertEquals(9, body.getLong("contractId"));
        assertEquals(2, body.getInt("stage"));
        assertEquals(10000, body.getDouble("receivable"), 0.001);
        // owner defaults to the signed-in user, sent as the string "1001".
        assertEquals("1001", body.getString("owner"));
        assertTrue(body.getLong("paidDate") > 0);
    }

    @Test
    public void paymentPlanStageMustLieBetweenOneAndThirty() {
        openContract();
        host.tap("#fab");
        host.tap("添加回款计划");
        // 31 is one past the allowed 1 to 30, so the save stops before any request.
        host.type("#et_hint 1", "31");
        host.type("#et_hint 2", "10000");
        host.tap("计划回款日期");
        host.tap("确定");
        host.tap("保存");

        assertNull(server.lastBody("contract/plan/create"));
        assertTrue(host.takeToasts().contains("期数必须在1-30之间"));
    }

    @Test
    public void paymentPlanOpenedFromItsContractIsEdited() throws Exception {
        // The plan view grants CONTRACT_PLAN_EDIT and names its owner, so the update can resend
        // owner 1001.
        server.set("contract/plan/41/view", "{\"operations\":[\"CONTRACT_PLAN_ACCESS\",\"CONTRACT_PLAN_EDIT\"],"
                + "\"item\":{\"id\":41,\"contractId\":9,\"stage\":1,\"receivable\":30000,\"paidDate\":1700000000000,"
                + "\"ownerInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\"},\"customerName\":\"星河贸易\"}}");
        openContract();
        CustomerSeeds.addressBook(host, server);
        // Plans are listed by stage as N期; "1期" is plan 41.
        host.tap("1期");
        assertTrue(host.current() instanceof CrmPayPlanActivity);

        host.tap("#et_should_get");
        // Each field opens CrmUpdateActivity. Confirming sends the whole plan with only receivable
        // changed from 30000 to 35000, so stage, contractId and owner keep their values.
        assertTrue("the receivable opens its editor", host.current() instanceof CrmUpdateActivity);
        host.type("#et_content", "35000");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("contract/plan/41/update"));
        assertEquals(35000, body.getDouble("receivable"), 0.001);
        assertEquals(1, body.getInt("stage"));
        assertEquals(9, body.getLong("contractId"));
        assertEquals("1001", body.getString("owner"));
        assertTrue(host.takeToasts().contains("修改回款计划成功"));
    }

    @Test
    public void receivedPaymentReachesTheServer() throws Exception {
        openContract();
        host.tap("#fab");
        host.tap("添加回款记录");

        // The second hint field is the amount; 8000 reaches paidAmount as a number.
        host.type("#et_hint 2", "8000");
        host.tap("付款方式");
        // This payment method is sent as payType 4. isInvoice stays 0 because no invoice choice
        // was made.
        host.tap("支票");
        host.tap("保存");

        JSONObject body = new JSONObject(server.lastBody("contract/record/create"));
        assertEquals(9, body.getLong("contractId"));
        assertEquals(8000, body.getDouble("paidAmount"), 0.001);
        assertEquals(4, body.getInt("payType"));
        assertEquals(0, body.getInt("isInvoice"));
        assertTrue(host.takeToasts().contains("回款记录创建成功"));
    }

    @Test
    public void receivedPaymentWithoutDateIsDatedFromTodayInThePicker() throws Exception {
        // The record's paidDate 0 stands for no date. The record tab lists it by its amount with
        // two decimals, 8000.00.
        server.set("contract/9/record/feed", "{\"items\":[{\"id\":51,\"contractId\":9,\"stage\":1,\"paidAmount\":8000,\"payType\":4,\"paidDate\":0}]}");
        server.set("contract/record/51/view", "{\"operations\":[\"CONTRACT_RECORD_ACCESS\",\"CONTRACT_RECORD_EDIT\"],"
                + "\"item\":{\"id\":51,\"contractId\":9,\"stage\":1,\"paidAmount\":8000,\"payType\":4,\"isInvoice\":0,"
                + "\"paidDate\":0,\"ownerInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\"},\"customerName\":\"星河贸易\"}}");
        openContract();
        host.tap("回款记录");
        host.tap("8000.00");
        host.tap("回款日期");
        // Confirming the picker unchanged must give a date above now minus 86,400,000 ms. A zero
        // date therefore has to open the picker at today rather than at the epoch.
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("contract/record/51/update"));
        assertTrue(body.getLong("paidDate") > System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
    }
}
