/*
 * Drives the announcement screens against the scripted server. A sign-in and a deep link open the
 * list, and taps and typed text act for the user; each test then checks what the server received
 * and which screen is current. Publishing needs the signed-in user to be synced as an admin first,
 * so both publish tests share a helper that waits for that sync and opens the create screen with
 * the title and content already filled.
 */
package com.pelvara.app.oa.announce;

import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;
import com.pelvara.app.oa.announce.activity.AnnounceListActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.app.oa.announce.activity.AnnouncementDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Announcements: the list shows the company's announcements and opens one to read; an
 * announcement admin publishes one to a colleague; an announcement without its scope is not sent.
 */
public class AnnouncementTest extends AppTest {

    /**
     * Runs after every test, passed or failed, because contacts are reached through static
     * ContactManager calls and would otherwise outlive the test that synced them.
     */
    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    /** The address book with the signed-in user as announcement admin (role 4), as the main screen syncs it. */
    private void enterAsAnnouncementAdmin() {
        // 王芳 (1001) carries role 4, and both users belong to department 11, so the scope picker
        // later offers 李雷 (1002).
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"roles\":[4]},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"}]}");
        host.signIn();
        host.openLink("qywzk://main");
        // The sync answers asynchronously. Without this wait the list could open before the user
        // counts as admin, and listedAnnouncementOpensToBeRead shows that the publish entry is
        // then absent.
        assertTrue(host.runUntil(() -> {
            UserObj me = ContactManager.getCurrentUser();
            return me != null && me.isAnnounceAdmin();
        }, 15000));
        host.openLink("qywzk://announce/list");
        host.tap("发布公告");
        assertTrue(host.current() instanceof AnnouncementCreateActivity);
        assertEquals("发布公告", host.current().getTitle().toString());
        host.type("请输入公告标题", "放假通知");
        host.type("请输入公告内容", "元旦放假三天");
    }

    @Test
    public void adminPublishesAnAnnouncementToAColleague() throws Exception {
        // What the server answers to a new announcement: its id.
        server.answer("announcements", "{\"title\":\"放假通知\"}", "\"3001\"");
        enterAsAnnouncementAdmin();
        host.tap("公告范围");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("announcements"));
        assertEquals("放假通知", body.getString("title"));
        assertEquals("元旦放假三天", body.getString("content"));
        // The scope is sent as an array of user ids; 李雷, the only colleague tapped, is 1002.
        assertEquals(1002, body.getJSONArray("userScope").getLong(0));
        assertTrue(host.takeToasts().contains("发布成功"));
        assertTrue(host.current() instanceof AnnounceListActivity);
    }

    @Test
    public void announcementWithoutItsScopeIsNotSent() {
        enterAsAnnouncementAdmin();
        // The helper picks no scope, so sending is stopped on the device: no body reaches the
        // server and the create screen stays open.
        host.tap("发送");

        assertNull(server.lastBody("announcements"));
        assertTrue(host.takeToasts().contains("请选择公告范围"));
        assertTrue(host.current() instanceof AnnouncementCreateActivity);
    }

    @Test
    public void listedAnnouncementOpensToBeRead() {
        server.add("announcements", "{\"id\":\"3001\",\"title\":\"放假通知\",\"content\":\"元旦放假三天\",\"createdById\":\"1001\","
                + "\"createdAt\":1797600000000,\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://announce/list");
        assertTrue(host.shows("元旦放假三天"));
        // Without the helper's admin sync, the publish entry stays hidden.
        assertFalse(host.shows("发布公告"));

        host.tap("放假通知");
        assertTrue(host.current() instanceof AnnouncementDetailActivity);
        assertTrue(host.shows("元旦放假三天"));
        // Opening the item makes a request for the announcement by its id, 3001.
        assertFalse(server.received("announcements/3001").isEmpty());
    }

    @Test
    public void announcementWithoutAPublicPeriodOpensToBeRead() {
        // Same as the previous test, but publicPeriodUntil is an explicit JSON null, which the
        // detail screen must accept; runUntil gives the detail load time to finish.
        server.add("announcements", "{\"id\":\"3001\",\"title\":\"放假通知\",\"content\":\"元旦放假三天\",\"createdById\":\"1001\","
                + "\"createdAt\":1797600000000,\"publicPeriodUntil\":null,\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://announce/list");
        host.tap("放假通知");

        assertTrue(host.current() instanceof AnnouncementDetailActivity);
        assertTrue(host.runUntil(() -> host.shows("元旦放假三天"), 5000));
    }

    @Test
    public void fullFirstPageLoadsTheNextOneOnScroll() {
        // Seeds 25 announcements, each a minute (60000 ms) older than the one before, so number 1
        // is the newest and number 21 falls past a first page of 20.
        for (int i = 1; i <= 25; i++) {
            server.add("announcements", "{\"id\":\"" + (3000 + i) + "\",\"title\":\"公告第" + i + "号\",\"content\":\"内容\","
                    + "\"createdById\":\"1001\",\"createdAt\":" + (1797600000000L - i * 60000L) + "}");
        }
        host.signIn();
        host.openLink("qywzk://announce/list");
        assertTrue(host.shows("公告第1号"));
        // Scrolls at most 15 times and stops as soon as number 21 appears, so a list that never
        // loads more fails the next assertion instead of looping.
        for (int i = 0; i < 15 && !host.shows("公告第21号"); i++) {
            host.scroll(null, "down");
        }

        assertTrue(host.shows("公告第21号"));
        // The latest request to announcements must start at offset 20: the first page held 20 of
        // the 25 items, and the scroll fetched the rest.
        assertEquals("20", server.received("announcements").get(server.received("announcements").size() - 1).query.get("offset"));
    }
}
