/*
 * Drives the new-plan form through the test host and checks what the test server receives. A
 * filled form is posted under outdoorPlan and the screen returns to the field-work module. A form
 * with no title is stopped by a toast before any request is made. Both tests first call
 * openNewPlan so that the form is on screen.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanNewActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Visit plans, created from the field-work home (qywzk://outdoor/list): the plan goes to the
 * server with its title, content, times and the user in charge; a plan needs a title.
 */
public class OutdoorPlanTest extends AppTest {

    /**
     * Shared first steps: signs in, opens the field-work home by its link and taps the new-plan
     * button. The instanceof check makes the test fail at once if the form did not open.
     */
    private void openNewPlan() {
        host.signIn();
        host.openLink("qywzk://outdoor/list");
        host.tap("新建计划");
        assertTrue(host.current() instanceof ODPlanNewActivity);
    }

    @Test
    public void newPlanReachesTheServer() throws Exception {
        openNewPlan();

        host.type("#right_edit", "拜访万达");
        host.type("#mReportContentEdit", "带样品");
        host.tap("保存");

        JSONObject plan = new JSONObject(server.lastBody("outdoorPlan"));
        assertEquals("拜访万达", plan.getString("title"));
        assertEquals("带样品", plan.getString("content"));
        assertEquals(1001, plan.getJSONArray("owner").getLong(0));
        // No times are typed, so the form sends its own start and end, and the test expects them
        // one hour (3,600,000 ms) apart.
        assertEquals(3600000L, plan.getLong("endAt") - plan.getLong("startAt"));
        assertTrue(host.takeToasts().contains("计划已保存"));
        assertTrue(host.current() instanceof ODModuleActivity);
    }

    @Test
    public void planWithoutTitleIsRefused() {
        openNewPlan();

        host.type("#mReportContentEdit", "带样品");
        host.tap("保存");

        assertTrue(host.takeToasts().contains("请填写计划标题"));
        // received lists the requests made to that path, so an empty list shows the form refused
        // the plan before sending anything.
        assertTrue(server.received("outdoorPlan").isEmpty());
        assertTrue(host.current() instanceof ODPlanNewActivity);
    }
}
