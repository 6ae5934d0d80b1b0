package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Moving on a project's task board: a task held and dragged onto another column is moved there on
 * the server, and the board is read again; a column held by its title and dragged past another is
 * placed after that column; without the rights to move, nothing held moves.
 */
public class TaskBoardMoveTest extends AppTest {

    private void openBoard() {
        openBoard(2147483647);
    }

    /** The project's board, for a user with the given project rights. */
    private void openBoard(int rights) {
        String project = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1001,\"userPermission\":" + rights + "}";
        server.add("project/projects/v2.2", project);
        server.add("project/projects", project);
        server.set("project/projects/7/tasks/-1", "[{\"id\":12,\"title\":\"开发\",\"sequence\":2,\"tasks\":[]},"
                + "{\"id\":11,\"title\":\"设计\",\"sequence\":1,\"tasks\":[{\"id\":\"5\",\"title\":\"整理需求\","
                + "\"status\":\"0\",\"priority\":1,\"principalIds\":[]}]}]");
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        host.tap("#task_complete_layout");
        assertTrue(host.current() instanceof ProjectDetailActivity);
    }

    @Test
    public void taskDraggedToAnotherColumnMovesThere() throws Exception {
        openBoard();
        int reads = server.received("project/projects/7/tasks/-1").size();

        host.drag("整理需求", "开发", 1000);

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/move"));
        assertEquals(7, body.getLong("id"));
        assertEquals(11, body.getLong("taskBoardId"));
        assertEquals(12, body.getLong("destinationBoardId"));
        assertEquals("5", body.getString("taskId"));
        assertEquals("-1", body.getString("destinationPositionNext"));
        assertEquals(reads + 1, server.received("project/projects/7/tasks/-1").size());
    }

    @Test
    public void columnDraggedPastAnotherIsPlacedAfterIt() throws Exception {
        openBoard();

        host.drag("设计", "开发", 1000);

        JSONObject body = new JSONObject(server.lastBody("project/projects/board/move"));
        assertEquals(7, body.getLong("id"));
        assertEquals(11, body.getLong("taskBoardId"));
        assertEquals(2, body.getLong("destinationPositionLast"));
        assertEquals(0, server.received("project/projects/tasks/move").size());
    }

    @Test
    public void withoutTheRightsToMoveNothingMoves() {
        openBoard(1);

        host.drag("整理需求", "开发", 1000);
        host.drag("设计", "开发", 1000);

        assertEquals(0, server.received("project/projects/tasks/move").size());
        assertEquals(0, server.received("project/projects/board/move").size());
    }
}
