/*
 * Covers SearchActivity's search across all kinds. Each test answers search/v1.8/group for one
 * keyword, types that keyword into #search_view and submits it. It then checks what is shown, what
 * a tap opens, and which requests reached the server. Groups are keyed by docTypeId; the tests use
 * 1 for reports, and the last test uses an 8 that the screen does not handle as its own kind.
 */
package com.pelvara.app.oa.search;

import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.activity.SearchActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Searching everything: a keyword brings the server's hits grouped by kind, and a hit opens its
 * item; a kind with more hits than shown opens its own search; a keyword nothing matches says so.
 */
public class SearchTest extends AppTest {

    @Test
    public void hitsAreGroupedByKindAndOpenTheirItem() {
        // The one report hit has no numFound; its dbId 2001 is the id the detail screen later asks
        // for as reports/2001.
        server.answer("search/v1.8/group", "{\"query\":\"周五\"}", "{\"groupElements\":[{\"docTypeId\":\"1\",\"elements\":"
                + "[{\"id\":\"e1\",\"dbId\":\"2001\",\"docId\":\"d1\",\"title\":\"<em>周五</em>日报\",\"content\":\"拜访三家客户\","
                + "\"createAt\":\"1797600000000\",\"createByInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}]}]}");
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        // The detail screen's comments are answered with an empty list.
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://work/search");
        assertTrue(host.current() instanceof SearchActivity);
        host.type("#search_view", "周五");
        host.submit("#search_view");

        // The keyword is sent as the query parameter of the first group request.
        assertEquals("周五", server.received("search/v1.8/group").get(0).query.get("query"));
        assertTrue(host.shows("汇报"));
        // 李雷 comes from the hit's createByInfo fullname.
        assertTrue(host.shows("李雷"));

        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertFalse(server.received("reports/2001").isEmpty());
    }

    @Test
    public void keywordWithoutHitsSaysSo() {
        // An empty groupElements array is the no-hit case.
        server.answer("search/v1.8/group", "{\"query\":\"季报\"}", "{\"groupElements\":[]}");
        host.signIn();
        host.openLink("qywzk://work/search");
        host.type("#search_view", "季报");
        host.submit("#search_view");

        assertTrue(host.shows("没有搜索结果"));
    }

    @Test
    public void kindWithMoreHitsOpensItsOwnSearch() {
        // numFound 5 against one element shown is what gives the group its 更多汇报 entry.
        server.answer("search/v1.8/group", "{\"query\":\"周报\"}", "{\"groupElements\":[{\"docTypeId\":\"1\",\"numFound\":\"5\","
                + "\"elements\":[{\"id\":\"e1\",\"dbId\":\"2001\",\"docId\":\"d1\",\"title\":\"第一周<em>周报</em>\","
                + "\"content\":\"拜访三家客户\",\"createAt\":\"1797600000000\",\"createByInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}]}]}");
        server.set("search/type", "{\"elements\":[]}");
        host.signIn();
        host.openLink("qywzk://work/search");
        host.type("#search_view", "周报");
        host.submit("#search_view");

        host.tap("更多汇报");
        assertTrue(host.current() instanceof SearchByTypeActivity);
        // The one-kind search starts with the group's type 1 and the same keyword.
        assertEquals("1", server.received("search/type").get(0).query.get("type"));
        assertEquals("周报", server.received("search/type").get(0).query.get("query"));
    }

    @Test
    public void kindTheAppDoesNotKnowLeavesTheOtherHitsShown() {
        // The type 8 group comes first with numFound 5; the report group after it must still be
        // shown.
        server.answer("search/v1.8/group", "{\"query\":\"周五\"}", "{\"groupElements\":[{\"docTypeId\":\"8\",\"numFound\":\"5\","
                + "\"elements\":[{\"id\":\"e0\",\"docId\":\"d0\",\"title\":\"<em>周五</em>例会\",\"createAt\":\"1797600000000\"}]},"
                + "{\"docTypeId\":\"1\",\"elements\":[{\"id\":\"e1\",\"dbId\":\"2001\",\"docId\":\"d1\",\"title\":\"<em>周五</em>日报\","
                + "\"content\":\"拜访三家客户\",\"createAt\":\"1797600000000\",\"createByInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}]}]}");
        host.signIn();
        host.openLink("qywzk://work/search");
        host.type("#search_view", "周五");
        host.submit("#search_view");

        assertTrue(host.shows("周五日报"));
        // Tapping the unknown group's 更多 leaves SearchActivity in place, with its other hits still
        // shown.
        host.tap("更多");
        assertTrue(host.current() instanceof SearchActivity);
        assertTrue(host.shows("周五日报"));
    }
}
