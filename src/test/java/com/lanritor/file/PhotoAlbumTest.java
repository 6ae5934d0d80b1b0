package com.lanritor.file;

import android.os.Environment;

import com.lanritor.file.activity.ImPhotoScanActivity;
import com.lanritor.file.activity.PhotoAlbumActivity;
import com.lanritor.file.activity.PhotoAlbumImagesActivity;
import com.lanritor.file.activity.PhotoEditorActivity;
import com.pelvara.app.oa.projects.TaskAttachmentsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Picking photos from the device's albums for a task ("相册" on its attachments screen): the album
 * screen opens on the recent photos and lists the albums; the photos checked in an album, after a
 * preview that drops one or an edit in the photo editor, are uploaded to the file storage (the
 * stand-in server) and set as the task's pictures on the server. The device's media store is
 * DeviceAlbum: a.jpg and b.jpg in DCIM/Camera (b the newest), c.jpg in Pictures/Shots.
 */
public class PhotoAlbumTest extends AppTest {

    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void pictures() throws Exception {
        DeviceAlbum.install();
        DeviceAlbum.add(new File(storage, "DCIM/Camera"), "a.jpg");
        DeviceAlbum.add(new File(storage, "DCIM/Camera"), "b.jpg");
        DeviceAlbum.add(new File(storage, "Pictures/Shots"), "c.jpg");
    }

    @After
    public void noPictures() {
        DeviceAlbum.clear();
    }

    /** Task 5 with the given pictures, its attachments screen and the album from its add sheet. */
    private void openAlbum(String pictures) {
        host.signIn();
        server.set("comments/list/withLog", "[]");
        server.add("project/projects/tasks", "{\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\",\"status\":\"0\","
                + "\"principalIds\":[],\"likeCount\":\"0\",\"userPermission\":32,\"attachments\":[" + pictures + "]}");
        host.openLink("qywzk://task/detail?id=5");
        host.tap("#item_attachments");
        host.tap("新建");
        host.tap("相册");
    }

    /** Checks the photo of the album's n-th cell (from 1). */
    private void check(int cell) {
        host.tap("#child_checkbox " + cell);
    }

    /** The task's pictures the app last sent, once it has sent them. */
    private JSONArray sentPictures() throws Exception {
        assertTrue(host.runUntil(() -> server.lastBody("project/projects/tasks/edit") != null, 5000));
        assertTrue(host.current() instanceof TaskAttachmentsActivity);
        return new JSONObject(server.lastBody("project/projects/tasks/edit")).getJSONObject("task")
                .getJSONArray("attachments");
    }

    /** The name of the file the storage last received. */
    private String uploadedName() throws Exception {
        return new JSONObject(server.lastBody("upload")).getJSONObject("file").getString("filename");
    }

    @Test
    public void photoPickedInAnAlbumIsUploadedAsTheTasksPicture() throws Exception {
        openAlbum("");
        assertTrue(host.current() instanceof PhotoAlbumImagesActivity);
        assertEquals("最近照片", host.current().getTitle().toString());
        host.back();
        assertTrue(host.current() instanceof PhotoAlbumActivity);
        assertTrue(host.shows("Camera"));
        host.tap("Shots");
        assertEquals("Shots", host.current().getTitle().toString());
        check(1);
        assertTrue(host.shows("#pic_num"));
        host.tap("发送");

        JSONArray pictures = sentPictures();
        assertEquals(1, pictures.length());
        assertEquals("c.jpg", uploadedName());
        String key = new JSONObject(server.lastBody("upload")).getJSONObject("file").getString("etag");
        assertEquals(key, pictures.getString(0));
        assertEquals(1, server.received("upload").size());
    }

    @Test
    public void previewOfThePicksSendsOnlyThoseLeftChecked() throws Exception {
        openAlbum("");
        host.back();
        host.tap("Camera");
        check(1);
        check(2);
        host.tap("预览");
        assertTrue(host.current() instanceof ImPhotoScanActivity);
        assertEquals("1/2", host.current().getTitle().toString());
        host.tap("#next_step");
        host.tap("发送");

        assertEquals(1, sentPictures().length());
        assertEquals(1, server.received("upload").size());
        assertEquals("a.jpg", uploadedName());
    }

    @Test
    public void photoEditedWithATextIsUploadedInsteadOfTheOriginal() throws Exception {
        openAlbum("");
        check(1);
        host.tap("编辑");
        assertTrue(host.current() instanceof PhotoEditorActivity);
        host.tap("#addTextSelect");
        host.type("#addText", "重点");
        host.tap("#addTextSubmit");
        host.tap("#sendPic");

        assertEquals(1, sentPictures().length());
        String name = uploadedName();
        assertTrue(name, name.startsWith("IMG_") && name.endsWith(".jpg"));
    }

    @Test
    public void albumOffersOnlyWhatTheTasksEightPicturesLeave() throws Exception {
        openAlbum("\"k1\",\"k2\",\"k3\",\"k4\",\"k5\",\"k6\",\"k7\"");
        check(1);
        check(2);

        assertTrue(host.takeToasts().contains("最多还能选择1张图片"));
        assertEquals("1", ((android.widget.TextView) host.find("#pic_num")).getText().toString());
    }
}
