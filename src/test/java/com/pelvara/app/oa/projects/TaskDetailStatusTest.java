package com.pelvara.app.oa.projects;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Viewing a task and completing it: the detail shows the task loaded from the server, the status
 * button offers what the user may do, and pressing it sends that action and shows the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskDetailStatusTest {

    // permission bits: 1 << 1 complete, 1 << 2 undo completion
    private static final String OPEN_TASK = "{\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\",\"status\":\"0\","
            + "\"userPermission\":2,\"principalIds\":[],\"likeCount\":\"0\"}";
    private static final String DONE_TASK = "{\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\",\"status\":\"1\","
            + "\"userPermission\":4,\"principalIds\":[],\"likeCount\":\"0\"}";

    private ProjectsTestSupport server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ProjectsTestSupport(app);
        server.answer("/project/projects/tasks/5", OPEN_TASK);
        server.answer("/comments/list/withLog", "[]");
        server.answer("/project/projects/tasks/status", DONE_TASK);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void completingTheTaskSendsTheActionAndOffersReopening() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class);
        intent.putExtra("id", "5");
        TaskDetailActivity activity = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) activity.findViewById(R.id.tv_title);
        final Button status = (Button) activity.findViewById(R.id.btn_task_status);
        ProjectsTestSupport.waitFor(() -> "整理需求".contentEquals(title.getText()));
        assertEquals(activity.getString(R.string.task_status_complete), status.getText().toString());

        status.performClick();
        ProjectsTestSupport.waitFor(() -> activity.getString(R.string.task_status_reopen).contentEquals(status.getText()));

        JSONObject body = new JSONObject(server.lastBody("PUT", "/project/projects/tasks/status"));
        assertEquals("1", body.getString("action"));
        assertEquals("5", body.getString("taskId"));
    }
}
