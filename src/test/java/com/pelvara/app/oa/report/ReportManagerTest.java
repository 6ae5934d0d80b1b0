/*
 * Each test seeds the template list and a statistics answer, opens the report list and enters 汇报管理
 * through openTeamReports, then checks the statistics requests, the grid of people who have not
 * submitted and the remind requests posted to assistant/remind/batch. TEAM is the common answer:
 * one report by 1003, who is also the only committed user, and 1002 as the only uncommitted one.
 * The grid tests build 12 and 13 uncommitted users with the same loop, one on each side of what
 * the grid holds before it offers 更多.
 */
package com.pelvara.app.oa.report;

import com.pelvara.app.oa.report.activity.ReportManagerActivity;
import com.pelvara.app.oa.report.activity.ReportManagerMoreInfoActivity;
import com.pelvara.app.oa.report.activity.SendMesRemindCommitActivity;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Team reports for a report admin: the day's statistics list the reports sent to me and who has
 * or has not submitted, a listed report opens, and everyone who has not submitted is reminded;
 * more people than the grid holds are listed in full, and one of them is reminded alone; as many
 * as the grid holds are all shown in it, and the last of them is reminded from the grid.
 */
public class ReportManagerTest extends AppTest {

    /**
     * Each count agrees with its one-entry list, so 未提交(1) and 已提交(1) hold whichever of the two
     * the screen reads.
     */
    private static final String TEAM = "{\"reportList\":{\"total\":1,\"items\":[{\"id\":\"2001\",\"title\":\"周五日报\","
            + "\"createdByIdInfo\":{\"id\":\"1003\",\"fullname\":\"韩梅梅\"},\"createdAt\":1797600000000,\"type\":1,"
            + "\"content\":\"拜访三家客户\"}]},\"committedUsers\":[{\"userIdInfo\":{\"id\":\"1003\",\"fullname\":\"韩梅梅\",\"avatar\":\"a3.png\"}}],"
            + "\"uncommittedUsersInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\",\"avatar\":\"a2.png\"}],\"committed\":1,\"uncommitted\":1}";

    /** The signed-in user is a report admin (featureRoles 1 in the seed's profile). */
    private void openTeamReports(String statistics) {
        // The statistics request takes the first template's id and type, which the first test
        // checks as template t1 and type 1, so the template list must be seeded before the screen
        // opens.
        server.set("reports/templates", "[{\"id\":\"t1\",\"name\":\"日报\",\"type\":1,\"templateClass\":\"basic\","
                + "\"templateNodeDTOList\":[]}]");
        server.set("reports/statistics", statistics);
        host.signIn();
        host.openLink("qywzk://report/list");
        host.tap("汇报管理");
        assertTrue(host.current() instanceof ReportManagerActivity);
    }

    @Test
    public void teamStatisticsShowWhoSubmittedAndOpenAReport() {
        // Seeding the report under reports lets a tap in the statistics open its detail; the empty
        // comment list is what that detail loads for its comments.
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1003\",\"createdAt\":\"1797600000000\","
                + "\"reportToIds\":[1001],\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        server.set("comments/list/withLog", "[]");
        openTeamReports(TEAM);

        assertEquals("1", server.received("reports/statistics").get(0).query.get("type"));
        assertEquals("t1", server.received("reports/statistics").get(0).query.get("template"));
        assertTrue(host.shows("周五日报"));
        assertTrue(host.shows("未提交(1)"));
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("已提交(1)"));

