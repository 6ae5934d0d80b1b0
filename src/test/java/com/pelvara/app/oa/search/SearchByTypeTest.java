/*
 * Walks the report list's one-kind search and its template picker, with server answers seeded per
 * route. The first test types a keyword, picks a template on ReportTemplateList, checks that the
 * latest search/type request carries type, query and template id, and then opens the hit. The
 * chat-files test answers searchmsg/doc with JSON null. The template test seeds usable, unusable
 * and deleted templates and toggles #checkbox.
 */
package com.pelvara.app.oa.search;

import com.pelvara.app.oa.report.activity.ReportTemplateList;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.app.oa.search.activity.SearchByTypeActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Searching one kind: the report list's search finds reports by keyword and by a template picked
 * from the company's report templates, and a hit opens its report. The template list puts stopped
 * templates in their own section and shows deleted ones when asked. The chat files' search stays
 * open when the server answers without data.
 */
public class SearchByTypeTest extends AppTest {

    @Test
    public void reportsAreFoundByKeywordAndTemplate() {
        // Both templates are usable; t2 is the one picked below, so its id must reach the search
        // query.
        server.set("reports/templates", "[{\"id\":\"t1\",\"name\":\"日报\",\"type\":1,\"usable\":true,\"templateClass\":\"basic\"},"
                + "{\"id\":\"t2\",\"name\":\"销售日报\",\"type\":9,\"usable\":true,\"templateClass\":\"custom\"}]");
        server.set("reports/templates/deleted", "[]");
        // The single hit has dbId 2001, which matches the report added below, and its createByInfo
        // supplies the 李雷 shown in the results.
        server.set("search/type", "{\"elements\":[{\"id\":\"e1\",\"dbId\":\"2001\",\"docId\":\"d1\",\"title\":\"<em>周五</em>日报\","
                + "\"content\":\"拜访三家客户\",\"createAt\":\"1797600000000\",\"createByInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"}}]}");
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        // Comments are answered with an empty list for the detail screen opened at the end.
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://report/list");
        host.tap("搜索");
        assertTrue(host.current() instanceof SearchByTypeActivity);

        host.type("#search_view", "周五");
        host.tap("#filter_switch");
        host.tap("#factor_template");
        assertTrue(host.current() instanceof ReportTemplateList);
        // The picker loads templates with admin=true; only the first templates request is
        // examined.
        assertEquals("true", server.received("reports/templates").get(0).query.get("admin"));
        host.tap("销售日报");
        assertTrue(host.current() instanceof SearchByTypeActivity);
        // Back on the search screen, the picked template's name is shown as the filter value.
        assertTrue(host.shows("销售日报"));
        host.tap("#filter_btn");

        // Earlier search/type requests are ignored; only the latest one, sent after #filter_btn,
        // must carry all three values.
        Map<String, String> query = server.received("search/type").get(server.received("search/type").size() - 1).query;
        assertEquals("1", query.get("type"));
        assertEquals("周五", query.get("query"));
        assertEquals("t2", query.get("reportTemplateId"));
        assertTrue(host.shows("李雷"));

        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }

    @Test
    public void chatFilesWithoutAnswerLeaveTheSearchOpen() {
        // The group search for 报价 returns one file group with numFound 5 but a single element,
        // which is what offers 更多文件.
        server.answer("search/v1.8/group", "{\"query\":\"报价\"}", "{\"groupElements\":[{\"docTypeId\":\"105\",\"numFound\":\"5\","
                + "\"elements\":[{\"id\":\"e1\",\"docId\":\"d1\",\"title\":\"<em>报价</em>单.xlsx\",\"createAt\":\"1797600000000\"}]}]}");
        // searchmsg/doc answers with a literal null, the no-data case; the search must stay open
        // and its waiting bar must be gone.
        server.answer("searchmsg/doc", "{}", "null");
        host.signIn();
        host.openLink("qywzk://work/search");
        host.type("#search_view", "报价");
        host.submit("#search_view");

        host.tap("更多文件");
        assertTrue(host.current() instanceof SearchByTypeActivity);
        assertFalse(server.received("searchmsg/doc").isEmpty());
        assertFalse(host.shows("#search_waiting_bar"));
    }

    @Test
    public void stoppedTemplatesHaveTheirSectionAndDeletedOnesShowWhenAsked() {
        // t4 is not usable, which should put it under 已停止; t5 appears only in the deleted list.
        server.set("reports/templates", "[{\"id\":\"t1\",\"name\":\"日报\",\"type\":1,\"usable\":true,\"templateClass\":\"basic\"},"
                + "{\"id\":\"t4\",\"name\":\"季度总结\",\"type\":9,\"usable\":false,\"templateClass\":\"custom\"}]");
        server.set("reports/templates/deleted", "[{\"id\":\"t5\",\"name\":\"旧周报\",\"type\":9,\"templateClass\":\"custom\"}]");
        host.signIn();
        host.openLink("qywzk://report/list");
        host.tap("搜索");
        host.tap("#filter_switch");
        host.tap("#factor_template");

        assertTrue(host.shows("已停止"));
        assertTrue(host.shows("季度总结"));
        // Deleted templates stay hidden until #checkbox is tapped.
        assertFalse(host.shows("旧周报"));
        host.tap("#checkbox");
        assertTrue(host.shows("旧周报"));
    }
}
