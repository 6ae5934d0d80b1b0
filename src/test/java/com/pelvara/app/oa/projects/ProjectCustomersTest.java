package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Customers linked to a project: the settings list the project's customers; unlinking a chosen one
 * after the confirmation writes the rest back for the project and the list no longer shows it.
 */
public class ProjectCustomersTest extends AppTest {

    // every permission bit, editing the project's customers among them
    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1001,\"userPermission\":2147483647}";

    @Test
    public void unlinkedCustomerLeavesTheProject() throws Exception {
        server.add("project/projects/v2.2", PROJECT);
        server.add("project/projects", PROJECT);
        server.set("project/projects/customer/7", "{\"items\":[{\"id\":31,\"name\":\"星河科技\"},{\"id\":32,\"name\":\"远航贸易\"}]}");
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("#action_message");

        host.tap("关联客户");
        assertTrue(host.current() instanceof ProjectCustomerInfoActivity);
        assertTrue(host.shows("星河科技"));
        assertTrue(host.shows("远航贸易"));

        host.tap("编辑");
        host.tap("星河科技");
        host.tap("取消关联");
        host.tap("确定");

        JSONObject body = new JSONObject(server.lastBody("project/projects/customer/7"));
        assertEquals(7, body.getLong("projectId"));
        JSONArray items = body.getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals(32, items.getJSONObject(0).getLong("id"));
        assertFalse(host.shows("星河科技"));

        host.tap("完成");
        assertTrue(host.current() instanceof ProjectCustomerInfoActivity);
        assertFalse(host.shows("星河科技"));
        assertTrue(host.shows("远航贸易"));
    }
}
