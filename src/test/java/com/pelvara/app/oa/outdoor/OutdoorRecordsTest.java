package com.pelvara.app.oa.outdoor;

import com.pelvara.app.oa.outdoor.moudle.detail.OutdoorDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The visit records (qywzk://outdoor/realList): the visits the server lists, a row opening the
 * visit with its content and place.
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
        assertEquals(1, server.received("outdoor/31").size());
        assertTrue(host.shows("谈合同"));
        assertTrue(host.shows("上海市黄浦区人民大道200号"));
    }

    @Test
    public void noVisitsSaysSo() {
        host.signIn();

        host.openLink("qywzk://outdoor/realList");

        assertTrue(host.shows("暂无拜访记录"));
    }
}
