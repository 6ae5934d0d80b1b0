/*
 * Checks the sub-task list reached from a task detail: the header count and progress come from the
 * seeded task's children, a tapped child loads its own detail, and a sub-task made from the list
 * is posted with its parent.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sub-tasks: from the task detail the sub-task list shows the task's sub-tasks with how many are
 * done, and a tapped sub-task opens its own detail; a sub-task added from the list is listed.
 */
public class SubTaskListTest extends AppTest {

    @Test
    public void subTasksAreListedWithTheirProgressAndOpen() {
        // Task 5 gets two children, one with status 1 and one with status 0, and
        // completedChildTask 1; together they give the count of 2 and the progress 1/2.
        TaskSeeds.task(server, "\"status\":\"0\",\"completedChildTask\":1,"
                + "\"children\":[{\"id\":\"6\",\"title\":\"画线框\",\"status\":\"1\",\"principalIds\":[]},"
                + "{\"id\":\"8\",\"title\":\"写文案\",\"status\":\"0\",\"principalIds\":[]}]");
        server.add("project/projects/tasks", "{\"id\":\"8\",\"title\":\"写文案\",\"content\":\"\","
                + "\"principalIds\":[],\"likeCount\":\"0\",\"status\":\"0\"}");
        host.signIn();

        host.openLink("qywzk://task/detail?id=5");
        host.tap("#item_sub_task");
        assertTrue(host.current() instanceof SubTaskListActivity);
        assertTrue(host.shows("2个子任务"));
        assertTrue(host.shows("1/2"));
        assertTrue(host.shows("画线框"));

        host.tap("写文案");
        assertTrue(host.current() instanceof TaskDetailActivity);
        // Opening the child loads its own detail, id 8, exactly once.
        assertEquals(1, server.received("project/projects/tasks/8").size());
    }

    @Test
    public void addedSubTaskIsListed() throws Exception {
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647");
        host.tap("#item_sub_task");
        host.tap("新建");
        host.type("#task_title", "画线框");
        host.tap("确定");

        // The new sub-task is posted with the opened task, id 5, as its parent.
        assertEquals("5", new JSONObject(server.lastBody("project/projects/tasks")).getJSONObject("parent").getString("id"));
        assertTrue(host.current() instanceof SubTaskListActivity);
        assertTrue(host.shows("1个子任务"));
        assertTrue(host.shows("画线框"));
    }
}
