/*
 * Adds a camera photo to a task from its attachments screen and checks the upload and the task
 * edit that follow. Each test grants the camera permission, opens task 5 with every permission bit
 * and seeded pictures, then picks the photo option. With eight pictures already seeded, the
 * refusal toast appears and no edit is sent.
 */
package com.pelvara.app.oa.projects;

import android.Manifest;

import com.pelvara.app.oa.R;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A task's attachments: from the task detail an editor adds a photo taken with the camera; the
 * photo is uploaded and the task is saved with it beside the pictures it already had; a task that
 * already has eight pictures takes no more.
 */
public class TaskAttachmentsTest extends AppTest {

    @Test
    public void photoTakenIsSavedWithTheTask() throws Exception {
        // The camera permission is granted first, so the photo path runs with the permission
        // already held.
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647,"
                + "\"attachments\":[\"" + server.url() + "files/a1.jpg\"]");
        host.tap("#item_attachments");
        assertTrue(host.current() instanceof TaskAttachmentsActivity);

        host.tap("新建");
        host.tap("拍照");
        // Upload and save finish later, so the host runs until the edit body has arrived, bounded
        // by 5000.
        host.runUntil(() -> server.lastBody("project/projects/tasks/edit") != null, 5000);

        JSONObject body = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("5", body.getString("taskId"));
        JSONArray attachments = body.getJSONObject("task").getJSONArray("attachments");
        assertEquals(2, attachments.length());
        // The existing picture, seeded as a full server URL, is expected back as the file name
        // a1.jpg, placed before the new photo.
        assertEquals("a1.jpg", attachments.getString(0));
        assertEquals(1, server.received("upload").size());
    }

    @Test
    public void ninthPictureIsRefused() {
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
        StringBuilder pictures = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Builds eight quoted URLs, a1.jpg to a8.jpg, with a comma before every one but the
            // first.
            pictures.append(i > 1 ? "," : "").append("\"").append(server.url()).append("files/a").append(i).append(".jpg\"");
        }
        TaskSeeds.openTask(host, server, "\"status\":\"0\",\"userPermission\":2147483647,\"attachments\":[" + pictures + "]");
        host.tap("#item_attachments");

        host.tap("新建");
        host.tap("拍照");

        assertTrue(host.takeToasts().contains(host.app().getString(R.string.image_max_size)));
        assertTrue(host.current() instanceof TaskAttachmentsActivity);
        assertEquals(0, server.received("project/projects/tasks/edit").size());
    }
}
