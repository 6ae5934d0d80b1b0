package com.pelvara.app.oa.projects;

import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Browsing projects: the project tab lists the projects the server holds and a tapped project
 * opens its home with its task counts; the home's task progress opens the project's board, whose
 * columns hold the project's tasks, and a tapped task opens its detail; the back key and the up
 * arrow of the project tab leave the project screen for the workbench.
 */
public class ProjectBrowseTest extends AppTest {

    private static final String PROJECT = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1,\"ownerTitle\":\"张三\","
            + "\"userPermission\":255,\"doingTasks\":2,\"doneTasks\":1,\"taskStat\":{\"done\":1,\"todo\":2}}";

    private void seedProject() {
        server.set("project/projects/list", "{\"personal\":[" + PROJECT + "],\"stars\":[],\"team\":[]}");
        server.add("project/projects/v2.2", PROJECT);
        server.add("project/projects", PROJECT);
    }

    @Test
    public void projectTabListsProjectsAndOpensTheHome() {
        seedProject();
        host.signIn();

        host.openLink("qywzk://project");
        assertTrue(host.current() instanceof ProjectMainActivity);
        host.tap("官网改版");

        assertTrue(host.current() instanceof ProjectHomeActivity);
        assertEquals("官网改版", host.current().getTitle().toString());
        assertTrue(host.shows("进行中 2 个    已完成 1 个"));
    }

    @Test
    public void backKeyAndUpArrowLeaveTheProjectScreen() {
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_dashboard");

        host.tap("项目");
        assertTrue(host.current() instanceof ProjectMainActivity);
        host.back();
        assertTrue(host.current() instanceof OAActivity);

        host.tap("项目");
        host.tap("Navigate up");
        assertTrue(host.current() instanceof OAActivity);
    }

    @Test
    public void projectBoardHoldsTheProjectTasks() {
        seedProject();
        server.set("project/projects/7/tasks/-1", "[{\"id\":12,\"title\":\"开发\",\"sequence\":2,\"tasks\":[]},"
                + "{\"id\":11,\"title\":\"设计\",\"sequence\":1,\"tasks\":[{\"id\":\"5\",\"title\":\"整理需求\","
                + "\"status\":\"0\",\"priority\":1,\"principalIds\":[]}]}]");
        server.add("project/projects/tasks", "{\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\","
                + "\"principalIds\":[],\"likeCount\":\"0\",\"status\":\"0\"}");
        server.set("comments/list/withLog", "[]");
        host.signIn();

        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("#task_complete_layout");
        assertTrue(host.current() instanceof ProjectDetailActivity);
        assertTrue(host.shows("整理需求"));

        host.tap("整理需求");
        assertTrue(host.current() instanceof TaskDetailActivity);
        assertTrue(host.shows("整理需求"));
        assertEquals(1, server.received("project/projects/tasks/5").size());
    }
}
