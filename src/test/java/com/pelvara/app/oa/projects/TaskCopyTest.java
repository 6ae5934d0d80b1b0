package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Copying a task: from the task detail the copy goes to the chosen project's board under its new
 * name and reaches the server with the task it was copied from; without a name nothing is sent.
 */
public class TaskCopyTest extends AppTest {

    private void openCopy() {
        server.set("project/projects/tasks/choices", "{\"recent\":[],\"projects\":[{\"id\":7,\"title\":\"官网改版\"}]}");
        server.set("project/projects/tasks/taskBoards/7", "[{\"id\":11,\"title\":\"设计\"}]");
        // every permission bit, copying the task among them
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647");
        host.tap("#action_copy");
        assertTrue(host.current() instanceof CopyTaskActivity);
    }

    @Test
    public void copyGoesToTheChosenBoard() throws Exception {
        openCopy();
        host.tap("#select_project_layout");
        host.tap("官网改版");
        host.tap("设计");
        host.type("#et_name", "整理需求（二期）");
        host.tap("#action_create");

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/copy"));
        assertEquals(7, body.getLong("id"));
        assertEquals(11, body.getLong("taskBoardId"));
        assertEquals("整理需求（二期）", body.getString("title"));
        assertEquals("5", body.getString("sourceId"));
        assertTrue(host.current() instanceof TaskDetailActivity);
    }

    @Test
    public void copyWithoutNameIsNotSent() {
        openCopy();

        host.tap("#action_create");

        assertTrue(host.takeToasts().contains("任务名称不能为空"));
        assertEquals(0, server.received("project/projects/tasks/copy").size());
    }
}
