package com.pelvara.app.oa.projects;

import android.os.SystemClock;

import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The task report: from the task home the weekly report of the signed-in user lists the delayed
 * tasks first and the completed ones on their tab; stepping back asks for the week before, the
 * week to come cannot be asked for; the monthly report asks for the current month.
 */
public class TaskReportTest extends AppTest {

    private static final double DAY = 24 * 3600 * 1000;

    private Map<String, String> lastQuery() {
        List<StandInServer.Request> requests = server.received("project/task/statement");
        return requests.get(requests.size() - 1).query;
    }

    private void openReport() {
        server.set("project/task/statement", "{\"completed\":1,\"delayed\":1,\"created\":0,"
                + "\"completedTasks\":[{\"id\":5,\"title\":\"整理需求\",\"status\":1,\"priority\":1}],"
                + "\"delayedTasks\":[{\"id\":6,\"title\":\"画线框\",\"status\":0,\"priority\":1}],\"createdTasks\":[]}");
        host.signIn();
        host.openLink("qywzk://task/list");
        host.tap("任务报表");
    }

    @Test
    public void weeklyReportListsTheTasksOfEachKind() {
        openReport();

        assertTrue(host.current() instanceof TaskReportActivity);
        assertEquals("7", lastQuery().get("type"));
        assertEquals("1001", lastQuery().get("id"));
        assertTrue(host.shows("画线框"));
        assertFalse(host.shows("整理需求"));

        host.tap("完成任务");
        assertTrue(host.shows("整理需求"));
        assertFalse(host.shows("画线框"));
    }

    @Test
    public void stepsBackAWeekButNotPastTheCurrentOne() {
        openReport();
        long thisWeek = Long.parseLong(lastQuery().get("date"));

        host.tap("上周");
        // the week's last day at the time of the request
        assertEquals(7, Math.round((thisWeek - Long.parseLong(lastQuery().get("date"))) / DAY));

        host.tap("下周");
        assertEquals(0, Math.round((thisWeek - Long.parseLong(lastQuery().get("date"))) / DAY));
        int asked = server.received("project/task/statement").size();

        host.tap("下周");
        assertEquals(asked, server.received("project/task/statement").size());
    }

    @Test
    public void monthlyReportAsksForTheCurrentMonth() {
        openReport();

        host.tap("周报");
        host.tap("月报");

        assertEquals("30", lastQuery().get("type"));
        Calendar now = Calendar.getInstance();
        assertTrue(host.shows(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月"));
        assertTrue(host.shows("上月"));
    }

    /**
     * The report's own clock is the device's (the activity's class instrumented): on Sunday
     * 3 January 2027, before the Monday of week 1 (4 January), the report opens on the week that
     * holds the day, the last week of 2026, and asks for it.
     */
    @Test
    @Config(instrumentedPackages = "com.pelvara.app.oa.projects.TaskReportActivity")
    public void earlyJanuaryOpensOnTheWeekHoldingTheDay() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2027, Calendar.JANUARY, 3, 10, 0);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());

        openReport();

        assertTrue(host.current() instanceof TaskReportActivity);
        assertEquals("7", lastQuery().get("type"));
        assertEquals("2027-01-03", new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(Long.parseLong(lastQuery().get("date")))));
        assertTrue(host.shows("2026年第52周"));
        assertTrue(host.shows("12月28日~1月03日"));
    }
}
