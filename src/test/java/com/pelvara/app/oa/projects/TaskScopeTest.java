package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Who may see a task: the detail names the people of the task's visibility, its row opens them
 * listed, and an editor removing one after the confirmation saves the task without that person;
 * people chosen in the address book join those already there once, and choosing only those
 * already there saves nothing; choosing them again after a failed save saves again.
 */
public class TaskScopeTest extends AppTest {

    private void openTask(String userScope) {
        host.signIn();
        TaskSeeds.addressBook(host, server);
        TaskSeeds.task(server, "\"status\":\"0\",\"userPermission\":2147483647,\"userScope\":" + userScope);
        host.openLink("qywzk://task/detail?id=5");
    }

    @Test
    public void removedPersonLeavesTheVisibility() throws Exception {
        openTask("[1002,1003]");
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

    @Test
    public void chosenPeopleJoinTheVisibilityOnce() throws Exception {
        openTask("[1002]");
        host.tap("#item_scope");
        TaskScopeActivity scope = (TaskScopeActivity) host.current();

        scope.onSelect(Collections.singletonList(1002L), 0);
        host.settle();
        assertEquals(0, server.received("project/projects/tasks/edit").size());

        scope.onSelect(Arrays.asList(1003L, 1002L), 0);
        host.settle();
        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("[1002,1003]", body.getJSONObject("task").getJSONArray("userScope").toString());
    }

    @Test
    public void choosingAgainAfterAFailedSaveSavesAgain() throws Exception {
        openTask("[1002]");
        host.tap("#item_scope");
        TaskScopeActivity scope = (TaskScopeActivity) host.current();
        server.refuse("project/projects/tasks/edit", "{}", "保存失败");

        scope.onSelect(Collections.singletonList(1003L), 0);
        host.settle();
        scope.onSelect(Collections.singletonList(1003L), 0);
        host.settle();

        assertEquals(2, server.received("project/projects/tasks/edit").size());
        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("[1002,1003]", body.getJSONObject("task").getJSONArray("userScope").toString());
    }
}
