/*
 * Walks through the invitation page and the admin's join-request screens on the AppTest host. The
 * setup stores the invitation response and two pending requests, signs in and opens the invitation
 * page from the "me" page, so every test starts there. The review tests open the pending, approved
 * or rejected list, each of which asks user/pending with a status in the query. They act on a
 * request, then check both the JSON body sent to approve or reject and what the list shows
 * afterwards. Department choice goes through ChooseDeptActivity, which is filled from a seeded
 * manager-department answer.
 */
package com.pelvara.lib.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvara.host.AppTest;
import com.pelvara.lib.account.activity.ApproveNewWithDepartment;
import com.pelvara.lib.account.activity.AuditDetailActivity;
import com.pelvara.lib.account.activity.AuditRejectedActivity;
import com.pelvara.lib.account.activity.ChooseDeptActivity;
import com.pelvara.lib.account.activity.HasAuditPassedActivity;
import com.pelvara.lib.account.activity.InviteMembersActivity;
import com.pelvara.lib.account.activity.PendingAuditActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Inviting colleagues from the "me" page, and the admin's join requests: approve into a chosen
 * department or reject from the pending list, one request in detail, the approved and rejected
 * lists.
 */
public class InviteAndAuditTest extends AppTest {

    /**
     * Two requests with status 0, ids 11 and 12 in list order. A tap on the first action button
     * therefore acts on id 11.
     */
    private static final String REQUESTS = "{\"items\":["
            + "{\"id\":\"11\",\"fullname\":\"李雷\",\"jobTitle\":\"销售\",\"mobile\":\"13900000000\",\"joinedAt\":\"1700000000000\",\"status\":\"0\"},"
            + "{\"id\":\"12\",\"fullname\":\"韩梅梅\",\"jobTitle\":\"设计\",\"mobile\":\"13700000000\",\"joinedAt\":\"1700000000000\",\"status\":\"0\"}]}";

    @Before
    public void openInvitationFromTheMePage() {
        // pendingCount is sent as a string and feeds the request-count label; the share message is
        // what the copy button puts on the clipboard.
        server.set("user/settings/invitation", "{\"approvalData\":{\"pendingCount\":\"2\"},"
                + "\"shareData\":{\"message\":\"快来加入示例科技\",\"title\":\"邀请\",\"shareUrl\":\"{{http}}join\"}}");
        server.set("user/pending", REQUESTS);
        host.signIn();
        host.launch();
        host.tap("我");
        host.tap("邀请同事");
        assertTrue(host.current() instanceof InviteMembersActivity);
    }

