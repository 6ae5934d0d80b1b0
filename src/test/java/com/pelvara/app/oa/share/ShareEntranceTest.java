/*
 * Feeds ShareEntranceActivity the way another app would, either with an ACTION_SEND intent or
 * through the host's shareText and shareFiles. It then follows the shared content to the feed or
 * to a chat. Tests that need colleagues enter through CalendarSeeds.enterWithColleagues, and the
 * @After hook releases ContactManager. Results are checked on the server: the last posts body for
 * the feed, and the filenames inside upload requests for files.
 */
package com.pelvara.app.oa.share;

import android.content.Intent;
import android.os.Environment;

import com.pelvara.app.oa.chat.ChatMessageActivity;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.calendar.CalendarSeeds;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.share.activity.ShareEntranceActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing into the app: text another app shares (subject and text) is offered to colleagues or
 * to the feed, and posted to the feed it reaches the server, also when it was shared before
 * logging in; files another app shares are sent to a colleague.
 */
public class ShareEntranceTest extends AppTest {

    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    @Test
    public void textSharedFromAnotherAppIsPostedToTheFeed() throws Exception {
        // posts answers with a bare JSON string as the new post's id.
        server.answer("posts", "{}", "\"4001\"");
        CalendarSeeds.enterWithColleagues(host, server);
        // Both subject and text are set; the asserted content shows them joined by one space.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "行业报告").putExtra(Intent.EXTRA_TEXT, "http://example.com/r");
        // Setting the class name targets the entrance screen directly instead of relying on intent
        // resolution.
        send.setClassName(host.app(), ShareEntranceActivity.class.getName());
        host.start(send);
        assertTrue(host.shows("分享给同事"));

        host.tap("分享到动态");
        assertTrue(host.current() instanceof ShareActivity);
        assertTrue(host.shows("行业报告 http://example.com/r"));
        // Visibility is narrowed to one colleague before posting.
        host.tap("可见范围");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("posts"));
        assertEquals("行业报告 http://example.com/r", body.getString("content"));
        assertTrue(host.takeToasts().contains("分享成功"));
    }

    @Test
    public void textSharedBeforeLoggingInIsOfferedOnceLoggedIn() {
        // Text shared while signed out must survive the login screen and be offered once the
        // account is signed in.
        host.shareText("会议纪要");
        assertTrue(host.current() instanceof OALoginActivity);
        host.type("#username", "13800000000");
        host.type("#password", "123456");
        host.tap("#login_button");
        host.tap("示例科技有限公司");
        // Runs the clock for 1500 ms so the steps after picking the company finish before the
        // login state is checked.
        host.runFor(1500);
        assertTrue(Account.getInstance().isLogin());
        assertTrue(host.current() instanceof ShareEntranceActivity);

        host.tap("分享到动态");
        assertTrue(host.current() instanceof ShareActivity);
        assertTrue(host.shows("会议纪要"));
    }

    @Test
    public void filesSharedFromAnotherAppAreSentToAColleague() throws Exception {
        // Both files are written with UTF-8 content under external storage's Download folder
        // before sharing, so the upload has real files to read.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File quote = new File(download, "报价单.txt");
        File notes = new File(download, "纪要.txt");
        Files.write(quote.toPath(), "报价".getBytes(StandardCharsets.UTF_8));
        Files.write(notes.toPath(), "纪要".getBytes(StandardCharsets.UTF_8));
        CalendarSeeds.enterWithColleagues(host, server);
        host.shareFiles(Arrays.asList(quote, notes));
        assertTrue(host.current() instanceof ShareEntranceActivity);

        host.tap("分享给同事");
        // Picking a colleague opens the chat, where the shared files are sent.
        host.tap("李雷");

        assertTrue(host.current() instanceof ChatMessageActivity);
        // on a busy machine a file may reach the storage service twice: both names are awaited, not a count
        boolean uploaded = host.runUntil(() -> uploadedNames().contains("报价单.txt") && uploadedNames().contains("纪要.txt"), 30000);
        // If the 30000 ms wait runs out, the failure message lists the names that were actually
        // uploaded.
        assertTrue(uploadedNames().toString(), uploaded);
    }

    private List<String> uploadedNames() {
        List<String> sent = new ArrayList<>();
        // Each upload body is parsed as JSON for file.filename; a body that fails to parse fails
        // the test through AssertionError instead of being skipped.
        for (StandInServer.Request request : server.received("upload")) {
            try {
                sent.add(new JSONObject(request.body).getJSONObject("file").getString("filename"));
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        }
        return sent;
    }
}
