package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Who may see a task: the detail names the people of the task's visibility, its row opens them
 * listed, and an editor removing one after the confirmation saves the task without that person.
 */
public class TaskScopeTest extends AppTest {

    @Test
    public void removedPersonLeavesTheVisibility() throws Exception {
        host.signIn();
        TaskSeeds.addressBook(host, server);
        TaskSeeds.task(server, "\"status\":\"0\",\"userPermission\":2147483647,\"userScope\":[1002,1003]");
        host.openLink("qywzk://task/detail?id=5");
        assertTrue(host.shows("李雷、韩梅梅"));

        host.tap("#item_scope");
        assertTrue(host.current() instanceof TaskScopeActivity);
        assertTrue(host.shows("韩梅梅"));
        host.tap("#btn_delete");
        host.tap("删除");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("5", body.getString("taskId"));
        assertEquals("[1003]", body.getJSONObject("task").getJSONArray("userScope").toString());
    }
}
