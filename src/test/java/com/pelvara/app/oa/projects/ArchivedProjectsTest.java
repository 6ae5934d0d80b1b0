package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Archived projects: the archive entry of the project tab lists the archived projects the server
 * holds, and restoring one after the confirmation sends it back to the project list.
 */
public class ArchivedProjectsTest extends AppTest {

    @Test
    public void archivedProjectIsListedAndRestored() throws Exception {
        server.set("project/projects/list", "{\"personal\":[],\"stars\":[],\"team\":[]}");
        // every permission bit, unarchiving among them
        server.set("project/projects/query/archive", "{\"items\":[{\"id\":8,\"title\":\"旧版官网\","
                + "\"userPermission\":2147483647}]}");
        host.signIn();

        host.openLink("qywzk://project");
        host.tap("归档项目");
        assertTrue(host.current() instanceof PublicProjectListActivity);
        assertTrue(host.shows("旧版官网"));

        host.tap("恢复");
        host.tap("恢复");

        assertEquals(8, new JSONObject(server.lastBody("project/projects/unarchive")).getLong("id"));
    }
}
