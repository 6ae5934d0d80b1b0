/*
 * Checks the unread-comment list opened by the share/remind link. The comments/unread reply holds
 * one unread comment c1 on post 4001; the list shows it, and tapping it opens that post's detail
 * screen.
 */
package com.pelvara.app.oa.share;

import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.app.oa.share.activity.UnreadCommentListActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Unread comments on my shares: the list shows them, and a comment
 * opens the share it was written on.
 */
public class UnreadCommentTest extends AppTest {

    @Test
    public void unreadCommentIsListedAndOpensItsShare() {
        server.set("comments/unread", "{\"items\":[{\"id\":\"c1\",\"content\":\"恭喜恭喜\",\"createdAt\":\"1797600500000\","
                + "\"unread\":\"1\",\"objectId\":\"4001\",\"objectType\":\"105\",\"createdById\":\"1002\",\"createdByIdInfo\":"
                + "{\"id\":\"1002\",\"fullname\":\"李雷\"},\"attachments\":[],\"newAttachments\":[]}]}");
        server.add("posts", "{\"id\":\"4001\",\"content\":\"今天签了大单\",\"createdById\":\"1001\",\"createdAt\":1797600000000,"
                + "\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        // An empty comment list lets the detail screen load the post without comments.
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://share/remind");

        assertTrue(host.current() instanceof UnreadCommentListActivity);
        // The list's first comments/unread request must carry type=comment in its query.
        assertEquals("comment", server.received("comments/unread").get(0).query.get("type"));
        assertTrue(host.shows("恭喜恭喜"));

        host.tap("恭喜恭喜");
        assertTrue(host.current() instanceof ShareDetailActivity);
        assertTrue(host.shows("今天签了大单"));
    }
}
