/*
 * Checks linking a new purchase form to one of my earlier approvals. The form is opened through
 * ApprovalSeeds and the search answer is preset. Each test follows the link row into the select
 * screen and back, then reads either the sent form or the error shown. A pick, a pick removed
 * again and a refused search are each checked against what the server finally received.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalAssociateSelectActivity;
import com.pelvara.app.oa.approval.activity.GeneralApprovalActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Linking one of my earlier approvals to a new one: the form's link row offers the kinds of
 * item, the approval kind lists my approvals from the server's search, and the picked one goes
 * out with the form; a link removed again is not sent, and a refused search says why.
 */
public class ApprovalAssociateTest extends AppTest {

    /**
     * A single approval with database id 77; a picked link must carry this as its id in the sent
     * form.
     */
    private static final String MY_APPROVALS = "{\"elements\":[{\"approvalDbId\":\"77\",\"approvalStatus\":4,"
            + "\"createAt\":1700000000000,\"createByInfo\":" + ApprovalSeeds.WANG_FANG + ","
            + "\"title\":\"出差申请\",\"type\":\"general\",\"brief\":\"上海三天\"}]}";

    private void openForm() {
        ApprovalSeeds.purchaseForm(server);
        ApprovalSeeds.openPurchaseForm(host);
    }

    @Test
    public void pickedApprovalIsSentWithTheForm() throws Exception {
        server.set("search/type", MY_APPROVALS);
        openForm();

        host.tap("#associate_add_btn");
        host.tap("关联表单");
        assertTrue(host.current() instanceof ApprovalAssociateSelectActivity);
        // The select screen queries the search with type 7, and only this first request is
        // checked.
        assertEquals("7", server.received("search/type").get(0).query.get("type"));
        host.tap("#check");
        host.tap("确定");
        assertTrue(host.current() instanceof GeneralApprovalActivity);
        assertTrue(host.shows("关联表单 - 出差申请"));

        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");
        JSONObject form = new JSONObject(server.lastBody("general"));
        assertEquals("77", form.getJSONObject("relate").getJSONArray("approval").getJSONObject(0).getString("id"));
    }

    @Test
    public void aRemovedLinkIsNotSent() throws Exception {
        server.set("search/type", MY_APPROVALS);
        openForm();
        host.tap("#associate_add_btn");
        host.tap("关联表单");
        host.tap("#check");
        host.tap("确定");

        // Reopening the link, unchecking its one pick and confirming must drop the row, so relate
        // then has no approval key.
        host.tap("关联表单 - 出差申请");
        assertTrue(host.shows("已经选择1个表单"));
        host.tap("#sum_layout");
        host.tap("#check");
        host.tap("确定");
        host.tap("确定");
        assertFalse(host.shows("关联表单 - 出差申请"));

        host.type("#edit_textview", "笔记本电脑");
        host.tap("完成");
        assertFalse(new JSONObject(server.lastBody("general")).getJSONObject("relate").has("approval"));
    }

    @Test
    public void aRefusedSearchShowsItsReasonAndNoApprovals() {
        server.refuse("search/type", "{}", "搜索服务暂不可用");
        openForm();
        host.tap("#associate_add_btn");
        host.tap("关联表单");

        // The refusal's message appears as a toast, and the list falls back to its empty text.
        assertTrue(host.takeToasts().contains("搜索服务暂不可用"));
        assertTrue(host.shows("暂无审批"));
    }
}
