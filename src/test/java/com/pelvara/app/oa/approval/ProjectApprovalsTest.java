/*
 * Opens a project's approval list by link and checks what the list asks for and what it shows. The
 * list comes from project/projects/approval/<id>, and the project id is also in the query. Opening
 * a row fetches that approval from general, which is seeded through ApprovalSeeds. The paging test
 * serves 25 items through answers matched by offset, and an empty list must show 暂无审批.
 */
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
        // The detail is answered with the brief 笔记本电脑两台, which differs from the list's 服务器两台, so
        // the later check proves that the detail screen is shown and not the list.
        ApprovalSeeds.approval(server, "1002", ApprovalSeeds.LI_LEI, "1001", ApprovalSeeds.WANG_FANG);
        host.signIn();
        host.openLink("qywzk://project/approval?projectId=42");

        assertTrue(host.current() instanceof PRAActivity);
        // The first request must carry projectId 42 in its query as well as in its path.
        assertEquals("42", server.received("project/projects/approval/42").get(0).query.get("projectId"));
        assertTrue(host.shows("服务器两台"));

        host.tap("采购申请");
        assertTrue(host.current() instanceof ApprovalDetailActivity);
        assertTrue(host.shows("笔记本电脑两台"));
    }

    @Test
    public void pagingStopsAfterAShortPage() {
        // The project's 25 approvals in pages of 20 (offset 0, then 20); a later page is empty.
        server.seed("{\"match\":{\"project/projects/approval/44\":["
                + "{\"request\":{\"offset\":\"0\"},\"data\":{\"items\":" + approvals(1, 20) + "}},"
                + "{\"request\":{\"offset\":\"20\"},\"data\":{\"items\":" + approvals(21, 25) + "}},"
                + "{\"request\":{},\"data\":{\"items\":[]}}]}}");
        host.signIn();
        host.openLink("qywzk://project/approval?projectId=44");

        // Scrolls at most 20 times and stops as soon as a second request has arrived, so the loop
        // cannot run forever while waiting for the next page.
        for (int i = 0; i < 20 && server.received("project/projects/approval/44").size() < 2; i++) {
            host.scroll("#pull_refresh_list", "down");
        }
        // The second page starts where the first full page of 20 ended, at offset 20.
        assertEquals("20", server.received("project/projects/approval/44").get(1).query.get("offset"));
        // Items 21 to 25 make a page of 5, shorter than 20, so further scrolling must not ask
        // again; any third request would get the empty catch-all answer and raise the count above
        // 2.
        for (int i = 0; i < 5; i++) {
            host.scroll("#pull_refresh_list", "down");
        }
        assertEquals(2, server.received("project/projects/approval/44").size());
    }

    /**
     * Builds a JSON array of approvals with ids from from to to, both inclusive, so approvals(1,
     * 20) gives 20 items and approvals(21, 25) gives 5.
     */
    private static String approvals(int from, int to) {
        StringBuilder items = new StringBuilder("[");
        for (int i = from; i <= to; i++) {
            // A comma goes before every item except the first, which keeps the array valid.
            items.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"type\":\"general\",")
                    .append("\"title\":\"采购申请\",\"status\":2,\"ownerInfo\":").append(ApprovalSeeds.LI_LEI)
                    .append(",\"startTime\":1700000000000,\"meta\":{\"brief\":\"服务器\"}}");
        }
        return items.append("]").toString();
    }

    @Test
    public void projectWithoutApprovalsSaysSo() {
        server.set("project/projects/approval/43", "{\"items\":[]}");
        host.signIn();
        host.openLink("qywzk://project/approval?projectId=43");

        assertTrue(host.shows("暂无审批"));
    }
}
