package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Copying a project: from the settings the chosen parts (basic information and members) are
 * copied into a new project under its own name; the copy reaches the server for the original
 * project, the success page names the new project and opens it. Without the basic information the
 * copy starts with an empty name and is not sent without one.
 */
public class ProjectCopyTest extends AppTest {

    // every permission bit, copying among them
    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"description\":\"新版首页\",\"ownerId\":1001,"
            + "\"ownerTitle\":\"王芳\",\"userPermission\":2147483647,\"visible\":1,"
            + "\"leaders\":[1001],\"leadersInfo\":[{\"id\":\"1001\",\"fullname\":\"王芳\"}],"
            + "\"participators\":[1002],\"participatorsInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\"}]}";

    private void openCopy() {
        server.add("project/projects/v2.2", PROJECT);
        server.add("project/projects", PROJECT);
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("#action_message");
        host.tap("复制项目");
        assertTrue(host.current() instanceof ProjectCopySelectActivity);
    }

    @Test
    public void copyWithMembersReachesTheServerAndOpensTheNewProject() throws Exception {
        server.answer("project/projects/copy", "{\"title\":\"官网改版二期\"}", "{\"id\":12,\"title\":\"官网改版二期\"}");
        server.add("project/projects/v2.2", "{\"id\":12,\"title\":\"官网改版二期\",\"userPermission\":1}");
        openCopy();
        host.tap("项目成员");
        host.tap("确定");
        assertTrue(host.current() instanceof ProjectSubCreateActivity);
        assertTrue(host.shows("官网改版"));

        host.type("#project_title", "官网改版二期");
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/projects/copy"));
        assertEquals("7", body.getString("id"));
        assertEquals("官网改版二期", body.getString("title"));
        assertTrue(body.getBoolean("containMembers"));
        assertFalse(body.getBoolean("containTaskBoard"));
        assertTrue(body.getJSONArray("participators").toString().contains("1002"));

        assertTrue(host.current() instanceof CopyProjectActivity);
        assertTrue(host.shows("已创建项目“官网改版二期”"));

        host.tap("#btn");
        assertTrue(host.current() instanceof ProjectHomeActivity);
        assertEquals("官网改版二期", host.current().getTitle().toString());
    }

    @Test
    public void copyWithoutBasicInformationNeedsAName() {
        openCopy();
        host.tap("基本信息");
        host.tap("确定");

        assertFalse(host.shows("官网改版"));
        host.tap("创建");

        assertEquals(0, server.received("project/projects/copy").size());
        assertTrue(host.current() instanceof ProjectSubCreateActivity);
    }
}
