package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Creating a project from its link: the project reaches the server with its name, the signed-in
 * user as owner and private visibility, its home opens with its title, and the project tab lists
 * it among the personal projects; a project without a name is not sent.
 */
public class ProjectCreateTest extends AppTest {

    @Test
    public void projectReachesTheServerWithItsOwner() throws Exception {
        host.signIn();
        host.openLink("qywzk://project/create");
        host.type("#project_title", "官网改版");
        host.type("#project_description", "新版首页和产品页");
        host.tap("创建");

        JSONObject body = new JSONObject(server.lastBody("project/projects/create"));
        assertEquals("官网改版", body.getString("title"));
        assertEquals("新版首页和产品页", body.getString("description"));
        assertEquals(0, body.getInt("visible"));
        assertTrue(body.getLong("ownerId") != 0);
        assertTrue(host.current() instanceof ProjectHomeActivity);
        assertEquals("官网改版", host.current().getTitle().toString());

        host.openLink("qywzk://project");
        assertTrue(host.current() instanceof ProjectMainActivity);
        assertTrue(host.shows("官网改版"));
    }

    @Test
    public void projectWithoutNameIsNotSent() {
        host.signIn();
        host.openLink("qywzk://project/create");
        host.tap("创建");

        assertNull(server.lastBody("project/projects/create"));
        assertTrue(host.current() instanceof ProjectActivity);
    }
}
