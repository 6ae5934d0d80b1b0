/*
 * Tests choosing the flow for a sent purchase form. A shared helper fills and sends form 501,
 * seeds two offered flows and opens the flow selection from the detail screen. Each test either
 * taps an offered flow or builds a new one from contacts. submittedFlow then submits and returns
 * the processId that was posted, so the chosen flow is checked at the server.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.AddApprovalFlowActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalSelectActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The approval flow of a sent form, chosen on its detail screen before submitting: one of the
 * flows the server offers, or a new flow of chosen approvers; a new flow needs an approver.
 */
public class ApprovalFlowTest extends AppTest {

    /**
     * A positional format: %1$s is the flow id, %2$s both title and newTitle, %3$s the approver id
     * as a number and as a string, and %4$s the approver's name. For example, "flow2", "财务审批",
     * "1003", "韩梅梅" gives a flow whose one approver is 1003.
     */
    private static final String FLOW = "{\"id\":\"%1$s\",\"title\":\"%2$s\",\"newTitle\":\"%2$s\",\"type\":\"0\",\"advancedProcess\":"
            + "[{\"id\":%3$s,\"processType\":0,\"idInfo\":{\"id\":\"%3$s\",\"fullname\":\"%4$s\",\"status\":\"1\"}}]}";

    private void sendFormAndChooseItsFlow() {
        ApprovalSeeds.addressBook(server);
        ApprovalSeeds.purchaseForm(server);
        server.set("general/enabled", "{\"enabledAndroid\":\"1\"}");
        server.set("general/reviews/501", "{\"items\":[" + String.format(FLOW, "flow1", "部门审批", "1002", "李雷") + ","
                + String.format(FLOW, "flow2", "财务审批", "1003", "韩梅梅") + "]}");
        host.signIn();
        host.launch();
        host.openLink("qywzk://approve/create");
        host.tap("采购申请");
        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");
        // On the detail screen this button opens the flow selection, as the assertion checks.
        host.tap("#myApprovalHistoryBtn");
        assertTrue(host.current() instanceof ApprovalSelectActivity);
    }

    /**
     * Needs the detail screen to be current, and reads the latest body posted to
     * general/501/process.
     */
    private String submittedFlow() throws Exception {
        host.tap("#submit");
        host.tap("提交");
        return new JSONObject(server.lastBody("general/501/process")).getString("processId");
    }

    @Test
    public void anOfferedFlowIsChosen() throws Exception {
        sendFormAndChooseItsFlow();
        host.tap("财务审批");

        assertTrue(host.current() instanceof ApprovalDetailActivity);
        assertTrue(host.shows("韩梅梅"));
        assertEquals("flow2", submittedFlow());
    }

    @Test
    public void aNewFlowOfChosenApproversIsAddedAndUsed() throws Exception {
        sendFormAndChooseItsFlow();
        host.tap("添加");
        host.tap("#add_btn");
        host.tap("韩梅梅");
        host.tap("确定");

        JSONObject flow = new JSONObject(server.lastBody("general/reviews"));
        // The new flow is posted with its approvers as a list of ids, here 韩梅梅's 1003.
        assertEquals(1003, flow.getJSONArray("process").getLong(0));
        assertTrue(host.current() instanceof ApprovalDetailActivity);
        // The id the server stores for the new flow must be the one that is later submitted.
        String newFlowId = new JSONObject(server.get("general/reviews")).getJSONArray("items").getJSONObject(0).getString("id");
        assertEquals(newFlowId, submittedFlow());
    }

    @Test
    public void anApproverChangedAfterADeleteIsTheOneTapped() throws Exception {
        sendFormAndChooseItsFlow();
        host.tap("添加");
        host.tap("#add_btn");
        host.tap("李雷");
        host.tap("#add_btn");
        host.tap("韩梅梅");
        // Two approvers are added and one is deleted. Re-picking the remaining first approver as
        // 李雷 must change that row, leaving exactly one id, 1002.
        host.tap("#btn_delete");
        host.tap("第一经办人");
        host.tap("李雷");
        host.tap("确定");

        JSONObject flow = new JSONObject(server.lastBody("general/reviews"));
        assertEquals(1, flow.getJSONArray("process").length());
        assertEquals(1002, flow.getJSONArray("process").getLong(0));
    }

    @Test
    public void aNewFlowNeedsAnApprover() {
        sendFormAndChooseItsFlow();
        host.tap("添加");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("请选择经办人"));
        assertTrue(server.received("general/reviews").isEmpty());
        assertTrue(host.current() instanceof AddApprovalFlowActivity);
    }
}
