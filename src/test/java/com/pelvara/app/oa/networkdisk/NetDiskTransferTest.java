package com.pelvara.app.oa.networkdisk;

import android.os.Environment;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.tranmission.TransmissionListActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The disk's transfers: a phone file uploaded into "公司文件" (the storage service, then the disk),
 * and a document of it saved to the phone; both show in the transmission list, which its up arrow
 * and the back key leave; a file whose upload token the server refuses does not hold up the next;
 * a document picked from the disk for a post goes with it.
 */
public class NetDiskTransferTest extends AppTest {

    @Test
    public void phoneFileUploadedIntoTheFolder() throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        Files.write(local.toPath(), "the plan".getBytes("UTF-8"));
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("公司文件");
        host.tap("#fab_upload");
        host.tap("手机文件");
        host.tap("全部文件");
        host.tap("plan.txt");
        host.tap("#submit_btn");

        StandInServer.Request stored = server.received("upload").get(0);
        assertTrue(stored.body.contains("\"filename\":\"plan.txt\""));
        JSONObject added = new JSONObject(server.lastBody("onlinedisk/upload"));
        assertEquals("f1", added.getString("folderId"));
        String key = added.getJSONArray("fileList").getString(0);
        assertTrue(server.get("upload/" + key).contains("plan.txt"));
        assertTrue(host.current() instanceof TransmissionListActivity);
        // the list counts the upload once the disk has answered, on the transfer's own thread
        assertTrue(host.runUntil(() -> host.shows("已完成(1)"), 10000));
        assertTrue(host.shows("plan.txt"));
        host.tap("Navigate up");
        assertTrue(host.current() instanceof NetWorkDiskActivity);
    }

    @Test
    public void documentPickedFromTheDiskGoesWithAPost() throws Exception {
        DiskSeeds.companyDisk(server);
        server.answer("posts", "{}", "\"4001\"");
        host.signIn();
        host.openLink("qywzk://share/create?toids=1002");
        host.type("请输入分享内容", "员工手册");
        host.tap("文件");
        host.tap("从网盘选择");
        host.tap("公司文件");
        host.tap("#checkbox 1");
        host.tap("#submit_btn");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("posts"));
        assertEquals("d1", body.getJSONArray("newAttachments").getJSONObject(0).getString("id"));
    }

    @Test
    public void uploadGoesOnAfterAFileWhoseTokenIsRefused() throws Exception {
        Files.write(new File(Environment.getExternalStorageDirectory(), "draft.txt").toPath(), "the draft".getBytes("UTF-8"));
        Files.write(new File(Environment.getExternalStorageDirectory(), "plan.txt").toPath(), "the plan".getBytes("UTF-8"));
        String token = server.get("files/qiniu/token");
        server.refuse("files/qiniu/token", "{\"fileName\":\"draft.txt\"}", "上传失败");
        server.answer("files/qiniu/token", "{}", token);
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("公司文件");
        host.tap("#fab_upload");
        host.tap("手机文件");
        host.tap("全部文件");
        host.tap("draft.txt");
        host.tap("plan.txt");
        host.tap("#submit_btn");

        // the refused file's task ends, so the single upload thread takes the next file
        assertTrue(host.runUntil(() -> !server.received("onlinedisk/upload").isEmpty(), 10000));
        assertTrue(server.received("upload").get(0).body.contains("\"filename\":\"plan.txt\""));
    }

    @Test
    public void documentSavedToThePhone() throws Exception {
        // a device with free space on its storage (the download checks it first)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("公司文件");
        host.tap("#right_button 2");
        host.tap("保存到本地");

        File saved = new File(Environment.getExternalStorageDirectory(), "QYWZK/download/员工手册.txt");
        assertEquals("handbook", new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8")).getString("data"));
        assertTrue(host.current() instanceof TransmissionListActivity);
        assertTrue(host.shows("员工手册.txt"));
        assertTrue(host.takeToasts().contains("员工手册.txt下载完成"));
        assertEquals("d1", new JSONObject(server.lastBody("onlinedisk/putDownloadUser")).getString("id"));
        host.back();
        assertTrue(host.current() instanceof NetWorkDiskActivity);
    }
}
