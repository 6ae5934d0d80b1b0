package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.PRAActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A project's approvals, opened from the project's link: the project's list from the server,
 * a row opens that approval; a project without approvals says so.
 */
public class ProjectApprovalsTest extends AppTest {

    @Test
    public void projectApprovalsListAndOpen() {
        server.set("project/projects/approval/42", "{\"items\":[{\"id\":\"11\",\"type\":\"general\",\"title\":\"采购申请\","
                + "\"status\":2,\"ownerInfo\":" + ApprovalSeeds.LI_LEI + ",\"startTime\":1700000000000,"
                + "\"meta\":{\"brief\":\"服务器两台\"}}]}");
        ApprovalSeeds.approval(server, "1002", ApprovalSeeds.LI_LEI, "1001", ApprovalSeeds.WANG_FANG);
        host.signIn();
        host.openLink("qywzk://project/approval?projectId=42");

        assertTrue(host.current() instanceof PRAActivity);
        assertEquals("42", server.received("project/projects/approval/42").get(0).query.get("projectId"));
        assertTrue(host.shows("服务器两台"));

        host.tap("采购申请");
        assertTrue(host.current() instanceof ApprovalDetailActivity);
        assertTrue(host.shows("笔记本电脑两台"));
    }

    @Test
    public void projectWithoutApprovalsSaysSo() {
        server.set("project/projects/approval/43", "{\"items\":[]}");
        host.signIn();
        host.openLink("qywzk://project/approval?projectId=43");

        assertTrue(host.shows("暂无审批"));
    }
}
