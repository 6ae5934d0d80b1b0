package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The task's principals: from the task detail they are listed by whether they have completed the
 * task, and an editor removing one after the confirmation saves the task without that principal; a
 * save the server refuses shows its message and keeps the principals listed; without the right to
 * edit the task, principals are only listed.
 */
public class TaskPrincipalTest extends AppTest {

    private void openPrincipals() {
        openPrincipals(2147483647);
    }

    private void openPrincipals(int rights) {
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":" + rights + ","
                + "\"principalIds\":[1002,1003],"
                + "\"uncompletedPrincipalIdsInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\"}],"
                + "\"completedPrincipalIdsInfo\":[{\"id\":\"1003\",\"fullname\":\"韩梅梅\"}]");
        host.tap("#item_principal");
    }

    @Test
    public void removedPrincipalIsSavedWithTheTask() throws Exception {
        openPrincipals();
        assertTrue(host.current() instanceof TaskPrincipalActivity);
        assertTrue(host.shows("未完成 1"));
        assertTrue(host.shows("已完成 1"));

        host.tap("#btn_delete");
        host.tap("删除");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("5", body.getString("taskId"));
        assertEquals("[1003]", body.getJSONObject("task").getJSONArray("principalIds").toString());
    }

    @Test
    public void refusedSaveShowsTheServerMessage() {
        server.refuse("project/projects/tasks/edit", "{}", "任务已归档");
        openPrincipals();

        host.tap("#btn_delete");
        host.tap("删除");

        assertTrue(host.takeToasts().contains("任务已归档"));
        assertTrue(host.current() instanceof TaskPrincipalActivity);
        assertTrue(host.shows("李雷"));
    }

    @Test
    public void withoutTheRightToEditPrincipalsAreOnlyListed() {
        openPrincipals(2);

        assertTrue(host.shows("李雷"));
        assertFalse(host.shows("#btn_delete"));
        assertFalse(host.shows("新建"));
    }
}
