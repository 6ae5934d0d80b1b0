/*
 * Favourites one seeded report from its detail screen's menu, checks the body posted to the
 * favorites endpoint and the toast, then opens the collection screen and reopens the report by
 * tapping its title. The server answers are set before sign-in, so the detail screen finds them as
 * soon as the link opens it.
 */
package com.pelvara.app.oa.collection;

import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Favourites: a report kept from its detail's menu reaches the server, is listed among my
 * favourites and opens again from there.
 */
public class FavouriteTest extends AppTest {

    @Test
    public void reportKeptFromItsDetailIsListedAndOpens() throws Exception {
        // Report 2001's title is what gets tapped in the collection list, and its content is what
        // the reopened detail must show.
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://report/detail?id=2001");
        host.tap("#more");
        host.tap("收藏");

        JSONObject kept = new JSONObject(server.lastBody("favorites"));
        assertEquals("2001", kept.getString("favoriteObjectId"));
        // The test pins the type code a report is favourited with, compared as a string just as
        // the body carries it.
        assertEquals("101", kept.getString("favoriteObjectType"));
        assertTrue(host.takeToasts().contains("收藏成功"));

        host.openLink("qywzk://setting/collection");
        assertTrue(host.current() instanceof CollectionActivity);
        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }
}
