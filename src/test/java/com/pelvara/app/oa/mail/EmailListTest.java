/*
 * Opens the mailbox and checks the requests the list makes and what it shows. The mail login sends
 * the app token, and each folder change posts to the index endpoint with that folder's id.
 * Deleting a selected mail outside the trash moves it instead of deleting it. For a user with two
 * accounts, the first login's sid and the chosen identity pick the account, and that account's sid
 * is then used. The refresh spinner must end up stopped whatever a folder answers.
 */
package com.pelvara.app.oa.mail;

import android.support.v4.widget.SwipeRefreshLayout;

import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mailbox: the mail login, the inbox's mails, another folder from the folder panel, an account
 * picked at the login of a user with two; a selected mail deleted outside the trash goes to the
 * trash (folder 3); the refresh spinner stops on an empty folder and on a refused one.
 */
public class EmailListTest extends AppTest {

    @Test
    public void inboxThenAnotherFolderFromTheFolderPanel() throws Exception {
        MailSeeds.sent(server);
        MailSeeds.openInbox(server, host);

        assertTrue(host.current() instanceof EmailListActivity);
        assertTrue(host.shows("季度报告"));
        assertTrue(host.shows("会议安排"));
        StandInServer.Request login = server.received("action/login/wbgLogin.do").get(0);
        // The mail login carries the app's sign-in token as a query parameter.
        assertEquals("token-1001", login.query.get("token"));

        host.tap("#nav_imagebutton_right");
        host.tap("已发送");
        // The folder labelled 已发送 is requested as folderId 2, and only its mails show afterwards.
        assertEquals(2, new JSONObject(server.lastBody("action/index/indexs.do")).getInt("folderId"));
        assertTrue(host.shows("预算草案"));
        assertFalse(host.shows("季度报告"));
    }

    @Test
    public void selectedMailDeletedOutsideTheTrashMovesToIt() throws Exception {
        MailSeeds.operationsSucceed(server, "action/index/moveMailMulF.do");
        MailSeeds.openInbox(server, host);
        // A long tap enters selection mode; the following tap selects that mail, giving a count of
        // one.
        host.longTap("季度报告");
        assertTrue(host.shows("移动到"));
        host.tap("季度报告");
        assertTrue(host.shows("已选择1封"));
        host.tap("#mail_delete");
        host.tap("删除");

        // The inbox mail e1 is moved from folder 1 to folder 3, and no delete request is made.
        JSONObject moved = new JSONObject(server.lastBody("action/index/moveMailMulF.do"));
        assertEquals("[\"1\"]", moved.getJSONArray("srcFolderIds").toString());
        assertEquals("[\"3\"]", moved.getJSONArray("destFolderIds").toString());
        assertEquals("[\"e1\"]", moved.getJSONArray("emailIdentitys").toString());
        assertTrue(server.received("action/index/delMailMulF.do").isEmpty());
    }

    @Test
    public void userWithTwoAccountsPicksOneAtLogin() throws Exception {
        MailSeeds.mailbox(server);
        MailSeeds.inbox(server);
        // The login answers selectLogin with two accounts; an unread count of 120 is shown as 99+.
        server.set("action/login/wbgLogin.do", "{\"results\":\"selectLogin\",\"sid\":\"sid-0\",\"userInfos\":["
                + "{\"username\":\"wf@corp.example.com\",\"userIdentity\":\"ident-2\",\"inboxNewCnt\":0},"
                + "{\"username\":\"" + MailSeeds.USER + "\",\"userIdentity\":\"ident-1\",\"inboxNewCnt\":120}]}");
        server.answer("action/login/alternativeLogin.do", "{\"email\":\"" + MailSeeds.USER + "\"}", "{\"results\":\"SUCCESS\","
                + "\"sid\":\"sid-1\",\"user\":\"" + MailSeeds.USER + "\",\"groupId\":\"7\",\"userIdentity\":\"ident-1\"}");
        host.signIn();
        host.openLink("qywzk://mail");
        assertTrue(host.shows("wf@corp.example.com"));
        assertTrue(host.shows("99+"));
        host.tap(MailSeeds.USER);

        // The chosen login uses the first login's sid-0 and the picked identity; the inbox is then
        // read with the sid-1 it returned.
        StandInServer.Request chosen = server.received("action/login/alternativeLogin.do").get(0);
        assertEquals("sid-0", chosen.query.get("sid"));
        assertEquals("ident-1", chosen.query.get("userIdentity"));
        assertTrue(host.shows("季度报告"));
        assertEquals("sid-1", server.received("action/index/indexs.do").get(0).query.get("sid"));
    }

    @Test
    public void listPullsToRefreshAgainAfterSearch() throws Exception {
        MailSeeds.openInbox(server, host);
        host.tap("#nav_imagebutton_right_search");
        // Search turns pull-to-refresh off, and going back turns it on again.
        assertFalse(host.find("#swipe_layout").isEnabled());
        host.back();
        assertTrue(host.find("#swipe_layout").isEnabled());
    }

    @Test
    public void refreshSpinnerStopsOnAnEmptyFolderAndARefusedOne() throws Exception {
        // Folder 3 is answered with no mails, so the list shows its empty text.
        server.answer("action/index/indexs.do", "{\"folderId\":3}", "{\"results\":[]}");
        MailSeeds.openInbox(server, host);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) host.find("#swipe_layout");
        assertTrue(host.shows("季度报告"));
        assertFalse(swipe.isRefreshing());

        host.tap("#nav_imagebutton_right");
        host.tap("已删除");
        assertEquals(3, new JSONObject(server.lastBody("action/index/indexs.do")).getInt("folderId"));
        assertTrue(host.shows("暂无邮件"));
        assertFalse(swipe.isRefreshing());

        host.tap("#nav_imagebutton_right");
        // No answer is set for folder 4 in this test, and the spinner must still be stopped
        // afterwards.
        host.tap("草稿箱");
        assertEquals(4, new JSONObject(server.lastBody("action/index/indexs.do")).getInt("folderId"));
        assertFalse(swipe.isRefreshing());
    }
}
