/*
 * Opens approval 11 from its link as either its approver or its owner, depending on the order of
 * the pairs passed to ApprovalSeeds.approval, and checks the request each action posts. Passing,
 * rejecting and urging all go through RejectApprovalActivity, where the reason is typed and #ok
 * sends it. Withdrawing needs a second tap to confirm.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.RejectApprovalActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An approval opened from its link: its approver passes or rejects it (a rejection needs its
 * reason), its owner urges the approvers or withdraws it.
 */
public class ApprovalDetailActionsTest extends AppTest {

    private void open() {
        host.signIn();
        host.openLink("qywzk://approve/detail?type=general&id=11");
    }

    @Test
    public void approverPassesIt() throws Exception {
        // 李雷 is the owner and 1001 the approver, so the signed-in user sees the approver's
        // actions.
        ApprovalSeeds.approval(server, "1002", ApprovalSeeds.LI_LEI, "1001", ApprovalSeeds.WANG_FANG);
        open();
        assertTrue(host.shows("笔记本电脑两台"));

        host.tap("同意");
        // Passing also opens the reason screen, and agree is then sent as the string "true".
        assertTrue(host.current() instanceof RejectApprovalActivity);
        host.type("#reject_content", "同意采购");
        host.tap("#ok");

        JSONObject body = new JSONObject(server.lastBody("general/11/approval"));
        assertEquals("true", body.getString("agree"));
        assertEquals("同意采购", body.getString("cause"));
        assertTrue(host.takeToasts().contains("批准成功"));
        assertFalse(host.current() instanceof ApprovalDetailActivity);
    }

    @Test
    public void rejectionNeedsItsReason() throws Exception {
        ApprovalSeeds.approval(server, "1002", ApprovalSeeds.LI_LEI, "1001", ApprovalSeeds.WANG_FANG);
        open();

        host.tap("拒绝");
        // Tapping #ok with an empty reason posts nothing and keeps the reason screen open; the
        // rejection is sent only after a reason is typed.
        host.tap("#ok");
        assertTrue(server.received("general/11/approval").isEmpty());
        assertTrue(host.current() instanceof RejectApprovalActivity);

        host.type("#reject_content", "预算不足");
        host.tap("#ok");
        JSONObject body = new JSONObject(server.lastBody("general/11/approval"));
        assertEquals("false", body.getString("agree"));
        assertEquals("预算不足", body.getString("cause"));
        assertTrue(host.takeToasts().contains("已驳回至发起人"));
    }

    @Test
    public void ownerUrgesTheApprovers() throws Exception {
        // The pairs are swapped: the signed-in 1001 now owns the approval and 李雷 approves it, so
        // urging and withdrawing are offered.
        ApprovalSeeds.approval(server, "1001", ApprovalSeeds.WANG_FANG, "1002", ApprovalSeeds.LI_LEI);
        open();

        host.tap("催办");
        assertTrue(host.current() instanceof RejectApprovalActivity);
        // Nothing is typed, so the request carries the default urging message.
        host.tap("#ok");

        JSONObject body = new JSONObject(server.lastBody("general/11/push"));
        assertEquals("请帮忙尽快处理一下这个审批，谢谢！", body.getString("message"));
        assertTrue(host.takeToasts().contains("催办成功"));
    }

    @Test
    public void ownerWithdrawsIt() {
        ApprovalSeeds.approval(server, "1001", ApprovalSeeds.WANG_FANG, "1002", ApprovalSeeds.LI_LEI);
        // What the server makes of a withdrawal: the approval, withdrawn (status 1).
        server.seed("{\"match\":{\"general/11/retract\":[{\"id\":\"11\",\"type\":\"general\",\"title\":\"采购申请\","
                + "\"status\":\"1\",\"owner\":\"1001\",\"ownerInfo\":" + ApprovalSeeds.WANG_FANG + "}]}}");
        open();

        host.tap("撤销");
        // The second tap confirms the first. Exactly one retract request must go out, and the
        // seeded answer with status 1 is what turns the screen to withdrawn.
        host.tap("撤销");

        assertEquals(1, server.received("general/11/retract").size());
        assertTrue(host.shows("已撤销"));
    }
}
