/*
 * Creates a project through the host and checks how its type and custom fields reach the create
 * request. openCreate seeds one type with its field list, signs in, opens the create link and
 * types a title. Each test then picks the type, fills or clears fields on the type screen and
 * reads the body sent on create.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A new project's type: the chosen type opens its fields, a required field left empty is named and
 * keeps the fields open, and the project reaches the server with its type and the typed values;
 * turning to the type "other" afterwards opens no fields and drops those of the former type.
 */
public class ProjectTypeTest extends AppTest {

    /**
     * Seeds one type, id 3, whose only field is the budget field id 41 with required 1, so picking
     * that type is enough to reach the required check.
     */
    private void openCreate() {
        server.set("project/projects/query/allType", "[{\"id\":3,\"name\":\"研发项目\"}]");
        server.set("project/projects/query/half/3", "{\"halfCustomFields\":[],\"fullCustomFields\":"
                + "[{\"id\":41,\"name\":\"预算\",\"type\":2,\"level\":0,\"required\":1}]}");
        host.signIn();
        host.openLink("qywzk://project/create");
        host.type("#project_title", "官网改版");
    }

    @Test
    public void projectReachesTheServerWithItsTypeAndFields() throws Exception {
        openCreate();

        host.tap("#item_project_type");
        host.tap("研发项目");
        assertTrue(host.current() instanceof ProjectTypeActivity);
        assertTrue(host.shows("*"));
        host.tap("#ok");
        // With the required field still empty, confirming is refused: the toast names the field
        // and the type screen stays current.
        assertTrue(host.takeToasts().contains("预算为必填项,不能为空!"));
        assertTrue(host.current() instanceof ProjectTypeActivity);

        host.type("#ed_content", "50000");
        host.tap("#ok");
        assertTrue(host.current() instanceof ProjectActivity);
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/projects/create"));
        // The create body carries the type id 3 and exactly one field item, id 41, with the typed
        // 50000.
        assertEquals(3, body.getLong("type"));
        JSONArray fields = body.getJSONObject("projectFieldValue").getJSONArray("fieldItemList");
        assertEquals(1, fields.length());
        assertEquals(41, fields.getJSONObject(0).getLong("id"));
        assertEquals("50000", fields.getJSONObject(0).getString("value"));
    }

    @Test
    public void typeOtherDropsTheFormerFields() throws Exception {
        openCreate();
        host.tap("#item_project_type");
        host.tap("研发项目");
        host.type("#ed_content", "50000");
        host.tap("#ok");

        host.tap("#item_project_type");
        host.tap("其他");
        assertTrue(host.current() instanceof ProjectActivity);
        assertFalse(host.shows("项目字段"));
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/projects/create"));
        // Choosing the other type sends type 0 and an empty field list, although 50000 was typed
        // for field 41 before.
        assertEquals(0, body.getLong("type"));
        assertEquals(0, body.getJSONObject("projectFieldValue").getJSONArray("fieldItemList").length());
    }

    @Test
    public void clearedLevelFieldIsNotSent() throws Exception {
        openCreate();
        // Overrides the field list that openCreate seeded, before the type is tapped, so type 3
        // shows only a level field with one option, id 21, and no required budget field.
        server.set("project/projects/query/half/3", "{\"halfCustomFields\":[{\"id\":7,\"keyName\":\"projectLevel\","
                + "\"name\":\"级别\",\"type\":4,\"level\":2,\"dictList\":[{\"id\":21,\"name\":\"重要\"}]}],\"fullCustomFields\":[]}");
        host.tap("#item_project_type");
        host.tap("研发项目");
        host.tap("级别");
        host.tap("重要");
        host.tap("#ok");
        // The fields are reopened from the create screen to set the level back to the none choice
        // after it was chosen.
        host.tap("#item_project_fields");
        host.tap("级别");
        host.tap("无");
        host.tap("#ok");
        host.tap("创建");

        // A cleared level is sent as projectLevel 0.
        assertEquals(0, new JSONObject(server.lastBody("project/projects/create")).getLong("projectLevel"));
    }
}
