package com.pelvara.app.oa.notification;

import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The notification centre: its history lists what happened to my items with the unread count,
 * and a notification opens its item and is marked read.
 */
public class NotificationCentreTest extends AppTest {

    @Test
    public void notificationIsListedOpensItsItemAndIsMarkedRead() {
        server.set("subject/chats/history", "{\"unreadTotal\":1,\"items\":[{\"id\":\"n1\",\"objectId\":\"2001\",\"objectType\":\"101\","
                + "\"title\":\"周五日报\",\"unread\":\"1\",\"url\":\"qywzk://report/detail?id=2001\",\"createdById\":\"1002\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"lastSubjectMessage\":{\"createdByIdInfo\":"
                + "{\"id\":\"1002\",\"fullname\":\"李雷\"},\"createdAt\":1797600000000,\"operation\":\"提交了汇报\"}}]}");
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://notify/allread");
        assertTrue(host.current() instanceof NotificationCenterActivity);
        assertTrue(host.shows("提交了汇报"));
        assertTrue(host.shows("#tv_unread"));

        host.tap("周五日报");

        assertFalse(server.received("subject/chats/markread/n1").isEmpty());
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }
}
