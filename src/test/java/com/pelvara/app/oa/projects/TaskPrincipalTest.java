package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The task's principals: from the task detail they are listed by whether they have completed the
 * task, and an editor removing one after the confirmation saves the task without that principal.
 */
public class TaskPrincipalTest extends AppTest {

    @Test
    public void removedPrincipalIsSavedWithTheTask() throws Exception {
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647,"
                + "\"principalIds\":[1002,1003],"
                + "\"uncompletedPrincipalIdsInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\"}],"
                + "\"completedPrincipalIdsInfo\":[{\"id\":\"1003\",\"fullname\":\"韩梅梅\"}]");
        host.tap("#item_principal");
        assertTrue(host.current() instanceof TaskPrincipalActivity);
        assertTrue(host.shows("未完成 1"));
        assertTrue(host.shows("已完成 1"));

        host.tap("#btn_delete");
        host.tap("删除");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("5", body.getString("taskId"));
        assertEquals("[1003]", body.getJSONObject("task").getJSONArray("principalIds").toString());
    }
}
