package com.pelvara.app.oa.file;

import android.net.Uri;
import android.os.Environment;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.file.activity.AttachmentPreviewActivity;
import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.host.AppTest;
import com.lanritor.file.util.FileStorage;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An attachment of a schedule, tapped on its detail: a document opens in the online viewer (the
 * account's docViewHost given the file's url); a file the viewer cannot show is, once the user
 * agrees, downloaded from the file storage (the stand-in server) by the download service into the
 * attachment folder, and opens from the device the next time without a second download.
 */
public class AttachmentPreviewTest extends AppTest {

    /** The schedule 77 with a zip and a pdf stored at upload/k1 and upload/k2, on its detail. */
    private void openScheduleWithAttachments(String storedKey) {
        openScheduleWithAttachments(storedKey, "\"length\":\"5\",");
    }

    /** The same, the zip's length field given as {@code zipLength} (a JSON field and a comma, or none). */
    private void openScheduleWithAttachments(String storedKey, String zipLength) {
        host.signIn();
        server.set("comments/list/withLog", "[]");
        server.add("upload", "{\"id\":\"" + storedKey + "\",\"key\":\"" + storedKey + "\",\"fsize\":5}");
        server.add("schedule", "{\"id\":77,\"content\":\"周会\",\"startAt\":1700000000000,\"endAt\":1700003600000,"
                + "\"newAttachments\":[{\"id\":\"f1\",\"name\":\"周报.zip\"," + zipLength + "\"url\":\""
                + server.url() + "upload/k1\"},{\"id\":\"f2\",\"name\":\"方案.pdf\",\"length\":\"5\",\"url\":\""
                + server.url() + "upload/k2\"}]}");
        host.openLink("qywzk://schedule/detail?id=77");
    }

    /** The device's external storage: 1000 free blocks. */
    private static void freeStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
    }

    @Test
    public void unsupportedFileIsDownloadedOnceThenOpensFromTheDevice() throws Exception {
        freeStorage();
        openScheduleWithAttachments("k1");
        host.tap("周报.zip");
        assertTrue(host.shows("暂不支持在线预览zip文件，是否下载后打开？"));
        host.tap("确定");

        assertTrue(host.current() instanceof AttachmentPreviewActivity);
        final File local = new File(FileStorage.attachmentDir + "周报.zip");
        assertTrue(host.runUntil(() -> host.shows("选择应用打开"), 5000));
        assertTrue(local.isFile());
        assertEquals(1, server.received("upload/k1").size());
        host.takeEvents();
        host.tap("选择应用打开");
        assertTrue(host.takeEvents().contains("for another app: android.intent.action.VIEW " + Uri.fromFile(local)
                + " type application/zip"));

        host.back();
        host.tap("周报.zip");
        host.tap("确定");
        assertTrue(host.current() instanceof AttachmentPreviewActivity);
        assertTrue(host.shows("文件不支持直接预览，请选择合适的应用打开"));
        assertEquals(1, server.received("upload/k1").size());
    }

    @Test
    public void fileWithoutALengthIsDownloadedOnMobileData() {
        freeStorage();
        openScheduleWithAttachments("k1", "");
        host.tap("周报.zip");
        host.tap("确定");

        assertTrue(host.runUntil(() -> host.shows("选择应用打开"), 5000));
        assertTrue(new File(FileStorage.attachmentDir + "周报.zip").isFile());
    }

    @Test
    public void documentOpensInTheOnlineViewerAndDownloadsThroughTheBrowser() throws Exception {
        openScheduleWithAttachments("k1");
        host.tap("方案.pdf");

        assertTrue(host.current() instanceof FilePreviewActivity);
        WebView page = host.current().findViewById(R.id.webview);
        assertEquals(server.url() + "?url=" + URLEncoder.encode(server.url() + "upload/k2", "utf-8")
                + "&attname=" + URLEncoder.encode("方案.pdf", "utf-8") + "&name=" + URLEncoder.encode("方案.pdf", "utf-8"),
                page.getUrl());
        host.takeEvents();
        host.tap("下载");
        assertTrue(host.takeEvents().contains("for another app: android.intent.action.VIEW " + server.url()
                + "upload/k2?attname=方案.pdf"));
    }

    @Test
    public void fileIsNotDownloadedOntoAFullStorage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        openScheduleWithAttachments("k1");
        host.tap("周报.zip");
        host.tap("确定");

        assertTrue(host.takeToasts().contains("存储空间不足"));
        assertTrue(server.received("upload/k1").isEmpty());
        assertFalse(new File(FileStorage.attachmentDir + "周报.zip").exists());
    }

    @Test
    public void fileMissingFromTheStorageShowsTheFailure() {
        freeStorage();
        openScheduleWithAttachments("k9");
        host.tap("周报.zip");
        host.tap("确定");

        assertTrue(host.runUntil(() -> host.shows("下载失败，请重试"), 5000));
        assertEquals(1, server.received("upload/k1").size());
        assertFalse(new File(FileStorage.attachmentDir + "周报.zip").exists());
    }
}
