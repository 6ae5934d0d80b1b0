package com.pelvara.app.oa.notification;

import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The praises I received: the list shows who liked which item, and a praise opens the liked item.
 */
public class NotificationLikeTest extends AppTest {

    @Test
    public void praiseIsListedAndOpensTheLikedShare() {
        server.set("notifications/subject/like", "{\"items\":[{\"id\":\"l1\",\"objectType\":\"105\",\"objectId\":\"4001\","
                + "\"sourceIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\",\"avatar\":\"a2.png\"},\"createdAt\":\"1797600500000\",\"title\":\"赞了你的分享\","
                + "\"content\":\"今天签了大单\"}]}");
        server.add("posts", "{\"id\":\"4001\",\"content\":\"今天签了大单\",\"createdById\":\"1001\",\"createdAt\":1797600000000,"
                + "\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://notify/praise");

        assertTrue(host.current() instanceof NotificationLikeActivity);
        // The first page is asked for from offset 0.
        assertEquals("0", server.received("notifications/subject/like").get(0).query.get("offset"));
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("赞了你的分享"));

        host.tap("赞了你的分享");
        assertTrue(host.current() instanceof ShareDetailActivity);
        assertTrue(host.shows("今天签了大单"));
        // The detail screen fetches the post by the praise's objectId 4001, the id seeded under
        // posts.
        assertTrue(!server.received("posts/4001").isEmpty());
    }
}
