/*
 * Seeds visits and plans on the test server and checks the visit-record list and the routes into a
 * visit's detail. One test opens the list link, taps a row and expects one fetch of that visit by
 * its id. Another checks the empty-list message. The third reaches the same detail through a plan
 * whose relate block links the visit, by way of the list of linked visits.
 */
package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.moudle.attendance.ODAssociateOutdoorListActivity;
import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The visit records (qywzk://outdoor/realList): the visits the server lists, a row opening the
 * visit with its content and place; a visit linked to a plan opens from the plan.
 */
public class OutdoorRecordsTest extends AppTest {

    @Test
    public void listedVisitOpensItsDetail() {
        server.add("outdoor", "{\"id\":31,\"title\":\"拜访万达\",\"content\":\"谈合同\",\"place\":\"上海市黄浦区人民大道200号\","
                + "\"createdAt\":1797600000000,\"createdById\":1001,\"startAt\":1797600000000,\"endAt\":1797603600000,\"status\":1}");
        host.signIn();

        host.openLink("qywzk://outdoor/realList");
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
        host.tap("拜访万达");

        assertTrue(host.current() instanceof OutdoorDetailActivity);
        // Exactly one request to outdoor/31: the detail loads the tapped visit once, by its id.
        assertEquals(1, server.received("outdoor/31").size());
        assertTrue(host.shows("谈合同"));
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
    }

    @Test
    public void noVisitsSaysSo() {
        host.signIn();

        host.openLink("qywzk://outdoor/realList");

        // With nothing seeded, the list shows its empty message.
        assertTrue(host.shows("暂无拜访记录"));
    }

    @Test
    public void visitLinkedToAPlanOpensFromThePlan() {
        long now = System.currentTimeMillis();
        server.add("outdoor", "{\"id\":31,\"title\":\"拜访万达\",\"content\":\"谈合同\",\"place\":\"上海市黄浦区人民大道200号\","
                + "\"createdAt\":" + now + ",\"createdById\":1001,\"status\":1}");
        // The plan's relate.outdoor entry holds the visit's id as a string. Its title is what the
        // plan screen shows after the 关联拜访 - prefix.
        server.add("outdoorPlan", "{\"id\":41,\"title\":\"回访万达\",\"content\":\"带合同\",\"startAt\":" + now
                + ",\"endAt\":" + (now + 3600000) + ",\"status\":1,\"owner\":[1001],\"createdById\":1001,"
                + "\"relate\":{\"outdoor\":[{\"type\":\"outdoor\",\"id\":\"31\",\"title\":\"拜访万达\"}]}}");
        host.signIn();
        host.openLink("qywzk://outdoor/list");
        host.tap("回访万达");

        // Tapping the link opens the list of linked visits, not the visit itself.
        host.tap("关联拜访 - 拜访万达");
        assertTrue(host.current() instanceof ODAssociateOutdoorListActivity);
        host.tap("拜访万达");

        assertTrue(host.current() instanceof OutdoorDetailActivity);
        assertTrue(host.shows("谈合同"));
    }
}
