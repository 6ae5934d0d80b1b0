/*
 * Runs the file explorer against real files written under Documents on the emulated external
 * storage, reached either from task 5's attachments screen or opened directly through
 * FileExplorerLauncher. The first test follows a pick through the upload to the task edit request.
 * The others check the explorer's own rules (empty files, the pick limit) and that category counts
 * survive navigation. dropFiles empties and removes the folder after each test, so leftover files
 * cannot change another test's picks or counts.
 */
package com.lanritor.fileexplorer;

import android.os.Environment;
import android.widget.TextView;

import com.pelvara.app.oa.projects.TaskAttachmentsActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Picking local files: a task's attachments screen opens the file explorer ("本地上传"), the user
 * goes through "全部文件" to a folder of the device's storage and checks a file; the picked file
 * is uploaded to the file storage (the stand-in server) and attached to the task on the server.
 */
public class FileExplorerTest extends AppTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "Documents");

    /**
     * Content is written as UTF-8, so the byte length equals the character count for these ASCII
     * texts; hello gives the 5 checked later.
     */
    private File write(String name, String content) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @After
    public void dropFiles() {
        // listFiles is null when no test wrote a file; the files go first because File.delete does
        // not remove a folder that still has entries.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        folder.delete();
    }

    /** Task 5, which the signed-in user may edit, on its detail screen. */
    private void openTask() {
        host.signIn();
        server.set("comments/list/withLog", "[]");
        // Registers task 5 on the server with no attachments field, so the pick below is the only
        // attachment sent.
        server.add("project/projects/tasks", "{\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\",\"status\":\"0\","
                + "\"principalIds\":[],\"likeCount\":\"0\",\"userPermission\":32}");
        host.openLink("qywzk://task/detail?id=5");
    }

    @Test
    public void pickedFileIsUploadedAndAttachedToTheTask() throws Exception {
        write("requirements.txt", "hello");
        openTask();
        host.tap("#item_attachments");
        host.tap("新建");
        host.tap("本地上传");
        assertTrue(host.current() instanceof FileExplorerActivity);
        assertEquals("本地文件", host.current().getTitle().toString());
        host.tap("全部文件");
        host.tap("Documents");
        host.tap("requirements.txt");
        // The confirm button's text carries the pick count, one here.
        assertTrue(host.shows("确定(1)"));
        host.tap("确定(1)");

        // Upload and task edit run in the background, so this waits up to 5 s for the edit
        // request.
        assertTrue(host.runUntil(() -> server.lastBody("project/projects/tasks/edit") != null, 5000));
        assertTrue(host.current() instanceof TaskAttachmentsActivity);
        assertEquals(1, server.received("upload").size());
        JSONObject edit = new JSONObject(server.lastBody("project/projects/tasks/edit"));
        assertEquals("5", edit.getString("taskId"));
        JSONArray attached = edit.getJSONObject("task").getJSONArray("newAttachments");
        assertEquals(1, attached.length());
        JSONObject file = attached.getJSONObject(0);
        assertEquals("requirements.txt", file.getString("name"));
        // length is the byte size of hello, sent as a string.
        assertEquals("5", file.getString("length"));
        // The attachment url is built from the server address and the id the upload returned.
        assertEquals(server.url() + "upload/" + file.getString("id"), file.getString("url"));
        // The server's record of the stored file agrees on the 5 bytes.
        assertTrue(server.get("upload/" + file.getString("id")).contains("\"fsize\":5"));
        assertTrue(host.shows("requirements.txt"));
    }

    @Test
    public void emptyFileIsRefusedAndNoMoreThanTheLimitArePicked() throws Exception {
        write("a.txt", "a");
        write("b.txt", "b");
        write("empty.txt", "");
        openTask();
        // Opened directly with a limit of 1, which the refusal toast below bears out.
        FileExplorerLauncher.launchWithFiles(host.current(), null, 1);
        host.settle();
        host.tap("全部文件");
        host.tap("Documents");

        host.tap("empty.txt");
        // An empty file is refused and leaves the count at 0.
        assertTrue(host.takeToasts().contains("不能选择空文件"));
        assertTrue(host.shows("确定(0)"));
        host.tap("a.txt");
        host.tap("b.txt");
        // The second pick goes over the limit, so it is refused and the count stays at 1.
        assertTrue(host.takeToasts().contains("附件不能超过1个"));
        assertTrue(host.shows("确定(1)"));
        assertFalse(host.shows("确定(2)"));
    }

    @Test
    public void categoryCountsStayWhenComingBackToTheCategories() throws Exception {
        // Three text bytes, not a real picture, yet the file is counted under images.
        write("photo.jpg", "jpg");
        openTask();
        FileExplorerLauncher.launchWithFiles(host.current(), null, 1);
        // The counts load asynchronously; waits up to 5 s until the image count reads 1.
        assertTrue(host.runUntil(() -> "1".equals(imageCount()), 5000));
        host.tap("全部文件");
        host.back();
        // Going into all files and back keeps the count instead of resetting it.
        assertEquals("1", imageCount());
    }

    /**
     * Reads the image category's count label exactly as shown.
     */
    private String imageCount() {
        return ((TextView) host.find("#file_image_number")).getText().toString();
    }
}
