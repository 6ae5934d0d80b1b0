package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Project settings: opened from the project home, they count the project's members; archiving
 * after the confirmation sends the project to the archive and shows the archive page; deleting
 * after the confirmation sends the delete.
 */
public class ProjectSettingsTest extends AppTest {

    // every permission bit, archiving and deleting among them
    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1,\"userPermission\":2147483647,"
            + "\"leaders\":[1],\"leadersInfo\":[{\"id\":\"1\",\"name\":\"张三\"}],"
            + "\"participators\":[2],\"participatorsInfo\":[{\"id\":\"2\",\"name\":\"李四\"}]}";

    private void openSettings() {
        server.add("project/projects/v2.2", PROJECT);
        server.add("project/projects", PROJECT);
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("#action_message");
    }

    @Test
    public void archivingSendsTheProjectToTheArchive() throws Exception {
        openSettings();
        assertTrue(host.current() instanceof ProjectSettingActivity);
        assertTrue(host.shows("全部成员(2)"));

        host.tap("归档项目");
        host.tap("归档");

        assertEquals("7", new JSONObject(server.lastBody("project/projects/archive")).getString("id"));
        assertTrue(host.current() instanceof CopyProjectActivity);
    }

    @Test
    public void deletingSendsTheDelete() throws Exception {
        openSettings();

        host.tap("删除项目");
        host.tap("删除");

        assertEquals("7", new JSONObject(server.lastBody("project/projects/delete")).getString("id"));
    }
}
