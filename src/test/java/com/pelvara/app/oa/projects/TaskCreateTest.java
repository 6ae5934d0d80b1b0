/*
 * Creates tasks through the host and reads the request body the server received. One test uses the
 * task create link, one launches creation from project calendar parameters with a project and a
 * day, and one leaves the title empty to check that nothing is posted and the task screen stays
 * open.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.projects.model.ProjectCalendarParams;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating a task: from the create link the task reaches the server with what was typed; from a
 * project's calendar it also carries the project and the chosen day; without a title nothing is
 * sent.
 */
public class TaskCreateTest extends AppTest {

    @Test
    public void taskFromTheCreateLinkReachesTheServer() throws Exception {
        host.signIn();
        host.openLink("qywzk://task/create");
        host.type("#task_title", "整理需求");
        host.type("#task_content", "周五前交给设计");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks"));
        assertEquals("整理需求", body.getString("title"));
        assertEquals("周五前交给设计", body.getString("content"));
        assertFalse(host.current() instanceof TaskActivity);
        // The server's task listing now includes the created title.
        assertTrue(server.get("project/projects/tasks").contains("整理需求"));
    }

    @Test
    public void taskFromAProjectCalendarCarriesTheProjectAndDay() throws Exception {
        host.signIn();
        host.openLink("qywzk://task/list");
        // The task list link only provides a current activity; createTask is then called on it
        // with project 7 and the day 1700000000000 ms, and settle lets the opened task screen come
        // up before typing.
        ProjectCalendarParams params = new ProjectCalendarParams();
        params.projectId = 7;
        params.title = "官网改版";
        params.createTask(host.current(), 1700000000000L);
        host.settle();
        host.type("#task_title", "首页改稿");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks"));
        assertEquals("首页改稿", body.getString("title"));
        assertEquals(7, body.getLong("projectId"));
        // The chosen day is sent as the string form of the same millisecond value.
        assertEquals("1700000000000", body.getString("dueDate"));
    }

    @Test
    public void taskWithoutTitleIsNotSent() {
        host.signIn();
        host.openLink("qywzk://task/create");
        host.type("#task_content", "只有描述");
        host.tap("确定");

        assertNull(server.lastBody("project/projects/tasks"));
        assertTrue(host.current() instanceof TaskActivity);
    }
}
