package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new project's cover: the cover row lists the covers the server offers, and the one chosen
 * there is sent with the project.
 */
public class ProjectCoverTest extends AppTest {

    @Test
    public void chosenCoverIsSentWithTheProject() throws Exception {
        server.set("project/projects/getbg", "{\"bgInfos\":[{\"bgType\":0,\"clientColor\":\"#3F7BE8\"},"
                + "{\"bgType\":1,\"clientColor\":\"#2CB694\"},{\"bgType\":2,\"clientColor\":\"#E18B4F\"}]}");
        host.signIn();
        host.openLink("qywzk://project/create");
        host.type("#project_title", "官网改版");

        host.tap("#item_project_bg");
        assertTrue(host.current() instanceof ProjectSelectPicActivity);
        host.tap("#bg 3");
        host.tap("确定");
        assertTrue(host.current() instanceof ProjectActivity);
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/projects/create"));
        assertEquals(2, body.getInt("bgType"));
    }
}
