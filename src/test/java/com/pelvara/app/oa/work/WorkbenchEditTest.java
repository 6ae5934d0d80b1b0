/*
 * Seeds a workbench with approval (6), task (3) and report (2) on the grid, the more tile last,
 * and HR (13) and meetings (16) under "more apps". Each test then edits it from the dashboard tab.
 * Assertions read the id lists in the last workbench/update body: an added app goes to the end of
 * the main list, a removed app to the end of the more list. A removal is sent only once the user
 * leaves the tab, here by tapping the chat-list frame.
 */
package com.pelvara.app.oa.work;

import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.app.oa.work.activity.OfficeAppActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Editing the workbench: an app added from "more apps", an app removed from the grid (also after
 * a visit to "more apps"), and apps dragged into another order; each change reaches the server
 * (PUT workbench/update).
 */
public class WorkbenchEditTest extends AppTest {

    private void openWorkbench() {
        WorkSeeds.workbench(server);
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_dashboard");
    }

    @Test
    public void appAddedFromMoreAppsIsSyncedToTheServer() throws Exception {
        openWorkbench();
        host.tap("更多");
        assertTrue(host.current() instanceof OfficeAppActivity);
        // The add tapped here is HR's (13): the app leaves "more apps" and appears on the grid
        // after back.
        host.tap("#add");
        assertEquals("[已添加到工作台]", host.takeToasts().toString());
        assertFalse(host.shows("人事"));
        host.back();

        assertTrue(host.current() instanceof OAActivity);
        assertTrue(host.shows("人事"));
        JSONObject body = new JSONObject(server.lastBody("workbench/update"));
        // The added app follows the more tile, and only meetings (16) stays under "more apps".
        assertEquals("[6,3,2,-2147483648,13]", body.getJSONArray("mainComponentIdList").toString());
        assertEquals("[16]", body.getJSONArray("moreComponentIdList").toString());
    }

    @Test
    public void appRemovedFromTheGridGoesToMoreApps() throws Exception {
        openWorkbench();
        // Holding 任务 for 1000 ms brings up the option icon that removes it from the grid.
        host.hold("任务", 1000);
        host.tap("#option_icon");
        assertEquals("[已移出工作台]", host.takeToasts().toString());
        assertFalse(host.shows("任务"));
        // Nothing is sent yet, because the change waits until the tab is left.
        assertTrue(server.received("workbench/update").isEmpty());

        host.tap("#chatlist_num_frame");
        JSONObject body = new JSONObject(server.lastBody("workbench/update"));
        assertEquals("[6,2,-2147483648]", body.getJSONArray("mainComponentIdList").toString());
        // Task (3) leaves the main list, which becomes [6,2,-2147483648], and joins the end of the
        // more list.
        assertEquals("[13,16,3]", body.getJSONArray("moreComponentIdList").toString());
    }

    @Test
    public void appRemovedAfterAVisitToMoreAppsIsSynced() throws Exception {
        openWorkbench();
        // A round trip to "more apps" comes first, to show that a later removal is still synced.
        host.tap("更多");
        host.back();
        host.hold("工作汇报", 1000);
        host.tap("#option_icon");
        assertFalse(host.shows("工作汇报"));

        host.tap("#chatlist_num_frame");
        JSONObject body = new JSONObject(server.lastBody("workbench/update"));
        assertEquals("[6,3,-2147483648]", body.getJSONArray("mainComponentIdList").toString());
        assertEquals("[13,16,2]", body.getJSONArray("moreComponentIdList").toString());
    }

    @Test
    public void appsDraggedIntoAnotherOrderAreSynced() throws Exception {
        openWorkbench();
        // Dragging 审批 to 工作汇报's place moves approval behind report: [6,3,2] becomes [3,2,6], and
        // the more tile stays last.
        host.drag("审批", "工作汇报", 1000);

        host.tap("#chatlist_num_frame");
        JSONObject body = new JSONObject(server.lastBody("workbench/update"));
        assertEquals("[3,2,6,-2147483648]", body.getJSONArray("mainComponentIdList").toString());
    }
}
