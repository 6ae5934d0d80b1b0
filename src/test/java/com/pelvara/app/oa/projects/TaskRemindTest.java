package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Task reminders: from the task detail a reminder time is added and saved for the task; the
 * principal is always reminded, the creator only when chosen.
 */
public class TaskRemindTest extends AppTest {

    @Test
    public void addedReminderIsSavedForTheTask() throws Exception {
        server.add("project/projects/task/reminds", "{\"id\":5,\"reminds\":[],\"remindCreator\":false}");
        TaskSeeds.openTask(host, server, "\"status\":\"0\"");
        host.tap("任务提醒");
        assertTrue(host.current() instanceof TaskRemindActivity);
        host.tap("添加提醒");
        host.tap("#positive_btn");
        host.tap("提醒创建人");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("project/projects/task/addReminds"));
        assertEquals(5, body.getLong("id"));
        assertEquals(1, body.getJSONArray("reminds").length());
        assertTrue(body.getBoolean("remindPrincipal"));
        assertTrue(body.getBoolean("remindCreator"));
        assertFalse(body.getBoolean("remindScope"));
        assertFalse(host.current() instanceof TaskRemindActivity);
    }
}
