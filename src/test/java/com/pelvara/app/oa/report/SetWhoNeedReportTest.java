/*
 * Drives the "who must report to me" screen through the host and the scripted server.
 * openWhoReportsToMe seeds one template and an empty statistics answer, enters with colleagues
 * loaded, and taps from the report list down to SetWhoNeedReportActivity. Each test then checks
 * both what the server received and what the screen shows.
 */
package com.pelvara.app.oa.report;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.calendar.CalendarSeeds;
import com.pelvara.app.oa.report.activity.SetWhoNeedReportActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Who must report to me: a report admin without anyone set picks a colleague from the address
 * book on the team reports' 下属汇报 screen; the pick is saved on the server and listed. The
 * people and departments already set are listed together.
 */
public class SetWhoNeedReportTest extends AppTest {

    /**
     * ContactManager.release runs after each test, so the contacts one test loaded are let go
     * before the next test starts.
     */
    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    private void openWhoReportsToMe() {
        // These are seeded before entering so the report list's template and statistics requests
        // find answers; the statistics hold no reports and no users.
        server.set("reports/templates", "[{\"id\":\"t1\",\"name\":\"日报\",\"type\":1,\"templateClass\":\"basic\","
                + "\"templateNodeDTOList\":[]}]");
        server.set("reports/statistics", "{\"reportList\":{\"total\":0,\"items\":[]},\"committedUsers\":[],"
                + "\"uncommittedUsersInfo\":[]}");
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://report/list");
        host.tap("汇报管理");
        host.tap("下属汇报");
        assertTrue(host.current() instanceof SetWhoNeedReportActivity);
    }

    @Test
    public void pickedColleagueIsSavedAndListed() throws Exception {
        openWhoReportsToMe();
        // The screen's first load asks for subordinates with type 1, the same type the save below
        // sends.
        assertEquals("1", server.received("reports/subordinates/get").get(0).query.get("type"));

        host.tap("添加");
        host.tap("李雷");
        host.tap("提交");

        // Only the last addOrUpdate body is read, and its subordinates array must hold the picked
        // colleague's id, 1002 for 李雷 in the seeded contacts.
        JSONObject body = new JSONObject(server.lastBody("reports/subordinates/addOrUpdate"));
        assertEquals("1", body.getString("type"));
        assertEquals("1002", body.getJSONArray("subordinates").getString(0));
        assertTrue(host.takeToasts().contains("更改成功"));
        assertTrue(host.current() instanceof SetWhoNeedReportActivity);
        assertTrue(host.shows("李雷"));
    }

    @Test
    public void loadedPeopleAndDepartmentsAreListed() {
        // This is seeded before opening because the screen loads while it opens. One person id and
        // one group id must come back as the names 李雷 and 研发部.
        server.set("reports/subordinates", "{\"subordinates\":[\"1002\"],\"subordinateGroups\":[\"11\"]}");
        openWhoReportsToMe();

        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("研发部"));
        assertTrue(host.shows("更改"));
    }
}
