/*
 * ring() signs in, seeds each plan on the server, turns the same JSON into ODPlanModel objects and
 * starts the alert screen with them as the SCHEDULE_DATA extra. The tests then read the first plan
 * and open it, or step to the next one and dismiss the screen.
 */
package com.pelvara.app.oa.outdoor;

import android.content.Intent;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.alert.ODPlanAlertActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.BaseScheduleAlertActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The alarm of visit plans: the screen shows the plan that is due and opens it; plans due at
 * once are shown one after another.
 */
public class OutdoorPlanAlarmTest extends AppTest {

    private static String plan(long id, String title, String content) {
        // Each plan starts now and ends an hour later, owned and created by user 1001.
        long now = System.currentTimeMillis();
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"startAt\":" + now
                + ",\"endAt\":" + (now + 3600000) + ",\"status\":0,\"owner\":[1001],\"createdById\":1001}";
    }

    private void ring(String... plans) {
        host.signIn();
        ArrayList<ODPlanModel> due = new ArrayList<>();
        for (String plan : plans) {
            // The plan is also seeded on the server, so the detail screen opened from the alert
            // can load it.
            server.add("outdoorPlan", plan);
            due.add(ODPlanModel.builder(plan));
        }
        host.start(new Intent(host.app(), ODPlanAlertActivity.class).putExtra(BaseScheduleAlertActivity.SCHEDULE_DATA, due));
    }

    @Test
    public void alarmShowsThePlanAndOpensIt() {
        ring(plan(41, "回访万达", "带合同"));

        assertTrue(host.shows("带合同"));
        host.tap("查看");
        assertTrue(host.current() instanceof ODPlanDetailActivity);
        assertTrue(host.shows("回访万达"));
    }

    @Test
    public void plansDueTogetherAreShownOneAfterAnother() {
        ring(plan(41, "回访万达", "带合同"), plan(42, "拜访恒隆", "送样品"));
        assertTrue(host.shows("带合同"));
        // Two due plans give the count 共2条; 下一条 moves to the second plan and 知道了 closes the alert.
        assertTrue(host.shows("共2条日程提醒"));

        host.tap("下一条");
        assertTrue(host.shows("送样品"));
        host.tap("知道了");

        // After 知道了 the alert activity must no longer be the current screen.
        assertFalse(host.current() instanceof ODPlanAlertActivity);
    }
}
