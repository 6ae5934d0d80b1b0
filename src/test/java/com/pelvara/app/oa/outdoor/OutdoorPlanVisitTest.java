/*
 * Seeds plans on the test server and starts visits in two ways: from a plan card on the field-work
 * home, or from the link menu of the visit form. The tests check how the chosen plan and its
 * customers reach the form and the posted visit. KnownAddress is installed as a shadow, and its
 * static street is what the device's geocoder reports. OutdoorSeeds.deviceAt sets that street
 * together with the position. noStreet clears it around each test so a street cannot carry over
 * from one test to the next.
 */
package com.pelvara.app.oa.outdoor;

import android.widget.TextView;

import com.pelvara.app.oa.outdoor.moudle.attendance.ODAttendanceActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.DateUtils;
import com.pelvara.app.oa.outdoor.moudle.plan.ODPlanListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A visit started from today's plan on the field-work home: the visit is linked to the plan and to
 * the customer the plan is for, and a customer without a place is marked where the visit is made.
 */
@Config(shadows = KnownAddress.class)
public class OutdoorPlanVisitTest extends AppTest {

    @Before
    @After
    public void noStreet() {
        KnownAddress.street = null;
    }

    @Test
    public void visitFromAPlanIsLinkedToItsCustomer() throws Exception {
        // The plan is stamped with the current time so it falls in today's list, and its endAt is
        // one hour later.
        long now = System.currentTimeMillis();
        server.add("outdoorPlan", "{\"id\":41,\"title\":\"回访万达\",\"startAt\":" + now + ",\"endAt\":" + (now + 3600000)
                + ",\"status\":0,\"owner\":[1001],\"createdById\":1001,"
                + "\"relate\":{\"customer\":[{\"type\":\"customer\",\"id\":\"501\",\"title\":\"万达集团\"}]}}");
        // The saved defaults report visits to the colleague, which is why reportToIds is checked
        // against that id below.
        OutdoorSeeds.visitsReportedTo(server, OutdoorSeeds.LILEI);
        host.signIn();
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");
        host.openLink("qywzk://outdoor/list");

        // The plan card's start-visit button leads to the sign-in choice, and tapping 签到 opens the
        // visit form already filled from the plan.
        host.tap("开始拜访");
        host.tap("签到");
        assertTrue(host.current() instanceof ODAttendanceActivity);
        assertTrue(host.shows("关联客户 - 万达集团"));
        assertTrue(host.shows("关联拜访计划 - 回访万达"));
        host.tap("发送");
        // the customer has no place yet: it is marked where the visit is made
        assertTrue(host.shows("标记客户位置"));
        host.tap("保存");

        // Sending happens in the background, so the host runs its loop until the outdoor post
        // appears, for up to 10,000 ms. Without this wait the body read below could be missing.
        assertTrue(host.runUntil(() -> !server.received("outdoor").isEmpty(), 10000));
        JSONObject visit = new JSONObject(server.lastBody("outdoor"));
        assertEquals("501", visit.getJSONObject("relate").getJSONArray("customer").getJSONObject(0).getString("id"));
        assertEquals(OutdoorSeeds.LILEI, visit.getJSONArray("reportToIds").getLong(0));
        assertEquals("41", visit.getJSONObject("relate").getJSONArray("outdoorPlan").getJSONObject(0).getString("id"));
        // Marking the customer's place is a separate request, and its place holds the street that
        // deviceAt gave the geocoder.
        JSONObject customer = new JSONObject(server.lastBody("customer/coordinate/update"));
        assertEquals("501", customer.getString("customerId"));
        assertTrue(customer.toString(), customer.getString("place").contains("人民大道200号"));
        assertTrue(host.takeToasts().contains("拜访签到成功"));
    }

