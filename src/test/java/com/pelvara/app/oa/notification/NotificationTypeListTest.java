package com.pelvara.app.oa.notification;

import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Notifications of one kind: the unread report notifications are asked for that kind only, listed,
 * and open their report.
 */
public class NotificationTypeListTest extends AppTest {

    @Test
    public void unreadReportNotificationsAreListedAndOpenTheirReport() {
        server.set("subject/chats/unread/web/report", "{\"changes\":[{\"id\":\"n1\",\"objectId\":\"2001\",\"objectType\":\"101\","
                + "\"title\":\"周五日报\",\"unread\":\"1\",\"url\":\"qywzk://report/detail?id=2001\",\"createdById\":\"1002\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"lastSubjectMessage\":{\"createdByIdInfo\":"
                + "{\"id\":\"1002\",\"fullname\":\"李雷\"},\"createdAt\":1797600000000,\"operation\":\"提交了汇报\"}}]}");
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://notify/unread?type=report&title=%E6%B1%87%E6%8A%A5&unreadOnly=true");

        assertTrue(host.current() instanceof NotificationTypeListActivity);
        assertEquals("汇报", host.current().getTitle().toString());
        assertFalse(server.received("subject/chats/unread/web/report").isEmpty());
        assertTrue(host.shows("提交了汇报"));

        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }
}
