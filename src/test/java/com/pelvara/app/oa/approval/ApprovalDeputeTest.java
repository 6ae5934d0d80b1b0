/*
 * Covers handing over an approval. The signed-in approver opens approval 11 through its link,
 * chooses transfer, then picks one of two modes, a colleague and an optional note, and the test
 * reads the depute request. The mode is sent as type: 0 for handing over, and 1 for passing the
 * approval and naming the next approver.
 */
package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalDeputeActivity;
import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The approver of an approval in progress hands it over to a colleague, or passes it and names
 * the next approver; someone must be chosen, and never the approval's owner.
 */
public class ApprovalDeputeTest extends AppTest {

    private void openAsApprover() {
        ApprovalSeeds.addressBook(server);
        // 李雷 (1002) is the owner and 1001, the signed-in user, is the approver.
        ApprovalSeeds.approval(server, "1002", ApprovalSeeds.LI_LEI, "1001", ApprovalSeeds.WANG_FANG);
        host.signIn();
        host.launch();
        host.openLink("qywzk://approve/detail?type=general&id=11");
        host.tap("转交");
    }

    @Test
    public void approverHandsItToAColleague() throws Exception {
        openAsApprover();
        host.tap("转交他人审批");
        host.tap("#contact_select_layout");
        host.tap("韩梅梅");
        host.type("#note_edit", "我出差，请代为审批");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("general/11/depute"));
        // 韩梅梅 is sent by her id, 1003.
        assertEquals("1003", body.getString("approverId"));
        assertEquals(0, body.getInt("type"));
        assertEquals("我出差，请代为审批", body.getString("cause"));
        assertFalse(host.current() instanceof ApprovalDeputeActivity);
        // On success both the transfer screen and the detail screen close.
        assertFalse(host.current() instanceof ApprovalDetailActivity);
    }

    @Test
    public void approverPassesItAndNamesTheNextApprover() throws Exception {
        openAsApprover();
        host.tap("同意并转交下一审批人");
        host.tap("#contact_select_layout");
        host.tap("韩梅梅");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("general/11/depute"));
        assertEquals("1003", body.getString("approverId"));
        assertEquals(1, body.getInt("type"));
    }

    @Test
    public void someoneMustBeChosenAndNotTheOwner() {
        openAsApprover();
        host.tap("转交他人审批");
        host.tap("确定");
        // Confirming with nobody chosen posts nothing.
        assertTrue(server.received("general/11/depute").isEmpty());

        host.tap("#contact_select_layout");
        host.tap("李雷");
        assertTrue(host.takeToasts().contains("不能选择审批发起人"));
        // Picking the owner is refused with a toast. After backing out the field stays blank, so
        // the second confirm still sends nothing.
        host.back();
        assertEquals("", ((android.widget.TextView) host.find("#depute_content")).getText().toString());
        host.tap("确定");
        assertTrue(server.received("general/11/depute").isEmpty());
    }
}
