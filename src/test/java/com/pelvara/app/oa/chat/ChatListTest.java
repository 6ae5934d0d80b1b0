package com.pelvara.app.oa.chat;

import android.widget.TextView;

import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat list, the main screen's first tab: after the app connects to the broker it syncs its
 * chats from the server and shows each with its last message and unread count.
 */
public class ChatListTest extends AppTest {

    @Test
    public void chatTabShowsSyncedChatsWithUnreadCounts() throws Exception {
        ChatSeeds.addressBook(server);
        long now = System.currentTimeMillis();
        ChatSeeds.sync(server,
                ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 2, ChatSeeds.LILEI, "明天开会", now - 1000) + ","
                        + ChatSeeds.chat(ChatSeeds.HANMEIMEI, "2", "韩梅梅", 0, ChatSeeds.ME, "收到", now - 60000),
                "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);

        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("明天开会"));
        assertEquals("2", ((TextView) host.find("#unread")).getText().toString());
        assertTrue(host.shows("韩梅梅"));
        assertEquals("2", ((TextView) host.find("#chatlist_num")).getText().toString());
    }
}
