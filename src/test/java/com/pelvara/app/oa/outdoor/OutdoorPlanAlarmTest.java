package com.pelvara.app.oa.outdoor;

import android.content.Intent;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.alert.ODPlanAlertActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.rebuild.BaseScheduleAlertActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

/**
 * The alarm of a visit plan: the screen shows the plan that is due and opens it.
 */
public class OutdoorPlanAlarmTest extends AppTest {

    @Test
    public void alarmShowsThePlanAndOpensIt() {
        long now = System.currentTimeMillis();
        String plan = "{\"id\":41,\"title\":\"回访万达\",\"content\":\"带合同\",\"startAt\":" + now
                + ",\"endAt\":" + (now + 3600000) + ",\"status\":0,\"owner\":[1001],\"createdById\":1001}";
        server.add("outdoorPlan", plan);
        host.signIn();
        ArrayList<ODPlanModel> due = new ArrayList<>();
        due.add(ODPlanModel.builder(plan));

        host.start(new Intent(host.app(), ODPlanAlertActivity.class).putExtra(BaseScheduleAlertActivity.SCHEDULE_DATA, due));

        assertTrue(host.shows("带合同"));
        host.tap("查看");
        assertTrue(host.current() instanceof ODPlanDetailActivity);
        assertTrue(host.shows("回访万达"));
    }
}
