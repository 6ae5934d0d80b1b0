/*
 * openMember seeds one project with one leader and one participator and opens its detail by link.
 * It then goes through the settings to the member list and taps the participator, leaving
 * ProjectMemberDetailActivity open for the role and removal tests. Those tests check the JSON body
 * last posted to a path and the screen that follows; the team test instead seeds the project list
 * with one team and reads the team screen.
 */
package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Project members: from the settings the member list shows the project's members; a member's role
 * changed to manager reaches the server and shows, and a member removed from the project leaves
 * the list. A team of the project tab opens with its members counted and its projects.
 */
public class ProjectMembersTest extends AppTest {

    // every permission bit, changing roles and removing members among them
    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1001,\"userPermission\":2147483647,"
            + "\"leaders\":[1001],\"leadersInfo\":[{\"id\":\"1001\",\"fullname\":\"王芳\"}],"
            + "\"participators\":[1002],\"participatorsInfo\":[{\"id\":\"1002\",\"fullname\":\"李雷\"}]}";

    private void openMember() {
        server.add("project/projects/v2.2", PROJECT);
        server.add("project/projects", PROJECT);
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("#action_message");
        // The row's count 2 is the one leader plus the one participator seeded in PROJECT.
        host.tap("全部成员(2)");
        assertTrue(host.current() instanceof ProjectMembersActivity);
        assertTrue(host.shows("王芳"));
        // 李雷 is the participator, id 1002, which the requests below must name as memberId.
        host.tap("李雷");
        assertTrue(host.current() instanceof ProjectMemberDetailActivity);
    }

    @Test
    public void memberMadeManagerReachesTheServer() throws Exception {
        openMember();
        assertTrue(host.shows("项目成员"));

        host.tap("角色");
        assertTrue(host.current() instanceof ProjectMemberRoleActivity);
        // Choosing the role sends the update at once, with no confirm step, and returns to the
        // member detail.
        host.tap("项目管理员");

        // The update body names the project id as a string, the member id as a number and the
        // chosen role as type 1.
        JSONObject body = new JSONObject(server.lastBody("project/projects/identify/update"));
        assertEquals("7", body.getString("id"));
        assertEquals(1002, body.getLong("memberId"));
        assertEquals(1, body.getInt("type"));
        assertTrue(host.current() instanceof ProjectMemberDetailActivity);
        assertTrue(host.shows("项目负责人"));
    }

    @Test
    public void removedMemberLeavesTheList() throws Exception {
        openMember();

        // Removal is sent straight from the detail; the list then shows only the leader.
        host.tap("从项目中移除");

        JSONObject body = new JSONObject(server.lastBody("project/projects/member/delete"));
        assertEquals(1002, body.getLong("memberId"));
        assertTrue(host.current() instanceof ProjectMembersActivity);
        assertFalse(host.shows("李雷"));
        assertTrue(host.shows("王芳"));
    }

    @Test
    public void teamOpensWithItsMembersAndProjects() {
        server.set("project/projects/list", "{\"personal\":[],\"stars\":[],\"team\":[{\"id\":4,\"title\":\"设计团队\"}]}");
        server.add("project/projects/team", "{\"id\":4,\"title\":\"设计团队\",\"teamPermission\":0,"
                + "\"leaders\":[1001],\"participators\":[1002,1003],"
                + "\"projects\":[{\"id\":7,\"title\":\"官网改版\"}]}");
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("设计团队");

        assertTrue(host.current() instanceof ProjectTeamInfoActivity);
        assertEquals("设计团队", host.current().getTitle().toString());
        // Worked: one leader plus two participators gives the count of 3.
        assertTrue(host.shows("团队成员 3"));
        assertTrue(host.shows("官网改版"));
    }
}
