package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Commenting a task: from the task detail the comment screen sends what was typed for the task,
 * and the detail then reads its comments again.
 */
public class TaskCommentTest extends AppTest {

    @Test
    public void commentReachesTheServerForTheTask() throws Exception {
        TaskSeeds.openTask(host, server, "\"status\":\"0\"");
        host.tap("说点什么…");
        host.type("#report_content", "下周一前给初稿");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("comments"));
        assertEquals("下周一前给初稿", body.getString("content"));
        assertEquals("5", body.getString("objectId"));
        assertEquals(103, body.getInt("objectType"));
        assertTrue(host.current() instanceof TaskDetailActivity);
        assertEquals(2, server.received("comments/list/withLog").size());
    }
}