    @Test
    public void theInvitationShowsTheRequestsAndGoesOutBySmsOrCopy() {
        // The count label is built from pendingCount.
        assertEquals("2条申请", text("#invite_status_tv"));

        host.tap("短信邀请");
        // The SMS invitation goes out as a SENDTO intent with an smsto: address, seen through the
        // host's recorded events.
        assertTrue(host.takeEvents().toString().contains("android.intent.action.SENDTO smsto:"));

        host.tap("复制邀请信息");
        ClipboardManager clipboard = (ClipboardManager) host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts only the share message on the clipboard, without the title or the URL.
        assertEquals("快来加入示例科技", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aPendingRequestIsApprovedIntoAChosenDepartment() throws Exception {
        // Two departments, one listing the other in parentIds. The child is chosen below, and its
        // id goes into deptIds.
        server.seed("{\"match\":{\"security/dept/manager\":[{\"items\":["
                + "{\"id\":\"21\",\"fullname\":\"销售部\",\"parentIds\":[\"20\"]},{\"id\":\"20\",\"fullname\":\"总部\"}]}]}}");
        host.tap("待审核");
        assertTrue(host.current() instanceof PendingAuditActivity);
        // The pending list asks with status 0.
        assertEquals("0", server.received("user/pending").get(0).query.get("status"));
        assertTrue(host.shows("李雷"));

        // The first agree button belongs to the first request, id 11.
        host.tap("#agree_btn");
        assertTrue(host.current() instanceof ApproveNewWithDepartment);
        host.tap("选择所属部门");
        assertTrue(host.current() instanceof ChooseDeptActivity);
        host.tap("销售部");
        assertEquals("销售部", text("#textview_approvenew_deptname"));
        host.tap("确定");

        // The body pairs the request id with approverId and the chosen department's id.
        JSONObject approve = new JSONObject(server.lastBody("user/approve"));
        assertEquals("11", approve.getString("id"));
        assertEquals("1001", approve.getString("approverId"));
        assertEquals("21", approve.getJSONArray("deptIds").getString(0));
        assertTrue(host.current() instanceof PendingAuditActivity);
        // The approved request leaves the list and the other one stays.
        assertFalse(host.shows("李雷"));
        assertTrue(host.shows("韩梅梅"));
    }

    @Test
    public void aManagerWithoutDepartmentsGetsAnEmptyPicker() {
        // An empty department list gives a picker with zero rows.
        server.seed("{\"match\":{\"security/dept/manager\":[{\"items\":[]}]}}");
        host.tap("待审核");
        host.tap("#agree_btn");
        host.tap("选择所属部门");
        assertTrue(host.current() instanceof ChooseDeptActivity);
        assertEquals(0, ((android.widget.ListView) host.find("#listview_deptname")).getCount());
    }

    @Test
    public void rejectingOrApprovingWithoutADepartment() throws Exception {
        host.tap("待审核");
        // Rejecting the first request removes it, so the next agree button belongs to id 12.
        host.tap("#refuse_btn");
        JSONObject reject = new JSONObject(server.lastBody("user/reject"));
        assertEquals("11", reject.getString("id"));
        assertFalse(host.shows("李雷"));

        host.tap("#agree_btn");
        // Confirming with no department chosen stays on the screen with a toast; the explicit skip
        // button is what sends the approval.
        host.tap("确定");
        assertTrue(host.current() instanceof ApproveNewWithDepartment);
        assertTrue(host.takeToasts().contains("请选择所属部门"));
        host.tap("暂不选择部门");

        JSONObject approve = new JSONObject(server.lastBody("user/approve"));
        assertEquals("12", approve.getString("id"));
        // Skipping sends an empty deptIds array.
        assertEquals(0, approve.getJSONArray("deptIds").length());
        assertTrue(host.takeToasts().contains("操作成功,请及时在管理后台设置新人所属部门"));
        // With both requests handled, the list shows its empty text.
        assertTrue(host.shows("没有申请记录"));
    }

    @Test
    public void aRequestInDetailIsRejected() {
        // The reject answer carries status 4 and the reviewer, which the detail screen shows once
        // the answer arrives.
        server.seed("{\"match\":{\"user/reject\":[{\"id\":\"11\",\"approverId\":\"1001\",\"status\":\"4\","
                + "\"fullname\":\"李雷\",\"mobile\":\"13900000000\",\"approverFullname\":\"王芳\",\"approvalTime\":\"1700000600000\"}]}}");
        host.tap("待审核");
        host.tap("李雷");
        assertTrue(host.current() instanceof AuditDetailActivity);
        assertEquals("手机号码：13900000000", text("#audit_detail_tel"));

        host.tap("拒绝");
        // After rejecting, the result icon is visible and the action buttons are gone.
        assertEquals(View.VISIBLE, host.find("#iv_audit_result").getVisibility());
        assertEquals("审核人：王芳", text("#audit_result_auditor"));
        assertFalse(host.shows("#ll_pending_audit_btn"));

        // Back on the pending list, the rejected request is no longer shown.
        host.back();
        assertTrue(host.current() instanceof PendingAuditActivity);
        assertFalse(host.shows("李雷"));
    }

    @Test
    public void approvedAndRejectedRequestsAreListedWithTheirReviewer() {
        // One approved request (status 1) with its reviewer. The same fixed response also serves
        // the rejected list below.
        server.set("user/pending", "{\"items\":[{\"id\":\"13\",\"fullname\":\"张伟\",\"jobTitle\":\"财务\","
                + "\"status\":\"1\",\"approverFullname\":\"王芳\",\"approvalTime\":\"1700000600000\"}]}");
        host.tap("已通过");
        assertTrue(host.current() instanceof HasAuditPassedActivity);
        // The approved list asks with status 1.
        assertEquals("1", server.received("user/pending").get(0).query.get("status"));
        host.tap("张伟");
        assertTrue(host.current() instanceof AuditDetailActivity);
        assertEquals("审核人：王芳", text("#audit_result_auditor"));
        assertFalse(host.shows("#ll_pending_audit_btn"));

        // The two backs leave the detail screen, then the approved list, returning to the
        // invitation page.
        host.back();
        host.back();
        host.tap("已拒绝");
        assertTrue(host.current() instanceof AuditRejectedActivity);
        // The second user/pending request comes from the rejected list and asks with status 4. The
        // entry still shows because the set response does not depend on the status.
        assertEquals("4", server.received("user/pending").get(1).query.get("status"));
        assertTrue(host.shows("张伟"));
    }

    private String text(String target) {
        // The cast fails if the target is not a TextView.
        return ((TextView) host.find(target)).getText().toString();
    }
}
