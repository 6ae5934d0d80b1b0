package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * My task lists: the task home opens a list for its entry, the list shows the tasks the server
 * gives, the sort chosen in the sort dialog reloads the list in that order, an entry of mine asks
 * for its type instead of a time range, and the done tab asks for completed tasks.
 */
public class TaskListTest extends AppTest {

    private Map<String, String> lastQuery() {
        List<StandInServer.Request> requests = server.received("project/v2/tasks/myTasks");
        return requests.get(requests.size() - 1).query;
    }

    @Test
    public void todayListShowsTasksAndReloadsInTheChosenOrder() {
        server.set("project/v2/tasks/myTasks", "{\"items\":[{\"id\":5,\"title\":\"整理需求\",\"status\":0,"
                + "\"priority\":1,\"project\":{\"title\":\"官网改版\"}}]}");
        host.signIn();

        host.openLink("qywzk://task/list");
        host.tap("今日待办");
        assertTrue(host.current() instanceof TaskListNActivity);
        assertTrue(host.shows("整理需求"));
        assertEquals("0", lastQuery().get("areaType"));
        assertEquals("4", lastQuery().get("sort"));

        host.tap("#action_grade_search");
        host.tap("按截止时间排序");

        assertEquals("126", lastQuery().get("sort"));
        assertEquals("1", lastQuery().get("status"));
    }

    @Test
    public void myEntryAsksForItsTypeAndTheDoneTabForCompletedTasks() {
        host.signIn();

        host.openLink("qywzk://task/list");
        host.tap("我创建的");
        assertEquals("2", lastQuery().get("type"));
        assertFalse(lastQuery().containsKey("areaType"));

        host.tap("已完成");
        assertEquals("2", lastQuery().get("status"));
        assertEquals("2", lastQuery().get("type"));
    }

    /**
     * 下属待办: the subordinate filter's task name goes with every request of the list from the
     * one that applies it on, a reload for a new sort among them, so the list keeps to the filter.
     */
    @Test
    public void subordinateFilterStaysForLaterLoads() {
        server.set("sub/task/detail", "{\"user\":[1002]}");
        server.answer("project/employee/tasks", "{\"titles\":\"周报\"}",
                "{\"items\":[{\"id\":7,\"title\":\"写周报\",\"status\":0,\"priority\":1}]}");
        server.answer("project/employee/tasks", "{}", "{\"items\":[{\"id\":7,\"title\":\"写周报\",\"status\":0,"
                + "\"priority\":1},{\"id\":8,\"title\":\"订会议室\",\"status\":0,\"priority\":1}]}");
        host.signIn();
        host.openLink("qywzk://task/list");
        host.tap("下属待办");
        assertTrue(host.current() instanceof TaskListNActivity);
        assertTrue(host.shows("订会议室"));

        int loaded = server.received("project/employee/tasks").size();

        host.tap("#action_create");
        host.type("#et_name", "周报");
        host.tap("#btn_ok");
        host.tap("#action_grade_search");
        host.tap("按截止时间排序");

        List<StandInServer.Request> requests = server.received("project/employee/tasks");
        assertTrue(requests.size() > loaded);
        assertEquals("126", requests.get(requests.size() - 1).query.get("sort"));
        for (StandInServer.Request request : requests.subList(loaded, requests.size())) {
            assertEquals("周报", request.query.get("titles"));
        }
        assertTrue(host.shows("写周报"));
        assertFalse(host.shows("订会议室"));
    }
}
