/*
 * The first test opens the list by deep link with type, title and unreadOnly parameters and
 * follows one report notification to its report. The second builds the activity directly with only
 * a type extra, recreates it as the system would, then scrolls to the end. In both, the checks
 * read which server paths were asked and with what offset.
 */
package com.pelvara.app.oa.notification;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.templates.ReportDetailActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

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
        // With type=report and unreadOnly=true the list reads subject/chats/unread/web/report,
        // whose rows sit under "changes" rather than "items".
        server.set("subject/chats/unread/web/report", "{\"changes\":[{\"id\":\"n1\",\"objectId\":\"2001\",\"objectType\":\"101\","
                + "\"title\":\"周五日报\",\"unread\":\"1\",\"url\":\"qywzk://report/detail?id=2001\",\"createdById\":\"1002\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"lastSubjectMessage\":{\"createdByIdInfo\":"
                + "{\"id\":\"1002\",\"fullname\":\"李雷\"},\"createdAt\":1797600000000,\"operation\":\"提交了汇报\"}}]}");
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"attachments\":[],\"likeList\":[],\"content\":\"拜访三家客户\"}");
        server.set("comments/list/withLog", "[]");
        host.signIn();
        // The title parameter is 汇报 in URL-encoded form, and the screen takes it as its title.
        host.openLink("qywzk://notify/unread?type=report&title=%E6%B1%87%E6%8A%A5&unreadOnly=true");

        assertTrue(host.current() instanceof NotificationTypeListActivity);
        assertEquals("汇报", host.current().getTitle().toString());
        assertFalse(server.received("subject/chats/unread/web/report").isEmpty());
        assertTrue(host.shows("提交了汇报"));

        host.tap("周五日报");
        assertTrue(host.current() instanceof ReportDetailActivity);
        assertTrue(host.shows("拜访三家客户"));
    }

    @Test
    public void listRecreatedBySystemLoadsTheNextPageWhenScrolled() {
        // Fifteen rows, each created one millisecond before the previous one, so their order is
        // fixed.
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            rows.append(i > 1 ? "," : "").append("{\"id\":\"n").append(i).append("\",\"objectType\":\"101\",\"title\":\"日报")
                    .append(i).append("\",\"unread\":\"0\",\"lastSubjectMessage\":{\"createdAt\":").append(1797600000000L - i)
                    .append(",\"operation\":\"提交了汇报\"}}");
        }
        server.set("subject/chats/types", "{\"items\":[" + rows + "]}");
        host.signIn();
        // Without unreadOnly the screen reads subject/chats/types instead of the unread path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationTypeListActivity.class).putExtra("type", "report");
        ActivityController<NotificationTypeListActivity> screen = Robolectric.buildActivity(NotificationTypeListActivity.class, intent).setup();
        host.settle();
        // setup() runs the activity through create, start and resume, and that gives exactly one
        // load.
        assertEquals(1, server.received("subject/chats/types").size());

        // recreate() destroys the activity and builds it again, and the new instance loads the
        // first page once more.
        screen.recreate();
        host.settle();
        ((RecyclerView) screen.get().findViewById(R.id.recycler_view)).scrollBy(0, 5000);
        host.settle();

        List<StandInServer.Request> loads = server.received("subject/chats/types");
        // Three loads in all: the first open, the reload after recreation, and the next page the
        // scroll asks for. The third starts at offset 15, right after the 15 rows on screen, and
        // the refresh spinner must have stopped.
        assertEquals(3, loads.size());
        assertEquals("15", loads.get(2).query.get("offset"));
        assertFalse(((SwipeRefreshLayout) screen.get().findViewById(R.id.swipe_layout)).isRefreshing());
    }
}
