package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new project's type: the chosen type opens its fields, a required field left empty is named and
 * keeps the fields open, and the project reaches the server with its type and the typed values.
 */
public class ProjectTypeTest extends AppTest {

    @Test
    public void projectReachesTheServerWithItsTypeAndFields() throws Exception {
        server.set("project/projects/query/allType", "[{\"id\":3,\"name\":\"研发项目\"}]");
        server.set("project/projects/query/half/3", "{\"halfCustomFields\":[],\"fullCustomFields\":"
                + "[{\"id\":41,\"name\":\"预算\",\"type\":2,\"level\":0,\"required\":1}]}");
        host.signIn();
        host.openLink("qywzk://project/create");
        host.type("#project_title", "官网改版");

        host.tap("#item_project_type");
        host.tap("研发项目");
        assertTrue(host.current() instanceof ProjectTypeActivity);
        assertTrue(host.shows("*"));
        host.tap("#ok");
        assertTrue(host.takeToasts().contains("预算为必填项,不能为空!"));
        assertTrue(host.current() instanceof ProjectTypeActivity);

        host.type("#ed_content", "50000");
        host.tap("#ok");
        assertTrue(host.current() instanceof ProjectActivity);
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/projects/create"));
        assertEquals(3, body.getLong("type"));
        JSONArray fields = body.getJSONObject("projectFieldValue").getJSONArray("fieldItemList");
        assertEquals(1, fields.length());
        assertEquals(41, fields.getJSONObject(0).getLong("id"));
        assertEquals("50000", fields.getJSONObject(0).getString("value"));
    }
}