    @Test
    public void planPickedFromTheDaysPlansIsLinkedAndAsksForItsCustomer() throws Exception {
        long now = System.currentTimeMillis();
        // This plan has no relate block, so it brings no customer with it.
        server.add("outdoorPlan", "{\"id\":42,\"title\":\"拜访恒隆\",\"startAt\":" + now + ",\"endAt\":" + (now + 3600000)
                + ",\"status\":0,\"owner\":[1001],\"createdById\":1001}");
        OutdoorSeeds.visitsReportedTo(server, OutdoorSeeds.LILEI);
        host.signIn();
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");
        // The link opens the visit form directly, with nothing linked yet.
        host.openLink("qywzk://outdoor/signIn");

        host.tap("关联");
        host.tap("关联拜访计划");
        assertTrue(host.current() instanceof ODPlanListActivity);
        // the user's own plans of the day
        JSONObject query = new JSONObject(server.lastBody("outdoorPlan/list"));
        assertEquals(1001, query.getJSONArray("createdByIds").getLong(0));
        // beginTime must equal the start of today as computed by DateUtils.startOfDayMillis, so
        // the list query is anchored to the start of the day and not to the current moment.
        assertEquals(DateUtils.startOfDayMillis(now), query.getLong("beginTime"));
        host.tap("拜访恒隆");
        host.tap("完成");

        assertTrue(host.current() instanceof ODAttendanceActivity);
        assertTrue(host.shows("关联拜访计划 - 拜访恒隆"));
        // a visit of a plan is made at the plan's customer
        host.tap("发送");
        // A linked plan alone is not enough: with no customer the send is refused by a toast, and
        // the empty outdoor list shows nothing was posted.
        assertTrue(host.takeToasts().contains("请先关联客户"));
        assertTrue(server.received("outdoor").isEmpty());
    }

    @Test
    public void planPickedOnAVisitWithTwoCustomersAddsItsCustomerOnce() throws Exception {
        long now = System.currentTimeMillis();
        // Two plans for today: the first links two customers and the second links a third.
        server.add("outdoorPlan", "{\"id\":41,\"title\":\"回访万达\",\"startAt\":" + now + ",\"endAt\":" + (now + 3600000)
                + ",\"status\":0,\"owner\":[1001],\"createdById\":1001,\"relate\":{\"customer\":["
                + "{\"type\":\"customer\",\"id\":\"501\",\"title\":\"万达集团\"},{\"type\":\"customer\",\"id\":\"502\",\"title\":\"恒隆广场\"}]}}");
        server.add("outdoorPlan", "{\"id\":42,\"title\":\"拜访来福士\",\"startAt\":" + (now + 1000) + ",\"endAt\":" + (now + 3600000)
                + ",\"status\":0,\"owner\":[1001],\"createdById\":1001,"
                + "\"relate\":{\"customer\":[{\"type\":\"customer\",\"id\":\"503\",\"title\":\"来福士\"}]}}");
        OutdoorSeeds.visitsReportedTo(server, OutdoorSeeds.LILEI);
        host.signIn();
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");
        host.openLink("qywzk://outdoor/list");
        host.tap("开始拜访");
        host.tap("签到");
        // The form joins customer titles with 、 after the 关联客户 - prefix.
        assertTrue(host.shows("关联客户 - 万达集团、恒隆广场"));

        host.tap("关联");
        host.tap("关联拜访计划");
        host.tap("拜访来福士");
        host.tap("完成");

        assertTrue(host.current() instanceof ODAttendanceActivity);
        // The label is found by its old text and must now list three titles in order. The picked
        // plan's customer is appended once, after the two already there.
        assertEquals("关联客户 - 万达集团、恒隆广场、来福士", ((TextView) host.find("关联客户 - 万达集团")).getText().toString());
    }

    @Test
    public void planListGoesBackADay() throws Exception {
        // No plans are seeded, so today's list is empty.
        host.signIn();
        OutdoorSeeds.deviceAt(host, 31.2304, 121.4737, "人民大道200号");
        host.openLink("qywzk://outdoor/signIn");
        host.tap("关联");
        host.tap("关联拜访计划");
        assertTrue(host.shows("当天没有拜访计划"));

        // The left arrow moves the list back one day and queries the server again.
        host.tap("#mLeftDateImg");

        JSONObject query = new JSONObject(server.lastBody("outdoorPlan/list"));
        // 86,400,000 ms is one day, so beginTime must be the start of yesterday. Offset 0 shows
        // that paging restarted for the new day.
        assertEquals(DateUtils.startOfDayMillis(System.currentTimeMillis() - 86400000L), query.getLong("beginTime"));
        assertEquals(0, query.getInt("offset"));
        // The header shows the queried day in the yyyy年MM月dd日 pattern, formatted here from the
        // same beginTime.
        assertTrue(host.shows(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(query.getLong("beginTime")))));
    }
}
