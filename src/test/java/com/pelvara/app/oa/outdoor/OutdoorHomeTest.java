package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The field-work home (qywzk://outdoor/list): today's plans of the user and the latest visits the
 * user may see, each opening its own screen, and the way to all of them.
 */
public class OutdoorHomeTest extends AppTest {

    @Test
    public void todaysPlansAndVisitsAreListed() throws Exception {
        // The plan's start and the visit's creation use the current time so both fall on today;
        // the plan ends an hour (3600000 ms) later.
        long now = System.currentTimeMillis();
        server.add("outdoorPlan", "{\"id\":41,\"title\":\"回访万达\",\"content\":\"带合同\",\"startAt\":" + now
                + ",\"endAt\":" + (now + 3600000) + ",\"status\":0,\"owner\":[1001],\"createdById\":1001}");
        server.add("outdoor", "{\"id\":31,\"title\":\"拜访恒隆\",\"place\":\"南京西路1266号\",\"createdAt\":" + now
                + ",\"createdById\":1002,\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}");
        host.signIn();

        host.openLink("qywzk://outdoor/list");

        assertTrue(host.shows("回访万达"));
        assertTrue(host.shows("拜访恒隆"));
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("地址 南京西路1266号"));
        // The plan request must ask for user 1001's plans with type 2, and the visit request must
        // send type 0 with a limit of 5.
        JSONObject plans = new JSONObject(server.lastBody("outdoorPlan/list"));
        assertEquals(1001, plans.getJSONArray("createdByIds").getLong(0));
        assertEquals(2, plans.getInt("type"));
        JSONObject visits = new JSONObject(server.lastBody("outdoor/list"));
        assertEquals(0, visits.getInt("type"));
        assertEquals(5, visits.getInt("limit"));

        host.tap("回访万达");
        assertTrue(host.current() instanceof ODPlanDetailActivity);
        assertTrue(host.shows("带合同"));
        // Back returns to the home so the all-visits entry can be tapped.
        host.back();
        host.tap("#mOutdoorAllView");
        assertTrue(host.current() instanceof OutdoorListActivity);
        assertTrue(host.shows("拜访恒隆"));
    }

    @Test
    public void withoutPlansOrVisitsTheHomeOffersToStartThem() {
        host.signIn();

        host.openLink("qywzk://outdoor/list");

        assertTrue(host.shows("新建计划"));
        assertFalse(host.shows("外勤轨迹"));
    }

    @Test
    public void visitsWithoutAnItemListOfferToStartOne() {
        // total 0 with items null must still bring up the offer to start a visit.
        server.answer("outdoor/list", "{}", "{\"total\":0,\"items\":null}");
        host.signIn();

        host.openLink("qywzk://outdoor/list");

        assertTrue(host.shows("发起拜访"));
    }
}
