package com.pelvara.app.oa.projects;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.projects.model.SelectProjectModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * Creating a task from a project's board: the task goes to the server with its title, project and
 * board, and the screen closes; without a title nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskCreateTest {

    private ProjectsTestSupport server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ProjectsTestSupport(app);
        server.answer("/project/projects/tasks", "{\"id\":\"41\",\"title\":\"整理需求\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TaskActivity openFromBoard() {
        SelectProjectModel project = new SelectProjectModel();
        project.id = 7;
        project.title = "官网改版";
        project.board = new SelectProjectModel.Board(3, "设计");
        Intent intent = new Intent(app, TaskActivity.class);
        intent.putExtra("selectProjectModel", project);
        return Robolectric.buildActivity(TaskActivity.class, intent).setup().get();
    }

    @Test
    public void taskIsSentWithItsProjectAndBoard() throws Exception {
        final TaskActivity activity = openFromBoard();
        ((EditText) activity.findViewById(R.id.task_title)).setText("整理需求");

        ProjectsTestSupport.passTapGuard();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        ProjectsTestSupport.waitFor(() -> activity.isFinishing());

        JSONObject body = new JSONObject(server.lastBody("POST", "/project/projects/tasks"));
        assertEquals("整理需求", body.getString("title"));
        assertEquals(7, body.getLong("projectId"));
        assertEquals(3, body.getLong("taskBoardId"));
    }

    @Test
    public void taskWithoutTitleIsNotSent() throws Exception {
        TaskActivity activity = openFromBoard();
        ((EditText) activity.findViewById(R.id.task_title)).setText("   ");

        ProjectsTestSupport.passTapGuard();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        Thread.sleep(200);
        ProjectsTestSupport.waitFor(() -> true);

        assertNull(server.lastBody("POST", "/project/projects/tasks"));
        assertFalse(activity.isFinishing());
    }
}
