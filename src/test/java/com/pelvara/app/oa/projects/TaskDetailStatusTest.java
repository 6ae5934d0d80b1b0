package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Viewing a task and completing it: the detail shows the task the server holds, the status button
 * offers what the user may do, and pressing it sends that action and then offers reopening.
 */
public class TaskDetailStatusTest extends AppTest {

    // permission bits: 1 << 1 complete, 1 << 2 undo completion
    @Test
    public void completingTheTaskSendsTheActionAndOffersReopening() throws Exception {
        server.seed("{\"match\":{\"project/projects/tasks/status\":[{\"action\":\"1\",\"taskId\":\"5\","
                + TaskSeeds.TASK + ",\"status\":\"1\",\"userPermission\":4}]}}");
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2");
        assertTrue(host.shows("整理需求"));
        assertTrue(host.shows("完成任务"));

        host.tap("完成任务");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/status"));
        assertEquals("1", body.getString("action"));
        assertEquals("5", body.getString("taskId"));
        assertTrue(host.shows("重新打开"));
    }
}
