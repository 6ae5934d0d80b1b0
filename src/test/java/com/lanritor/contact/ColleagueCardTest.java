package com.lanritor.contact;

import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.projects.TaskDetailActivity;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A colleague's card from its link (qywzk://contact/detail): it shows what the address book holds,
 * calls, texts or chats with the colleague, and shows the colleague's feed from the server.
 */
public class ColleagueCardTest extends WithAddressBook {

    @Test
    public void cardShowsTheColleagueAndCallsTextsOrChats() {
        seedAddressBook();
        enterApp();
        host.openLink("qywzk://contact/detail?id=1002");

        assertTrue(host.current() instanceof UserContactDetailActivity);
        assertTrue(host.shows("13800000002"));
        assertTrue(host.shows("lilei@example.com"));
        assertTrue(host.shows("研发部/前端组、研发部"));
        host.tap("打电话");
        host.tap("发短信");
        List<String> events = host.takeEvents();
        // The dial and text intents leave the app, so the host records them as events instead of
        // starting them. On failure, the assertion message lists all recorded events.
        assertTrue(events.toString(), events.contains("for another app: android.intent.action.DIAL tel:13800000002"));
        assertTrue(events.toString(), events.contains("for another app: android.intent.action.SENDTO smsto:13800000002"));

        host.tap("发消息");
        assertTrue(host.current() instanceof ChatMessageActivity);
        // The chat opens with the colleague's name as its title.
        assertEquals("李雷", host.current().getTitle().toString());
    }

    @Test
    public void feedShowsTheColleaguesWorkAndOpensIt() {
        seedAddressBook();
        // Each add queues one feed item. Here objectType 103 leads to a task, since tapping the
        // item opens TaskDetailActivity.
        server.add("activities/1002", "{\"objectType\":\"103\",\"objectId\":\"5\",\"title\":\"整理需求\","
                + "\"content\":\"周五前交给设计\",\"createdAt\":1700000000000}");
        server.add("project/projects/tasks", "{\"id\":\"5\",\"title\":\"整理需求\",\"content\":\"\",\"status\":\"0\","
                + "\"principalIds\":[],\"likeCount\":\"0\",\"userPermission\":0}");
        server.set("comments/list/withLog", "[]");
        enterApp();
        host.openLink("qywzk://contact/detail?id=1002&type=work");

        assertTrue(host.shows("周五前交给设计"));
        // The first feed request asks for offset 0.
        assertEquals("0", server.received("activities/1002").get(0).query.get("offset"));
        host.tap("周五前交给设计");
        assertTrue(host.current() instanceof TaskDetailActivity);
        assertTrue(host.shows("整理需求"));
    }

    @Test
    public void aFailedReloadLeavesTheNextPageAfterTheRowsShown() {
        seedAddressBook();
        // Twelve items need more than one request; the next test shows the second page starting at
        // offset 10.
        for (int i = 1; i <= 12; i++) {
            server.add("activities/1002", "{\"objectType\":\"103\",\"objectId\":\"" + i + "\",\"content\":\"任务" + i + "\"}");
        }
        enterApp();
        host.openLink("qywzk://contact/detail?id=1002&type=work");
        assertTrue(host.shows("任务1"));
        host.back();

        // The first page now fails with a server-busy error, while offset 10 still answers with
        // the last two of the 12 items.
        server.refuse("activities/1002", "{\"offset\":\"0\"}", "服务器繁忙");
        server.answer("activities/1002", "{\"offset\":\"10\"}", "{\"total\":12,\"items\":[{\"objectType\":\"103\","
                + "\"objectId\":\"11\",\"content\":\"任务11\"},{\"objectType\":\"103\",\"objectId\":\"12\",\"content\":\"任务12\"}]}");
        host.openLink("qywzk://contact/detail?id=1002&type=work");
        // Taps the row that reports the failed load and offers a retry.
        host.tap("加载失败，点击重试");

        List<StandInServer.Request> requests = server.received("activities/1002");
        // The retry continues at offset 10, after the ten rows the first visit showed, instead of
        // starting again at 0.
        assertEquals("10", requests.get(requests.size() - 1).query.get("offset"));
        host.scroll("#pull_refresh_list", "down");
        assertTrue(host.shows("任务12"));
    }

    @Test
    public void scrollingToTheEndOfTheFeedShowsItsNextPage() {
        seedAddressBook();
        for (int i = 1; i <= 12; i++) {
            server.add("activities/1002", "{\"objectType\":\"103\",\"objectId\":\"" + i + "\",\"content\":\"任务" + i + "\"}");
        }
        enterApp();
        host.openLink("qywzk://contact/detail?id=1002&type=work");
        // Scrolls at most eight times and stops as soon as the last item appears, so the test ends
        // instead of looping if paging breaks.
        for (int i = 0; i < 8 && !host.shows("任务12"); i++) {
            host.scroll("#pull_refresh_list", "down");
        }

        assertTrue(host.shows("任务12"));
    }
}
