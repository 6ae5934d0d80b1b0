package com.pelvara.app.oa.notification;

import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The notification centre: its history lists what happened to my items with the unread count,
 * and a notification opens its item and is marked read.
 */
public class NotificationCentreTest extends AppTest {

    @Test
    public void notificationIsListedOpensItsItemAndIsMarkedRead() {
        // The single item is unread ("1") and carries its report's link in url, and unreadTotal is
        // 1, so the centre is expected to show the unread badge #tv_unread.
        server.set("subject/chats/history", "{\"unreadTotal\":1,\"items\":[{\"id\":\"n1\",\"objectId\":\"2001\",\"objectType\":\"101\","
                + "\"title\":\"周五日报\",\"unread\":\"1\",\"url\":\"qywzk://report/detail?id=2001\",\"createdById\":\"1002\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"lastSubjectMessage\":{\"createdByIdInfo\":"
                + "{\"id\":\"1002\",\"fullname\":\"李雷\"},\"createdAt\":1797600000000,\"operation\":\"提交了汇报\"}}]}");
        // The report is seeded so the detail screen reached from the notification has content, and
        // the empty comments list lets that screen load without comments.
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        host.openLink("qywzk://notify/allread");
        assertTrue(host.current() instanceof NotificationCenterActivity);
        assertTrue(host.shows("提交了汇报"));
        assertTrue(host.shows("#tv_unread"));

        host.tap("周五日报");

        // The markread request for n1 must already have been sent when the tap returns.
        assertFalse(server.received("subject/chats/markread/n1").isEmpty());
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }

    @Test
    public void nextPageOfMyNotificationsStartsAfterTheLoadedOnes() {
        StringBuilder items = new StringBuilder();
        // Builds 21 items, one more than the 20 that the offset check at the end expects the first
        // page to hold, so a second page has to be asked for.
        for (int i = 1; i <= 21; i++) {
            items.append(i > 1 ? "," : "").append("{\"id\":\"n").append(i).append("\",\"objectId\":\"").append(2000 + i)
                    .append("\",\"objectType\":\"101\",\"title\":\"日报").append(i).append("\",\"unread\":\"0\",")
                    .append("\"createdById\":\"1002\",\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},")
                    .append("\"lastSubjectMessage\":{\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},")
                    .append("\"createdAt\":1797600000000,\"operation\":\"提交了汇报\"}}");
        }
        server.set("subject/chats/history", "{\"items\":[" + items + "]}");
        host.signIn();
        host.openLink("qywzk://notify/allread");
        // The title menu switches the centre to the items that concern me.
        host.tap("#custom_title");
        host.tap("与我相关");
        // Scrolls at most eight times and stops as soon as 日报21 shows, so a list that never
        // reaches it cannot keep the loop going.
        for (int i = 0; i < 8 && !host.shows("日报21"); i++) {
            host.scroll(null, "down");
        }

        assertTrue(host.runUntil(() -> host.shows("日报21"), 5000));
        // Only requests with me=true count, and the last of them must start at offset 20, right
        // after the 20 rows already loaded.
        List<StandInServer.Request> mine = server.received("subject/chats/history").stream()
                .filter(request -> "true".equals(request.query.get("me"))).collect(Collectors.toList());
        assertEquals("20", mine.get(mine.size() - 1).query.get("offset"));
    }
}
