/*
 * Drives the project statistics screens through the app host against seeded server replies, and
 * also calls the model's day-filling helpers directly. openStatistics seeds the project and its
 * task statistic, signs in and goes from the project home to the statistics, and each screen test
 * starts from there. The assertions check shown text, the current activity and the query the
 * server received.
 */
package com.pelvara.app.oa.projects;

import android.widget.TextView;

import com.pelvara.app.oa.projects.model.ProjectStatisticModel;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Project statistics: the project home's progress opens the statistics with the day's summary; the
 * member statistic shows a member's counts and re-sorting asks the server in the chosen order; the
 * completion pie opens its detail with the share of open tasks; the overdue pie counts an overdue
 * open task only as overdue; days without progress count zero.
 */
public class ProjectStatisticsTest extends AppTest {

    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1,\"userPermission\":2147483647}";

    private void openStatistics() {
        server.add("project/projects/v2.2", PROJECT);
        server.set("project/projects/7/statistic/task", "{\"taskStatistic\":{\"done\":3,\"todo\":1,\"delayedTodo\":1},"
                + "\"todayProcessStatistic\":{\"completed\":4,\"created\":2,\"delayed\":1},"
                + "\"memberTasks\":[{\"total\":5,\"done\":3,\"todo\":2,\"principalId\":\"1\","
                + "\"principalIdInfo\":{\"fullname\":\"张三\"}}],"
                + "\"priorityStatistic\":[{\"low\":2,\"middle\":1,\"high\":1}],"
                + "\"distributedStatistic\":[{\"distributed\":3,\"notDistributed\":1}]}");
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("项目进展");
    }

    @Test
    public void memberStatisticShowsTheCountsAndResortsOnTheServer() {
        openStatistics();
        assertTrue(host.current() instanceof ProjectStatisticalActivity);
        assertTrue(host.shows("完成了4个任务，新增2个任务，有1个任务变为逾期。"));

        host.tap("成员任务");
        assertTrue(host.current() instanceof ProjectStatisticBarActivity);
        assertTrue(host.shows("张三"));
        assertTrue(host.shows("5"));

        host.tap("#taskSort");
        host.tap("按完成量排序");

        List<StandInServer.Request> requests = server.received("project/projects/7/member/task");
        // Only the last request is checked, so any request made before the re-sort does not
        // matter; the one made after choosing the completion order must carry sort "3".
        assertEquals("3", requests.get(requests.size() - 1).query.get("sort"));
    }

    @Test
    public void completionPieShowsTheShareOfOpenTasks() {
        openStatistics();

        host.tap("#task_complete");

        assertTrue(host.current() instanceof ProjectStatisticDetailActivity);
        assertTrue(host.shows("进行中"));
        assertTrue(host.shows("25.0 %"));
    }

    @Test
    public void overduePieCountsOverdueTasksOnlyAsOverdue() {
        openStatistics();

        host.tap("#expir_chart");

        assertTrue(host.current() instanceof ProjectStatisticDetailActivity);
        assertTrue(host.shows("未逾期"));
        // The one open task is also the one delayed, so the not-overdue share is 1 − 1 = 0 and
        // reads 0.0 %.
        assertEquals("0.0 %", ((TextView) host.find("#record_count_ratio")).getText().toString());
    }

    @Test
    public void daysWithoutProgressCountZero() {
        List<ProjectStatisticModel> rows = new ArrayList<>();
        ProjectStatisticModel.parsingProcessData(rows, "{\"2023-11-02\":{\"created\":2,\"completed\":1}}");
        long day = 24 * 3600 * 1000L;
        // day is one day in milliseconds; begin is the day before the single parsed day, so the
        // range from begin to begin + 3 days yields three days with the parsed one in the middle
        // and two empty days around it.
        long begin = rows.get(0).date - day;

        List<ProjectStatisticModel> days = new ArrayList<>();
        ProjectStatisticModel.setInitData(begin, begin + 3 * day, rows, days);

        assertEquals(3, days.size());
        assertEquals(0, days.get(0).created);
        assertEquals(2, days.get(1).created);
        assertEquals(1, days.get(1).completed);
        assertEquals(begin + 2 * day, days.get(2).date);
        assertEquals(0, days.get(2).completed);
    }
}