        // 收起 folds the uncommitted grid away, and the same button then reads 展开.
        host.tap("收起");
        assertFalse(host.shows("李雷"));
        assertTrue(host.shows("展开"));

        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }

    @Test
    public void everyoneWhoHasNotSubmittedIsReminded() throws Exception {
        // The remind screen asks this path for the uncommitted users with commit 0; this answer
        // makes 1002 the only target.
        server.set("reports/statistics/users", "{\"uncommittedUsersInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\",\"avatar\":\"a2.png\"}],\"uncommitted\":1}");
        openTeamReports(TEAM);
        host.tap("#textview_remindcommit");

        assertTrue(host.current() instanceof SendMesRemindCommitActivity);
        assertEquals("0", server.received("reports/statistics/users").get(0).query.get("commit"));
        host.tap("#menu_item_report_text_commit");

        JSONObject body = new JSONObject(server.lastBody("assistant/remind/batch"));
        assertEquals("1002", body.getJSONArray("targetIds").getString(0));
        // The message must name the template, 日报, and not the generic 汇报, so the template's name
        // has to reach the remind screen.
        assertTrue(body.getString("messageContent").endsWith("的日报还未提交，请尽快提交"));
        assertFalse(body.getString("messageContent").contains("的汇报"));
        assertTrue(host.takeToasts().contains("提醒成功"));
        assertFalse(host.current() instanceof SendMesRemindCommitActivity);
    }

    @Test
    public void asManyWhoHaveNotSubmittedAsTheGridHoldsAreAllShown() throws Exception {
        // Builds ids 2001 to 2012 named 同事1 to 同事12, with a comma before every element but the
        // first.
        StringBuilder users = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            users.append(i > 1 ? "," : "").append("{\"id\":\"").append(2000 + i).append("\",\"fullname\":\"同事").append(i).append("\"}");
        }
        openTeamReports("{\"reportList\":{\"total\":0,\"items\":[]},\"committedUsers\":[],\"uncommittedUsersInfo\":["
                + users + "],\"committed\":0,\"uncommitted\":12}");
        assertTrue(host.shows("同事12"));
        assertFalse(host.shows("更多"));

        // Tapping a face in the grid offers 提醒, which opens the remind screen for that person
        // alone.
        host.tap("同事12");
        host.tap("提醒");
        assertTrue(host.current() instanceof SendMesRemindCommitActivity);
        host.tap("#menu_item_report_text_commit");
        JSONObject body = new JSONObject(server.lastBody("assistant/remind/batch"));
        assertEquals(1, body.getJSONArray("targetIds").length());
        assertEquals("2012", body.getJSONArray("targetIds").getString(0));
    }

    @Test
    public void oneOfManyWhoHaveNotSubmittedIsRemindedFromTheFullList() throws Exception {
        StringBuilder users = new StringBuilder();
        for (int i = 1; i <= 13; i++) {
            users.append(i > 1 ? "," : "").append("{\"id\":\"").append(2000 + i).append("\",\"fullname\":\"同事").append(i).append("\"}");
        }
        // The full list screen asks this path itself; seeding it with the same 13 users lets 同事13,
        // hidden from the grid, appear there.
        server.set("reports/statistics/users", "{\"uncommittedUsersInfo\":[" + users + "],\"uncommitted\":13}");
        openTeamReports("{\"reportList\":{\"total\":0,\"items\":[]},\"committedUsers\":[],\"uncommittedUsersInfo\":["
                + users + "],\"committed\":0,\"uncommitted\":13}");
        assertFalse(host.shows("同事13"));
        host.tap("更多");

        assertTrue(host.current() instanceof ReportManagerMoreInfoActivity);
        assertEquals("0", server.received("reports/statistics/users").get(0).query.get("commit"));
        assertTrue(host.shows("同事13"));
        host.tap("同事13");
        host.tap("提醒");
        assertTrue(host.current() instanceof SendMesRemindCommitActivity);
        host.tap("#menu_item_report_text_commit");

        JSONObject body = new JSONObject(server.lastBody("assistant/remind/batch"));
        assertEquals(1, body.getJSONArray("targetIds").length());
        assertEquals("2013", body.getJSONArray("targetIds").getString(0));
        // A single users request proves the remind screen, opened from the full list, does not ask
        // again, and closing it returns to the full list.
        assertEquals(1, server.received("reports/statistics/users").size());
        assertTrue(host.current() instanceof ReportManagerMoreInfoActivity);
    }
}
