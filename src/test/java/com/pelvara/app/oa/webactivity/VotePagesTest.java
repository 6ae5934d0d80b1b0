package com.pelvara.app.oa.webactivity;

import android.webkit.WebView;

import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.announce.activity.AnnouncementCreateActivity;
import com.pelvara.host.AppTest;
import com.pelvara.lib.account.model.Account;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Votes: the workbench's vote app shows the server's vote lists (all, ongoing, ended) for the
 * user; a vote the list opens comes up in its own page, and that page's "make an announcement"
 * opens the announcement editor with the vote for an announcement admin, and is refused to
 * others. The device's web engine is played by the test: it asks the page's client about the
 * links the page follows.
 */
public class VotePagesTest extends AppTest {

    private static final String VOTE_LINK = "qywzk://sharevotingsuccess?to=2&votingId=5&votingTitle=午餐地点";

    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    @Test
    public void voteListsOpenAVoteWhoseAnnouncementIsWritten() {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"roles\":[4]}]}");
        host.signIn();
        host.openLink("qywzk://main");
        assertTrue("the address book names the user announcement admin",
                host.runUntil(() -> Account.getInstance().isAnnounceAdmin(), 15000));
        host.tap("#tab_dashboard");
        host.tap("投票");
        assertTrue(host.current() instanceof VoteMultiWebActivity);
        String list = server.url() + "web-static/voting/mobile/votingList.html?type=";
        ShadowWebView lists = shadowOf(page());
        assertEquals(list + "-1&enabled=1&id=1001&at=token-1001", lists.getLastLoadedUrl());

        host.tap("全部投票");
        host.tap("进行中");
        assertEquals(list + "1&enabled=1&id=1001&at=token-1001", lists.getLastLoadedUrl());

        String vote = server.url() + "web-static/voting/mobile/votingDetail.html?votingId=5";
        assertTrue(lists.getWebViewClient().shouldOverrideUrlLoading(page(), vote));
        host.settle();
        assertTrue(host.current() instanceof VoteWebActivity);
        assertEquals(vote, shadowOf(page()).getLastLoadedUrl());

        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), VOTE_LINK);
        host.settle();
        assertTrue(host.current() instanceof AnnouncementCreateActivity);
        assertEquals("5", host.current().getIntent().getStringExtra("votingId"));
        assertEquals("午餐地点", host.current().getIntent().getStringExtra("votingTitle"));
    }

    @Test
    public void announcementOfAVoteIsRefusedToOthersThanItsAdmins() {
        host.signIn();
        host.openLink("qywzk://main");
        VoteWebActivity.loadHtml(host.current(), null, server.url() + "web-static/voting/mobile/votingDetail.html?votingId=5");
        host.settle();
        VoteWebActivity page = (VoteWebActivity) host.current();
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), VOTE_LINK);
        host.settle();
        assertEquals("[没有权限]", host.takeToasts().toString());
        assertFalse(host.current() instanceof AnnouncementCreateActivity);
        assertTrue(page.isFinishing());
    }

    private WebView page() {
        return (WebView) host.find("#webview_container");
    }
}
