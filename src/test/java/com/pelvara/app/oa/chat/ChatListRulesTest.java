package com.pelvara.app.oa.chat;

import android.widget.TextView;

import com.pelvara.app.oa.chat.db.ChatListManager;
import com.pelvara.host.AppTest;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The chat list's rules: a pinned chat leads however old its last message, opening a chat clears
 * its unread count from the tab, a chat the server deletes leaves the list, and the next sync asks
 * for the changes since the versions the last one gave.
 */
public class ChatListRulesTest extends AppTest {

    private void openList() throws Exception {
        ChatSeeds.addressBook(server);
        long now = System.currentTimeMillis();
        ChatSeeds.sync(server,
                ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 2, ChatSeeds.LILEI, "明天开会", now - 1000) + ","
                        + ChatSeeds.chat(ChatSeeds.HANMEIMEI, "2", "韩梅梅", 0, ChatSeeds.ME, "收到", now - 86400000)
                        .replace("\"unread\":0", "\"unread\":0,\"pinned\":true"),
                "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
    }

    @Test
    public void pinnedChatLeadsAndAnOpenedChatIsRead() throws Exception {
        openList();
        assertEquals("韩梅梅", ((TextView) host.find("#name")).getText().toString());
        assertEquals("李雷", ((TextView) host.find("#name 2")).getText().toString());
        assertEquals("2", ((TextView) host.find("#chatlist_num")).getText().toString());

        host.tap("李雷");
        host.back();
        assertFalse(host.shows("#chatlist_num"));
        assertFalse(host.shows("#unread"));
    }

    @Test
    public void deletedChatLeavesTheListAndTheNextSyncStartsFromTheVersions() throws Exception {
        openList();
        ChatSeeds.push(broker, "chats/delete", "{\"targetId\":\"" + ChatSeeds.HANMEIMEI + "\"}");
        ChatSeeds.await(host, () -> !host.shows("韩梅梅"));
        assertTrue(host.shows("李雷"));

        ChatListManager.getInstance().sync(false);
        host.settle();
        Map<String, String> query = server.received("chats/sync").get(1).query;
        assertEquals("1", query.get("chatVersion"));
        assertEquals("1", query.get("messageVersion"));
    }
}
