/*
 * openChatInfo syncs a one-to-one chat with 李雷, opens it from the list and then its info screen.
 * The first test flips the pin and mute switches and checks that each body sent to chats/1002
 * holds only the field that changed. The second seeds a search answer and the chat's messages
 * before opening, searches the history, opens a hit in context and returns to the chat from there.
 */
package com.pelvara.app.oa.chat;

import android.widget.TextView;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A one-to-one chat's info, opened from the chat room's menu: its settings go to the server, and
 * its history search finds a message and shows it in context, from where the chat opens again.
 */
public class ChatInfoTest extends AppTest {

    private void openChatInfo() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.sync(server, ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 0, ChatSeeds.LILEI, "在吗",
                System.currentTimeMillis() - 1000), "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.tap("李雷");
        host.tap("聊天信息");
        assertTrue(host.current() instanceof ChatInfoActivity);
    }

    @Test
    public void pinningAndMutingTheChatReachTheServer() throws Exception {
        openChatInfo();
        assertTrue(host.shows("李雷"));

        host.tap("#pinned_onoff");
        // Pinning sends pinned=true without notify, and a success toast follows.
        JSONObject pinned = new JSONObject(server.lastBody("chats/1002"));
        assertTrue(pinned.getBoolean("pinned"));
        assertFalse(pinned.has("notify"));
        assertTrue(host.takeToasts().contains("设置成功"));

        host.tap("#notify_onoff");
        JSONObject muted = new JSONObject(server.lastBody("chats/1002"));
        // Muting sends notify=false on its own, so the earlier pin is not sent again.
        assertFalse(muted.getBoolean("notify"));
        assertFalse(muted.has("pinned"));
    }

    @Test
    public void historySearchFindsAMessageAndShowsItInContext() throws Exception {
        long now = System.currentTimeMillis();
        // The answer is bound to this exact query body (text, chat id and type), so the search
        // must send those values.
        server.answer("searchmsg", "{\"query\":\"周报\",\"targetId\":\"1002\",\"type\":\"2\"}",
                "{\"numFound\":\"1\",\"elements\":[{\"id\":9001,\"sourceId\":1002,\"sourceFullname\":\"李雷\","
                        + "\"createAt\":" + (now - 3600000) + ",\"content\":\"记得交<em>周报</em>\"}]}");
        // Two messages 100 seconds apart (3600000 and 3500000 ms ago): the hit 9001 and a reply,
        // so the context view has something around the hit.
        server.add("chats/1002/messages", ChatSeeds.message("9001", ChatSeeds.LILEI, ChatSeeds.ME, "2",
                "记得交周报", now - 3600000));
        server.add("chats/1002/messages", ChatSeeds.message("9002", ChatSeeds.ME, ChatSeeds.LILEI, "2",
                "好的，马上", now - 3500000));
        openChatInfo();

        host.tap("#chat_history_btn");
        host.type("#search_view", "周报");
        assertTrue(host.shows("共1条与\"周报\"相关的聊天记录"));
        // The hit's content has em markup, yet the row is tapped by its plain text.
        host.tap("记得交周报");

        assertTrue(host.current() instanceof ChatMessageSearchResultActivity);
        // The context is fetched from chats/1002/messages/query with the hit's id as messageId.
        assertEquals("9001", server.received("chats/1002/messages/query").get(0).query.get("messageId"));
        assertTrue(host.shows("记得交周报"));
        assertTrue(host.shows("好的，马上"));

        host.tap("#mIntoChat");
        assertTrue(host.current() instanceof ChatMessageActivity);
        // The chat that opens again is titled with the other person's name.
        assertEquals("李雷", host.current().getTitle().toString());
    }
}
