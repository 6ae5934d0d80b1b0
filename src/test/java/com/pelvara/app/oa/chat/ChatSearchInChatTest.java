/*
 * Scripts the server's search answers, drives the search screens and checks which requests the app
 * sent and what it shows. The first test goes from the global search through the per-chat search
 * to a message opened in context. At each step it asserts the activity type and the query
 * parameters recorded by the server. The second test opens the per-chat search directly and checks
 * that a keyword answered with null empties the list.
 */
package com.pelvara.app.oa.chat;

import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Searching within one chat: the global search groups chat hits by chat, a chat with several hits
 * opens the search of that chat with the keyword, which lists its hits from the server, and a hit
 * opens the message in context.
 */
public class ChatSearchInChatTest extends AppTest {

    @Test
    public void chatWithSeveralHitsListsThemAndOpensOne() throws Exception {
        long now = System.currentTimeMillis();
        // One group with one element for chat 1002 whose numFound is 2; that count is what
        // produces the "2条相关聊天记录" row tapped below.
        server.answer("search/v1.8/group", "{\"query\":\"周报\"}", "{\"groupElements\":[{\"docTypeId\":\"101\","
                + "\"elements\":[{\"id\":\"9001\",\"docId\":\"d9\",\"instance\":\"1002\",\"numFound\":2,"
                + "\"createAt\":\"" + now + "\",\"instanceInfo\":{\"id\":\"1002\",\"type\":\"2\",\"fullname\":\"李雷\"}}]}]}");
        // Two hits for query 周报 in chat 1002; their content wraps the keyword in <em> tags, and
        // the screen is checked for the text without them.
        server.answer("searchmsg", "{\"query\":\"周报\",\"targetId\":\"1002\"}",
                "{\"numFound\":\"2\",\"elements\":["
                        + "{\"id\":9001,\"sourceId\":1002,\"sourceFullname\":\"李雷\",\"createAt\":" + (now - 7200000)
                        + ",\"content\":\"记得交<em>周报</em>\"},"
                        + "{\"id\":9003,\"sourceId\":1001,\"sourceFullname\":\"王芳\",\"createAt\":" + (now - 3600000)
                        + ",\"content\":\"<em>周报</em>已交\"}]}");
        // Message 9003 stored under chat 1002, so opening the hit has the message to show in
        // context.
        server.add("chats/1002/messages", ChatSeeds.message("9003", ChatSeeds.ME, ChatSeeds.LILEI, "2",
                "周报已交", now - 3600000));
        ChatSeeds.addressBook(server);
        host.signIn();
        host.openLink("qywzk://work/search");
        host.type("#search_view", "周报");
        host.submit("#search_view");
        host.tap("2条相关聊天记录");

        assertTrue(host.current() instanceof SearchMsgActivity);
        // The first searchmsg request must carry the chat's type "2" and id "1002" taken from the
        // tapped group.
        Map<String, String> query = server.received("searchmsg").get(0).query;
        assertEquals("2", query.get("type"));
        assertEquals("1002", query.get("targetId"));
        assertTrue(host.shows("记得交周报"));
        host.tap("周报已交");

        assertTrue(host.current() instanceof ChatMessageSearchResultActivity);
        // Opening the hit asks for the messages around 9003 in chat 1002.
        assertEquals("9003", server.received("chats/1002/messages/query").get(0).query.get("messageId"));
        assertTrue(host.shows("周报已交"));
    }

    @Test
    public void aKeywordWithoutResultsClearsTheShownRows() {
        server.answer("searchmsg", "{\"query\":\"周报\"}", "{\"numFound\":\"1\",\"elements\":["
                + "{\"id\":9001,\"sourceId\":1002,\"sourceFullname\":\"李雷\",\"createAt\":" + System.currentTimeMillis()
                + ",\"content\":\"记得交<em>周报</em>\"}]}");
        // 日报 is answered with the JSON literal null rather than an empty list.
        server.answer("searchmsg", "{\"query\":\"日报\"}", "null");
        ChatSeeds.addressBook(server);
        host.signIn();
        host.openLink("qywzk://main");
        // Opens the per-chat search straight from the main screen with keyword 周报 for chat 1002,
        // type "2"; settle lets the first search answer land.
        SearchMsgActivity.navChatMessageSearchActivity(host.current(), "1002", "周报", "2", "李雷", false, 1);
        host.settle();
        assertTrue(host.shows("记得交周报"));

        host.type("#search_view", "日报");

        // After typing 日报 the null answer must clear the row left from the 周报 search.
        assertFalse(host.shows("记得交周报"));
    }
}
