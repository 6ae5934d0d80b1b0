package com.pelvara.app.oa.mail;

import android.os.Environment;

import com.pelvara.app.oa.mail.activity.ViewEmailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reading a mail from the inbox: its header and attachment, marked read on the server; the attachment downloaded. */
public class ViewEmailTest extends AppTest {

    @Test
    public void unreadMailOpensWithItsAttachmentAndIsMarkedRead() throws Exception {
        MailSeeds.mailInfo(server);
        MailSeeds.operationsSucceed(server, "action/index/setReadedMulF.do");
        MailSeeds.openInbox(server, host);
        host.tap("季度报告");

        assertTrue(host.current() instanceof ViewEmailActivity);
        assertTrue(host.shows("report.txt"));
        JSONObject read = new JSONObject(server.lastBody("action/index/setReadedMulF.do"));
        assertEquals("[\"e1\"]", read.getJSONArray("emailIdentitys").toString());
    }

    @Test
    public void attachmentIsDownloadedFromTheMailServer() throws Exception {
        MailSeeds.mailInfo(server);
        server.set("attach/a1", "\"quarterly figures\"");
        // a device with free space on its storage (the download checks it first)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        MailSeeds.openInbox(server, host);
        host.tap("季度报告");
        host.tap("下载");

        final File saved = new File(Environment.getExternalStorageDirectory(), "QYWZK/download/report.txt");
        // the download runs on a thread of its own
        assertTrue(host.runUntil(() -> saved.length() > 0 && !host.shows("下载"), 10000));
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("quarterly figures"));
        assertTrue(host.takeEvents().toString().contains("report.txt"));
        assertTrue(host.current() instanceof ViewEmailActivity);
        assertFalse(host.shows("下载"));
    }
}
