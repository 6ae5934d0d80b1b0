package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Project news: a member posts news from the project home, it reaches the server for that
 * project and the home lists it (the default seed's server keeps it as the project's news); the
 * home lists the project's news and a tapped post opens it.
 */
public class ProjectNewsTest extends AppTest {

    // every permission bit, creating project posts among them
    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1,\"userPermission\":2147483647}";

    @Test
    public void newsPostedFromTheHomeReachesTheServerAndShowsThere() throws Exception {
        server.add("project/projects/v2.2", PROJECT);
        host.signIn();

        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("发布动态");
        host.type("#report_content", "首页初稿已完成");
        host.tap("发布");

        JSONObject body = new JSONObject(server.lastBody("project/projects/news/create"));
        assertEquals("7", body.getString("id"));
        assertEquals("首页初稿已完成", body.getJSONObject("projectNews").getString("content"));
        assertTrue(host.current() instanceof ProjectHomeActivity);
        assertTrue(host.shows("首页初稿已完成"));

        host.tap("首页初稿已完成");
        assertTrue(host.current() instanceof ProjectNewsDetailActivity);
        assertTrue(host.shows("首页初稿已完成"));
    }

    @Test
    public void homeListsTheNewsAndOpensAPost() {
        server.add("project/projects/v2.2", PROJECT);
        server.set("project/projects/7/news", "{\"items\":[{\"id\":\"31\",\"createdById\":\"1\",\"version\":0,"
                + "\"content\":\"首页初稿已完成\",\"createdAt\":\"1700000000000\"}]}");
        server.add("project/projects/news", "{\"id\":\"31\",\"createdById\":\"1\",\"content\":\"首页初稿已完成\",\"attachments\":[],"
                + "\"createdAt\":\"1700000000000\"}");
        host.signIn();

        host.openLink("qywzk://project/detail?projectId=7");
        assertTrue(host.shows("首页初稿已完成"));

        host.tap("首页初稿已完成");
        assertTrue(host.current() instanceof ProjectNewsDetailActivity);
        assertEquals(1, server.received("project/projects/news/31").size());
        assertTrue(host.shows("首页初稿已完成"));
    }
}
