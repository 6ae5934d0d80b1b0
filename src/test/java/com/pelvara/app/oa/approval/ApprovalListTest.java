package com.pelvara.app.oa.approval;

import com.pelvara.app.oa.approval.activity.ApprovalDetailActivity;
import com.pelvara.app.oa.approval.activity.ApprovalListActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My approvals, opened from the workbench: the ongoing list shows what I started, its tabs and
 * the completed group ask for their own lists, a row opens the approval, and an empty list or a
 * failed request says so.
 */
public class ApprovalListTest extends AppTest {

    private static final String ITEM = "{\"id\":\"11\",\"type\":\"general\",\"title\":\"采购申请\",\"status\":2,"
            + "\"ownerInfo\":{\"id\":\"1001\",\"fullname\":\"王芳\",\"status\":\"1\"},\"startTime\":1700000000000,"
            + "\"meta\":{\"brief\":\"笔记本电脑两台\"}}";

    private void openFromWorkbench() {
        host.signIn();
        host.launch();
        host.tap("工作台");
        host.tap("审批");
    }

    @Test
    public void myOngoingApprovalsShowFromTheWorkbenchAndARowOpens() {
        server.set("approval/outbox/uncomplete", "{\"items\":[" + ITEM + "]}");
        openFromWorkbench();

        assertTrue(host.current() instanceof ApprovalListActivity);
        assertTrue(host.shows("采购申请"));
        assertTrue(host.shows("笔记本电脑两台"));

        host.tap("采购申请");
        assertTrue(host.current() instanceof ApprovalDetailActivity);
        assertEquals(1, server.received("general/11").size());
    }

    @Test
    public void theFirstVisitShowsTheGuideUntilConfirmed() {
        openFromWorkbench();
        assertTrue(host.shows("发起、审批和抄送的审批单都在这里"));
        host.tap("#guide_btn_1");
        assertFalse(host.shows("发起、审批和抄送的审批单都在这里"));
    }

    @Test
    public void tabsAndTheCompletedGroupAskForTheirLists() {
        server.set("approval/inbox/uncomplete", "{\"items\":[" + ITEM.replace("采购申请", "出差申请") + "]}");
        openFromWorkbench();

        host.tap("待我审批");
        assertTrue(host.shows("出差申请"));

        host.tap("#title");
        host.tap("已完成");
        assertEquals(1, server.received("approval/outbox/complete").size());
        assertTrue(host.shows("我审批的"));
    }

    @Test
    public void emptyListAndFailedRequestSaySo() {
        openFromWorkbench();
        assertTrue(host.shows("暂无审批"));

        // A request the server refuses (status "1") shows the network error instead.
        server.seed("{\"match\":{\"approval/informMe/processing\":[{\"never\":\"matches\"}]}}");
        host.tap("抄送我的");
        assertTrue(host.shows("网络错误"));
        assertFalse(host.shows("暂无审批"));
    }
}
