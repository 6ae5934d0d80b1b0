package com.pelvara.app.oa.share;

import android.content.Intent;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.calendar.CalendarSeeds;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.share.activity.ShareEntranceActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing into the app: text another app shares (subject and text) is offered to colleagues or
 * to the feed, and posted to the feed it reaches the server.
 */
public class ShareEntranceTest extends AppTest {

    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    @Test
    public void textSharedFromAnotherAppIsPostedToTheFeed() throws Exception {
        server.answer("posts", "{}", "\"4001\"");
        CalendarSeeds.enterWithColleagues(host, server);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "行业报告").putExtra(Intent.EXTRA_TEXT, "http://example.com/r");
        send.setClassName(host.app(), ShareEntranceActivity.class.getName());
        host.start(send);
        assertTrue(host.shows("分享给同事"));

        host.tap("分享到动态");
        assertTrue(host.current() instanceof ShareActivity);
        assertTrue(host.shows("行业报告 http://example.com/r"));
        host.tap("可见范围");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("posts"));
        assertEquals("行业报告 http://example.com/r", body.getString("content"));
        assertTrue(host.takeToasts().contains("分享成功"));
    }
}
