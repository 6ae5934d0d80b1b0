/*
 * Opens the chat with 李雷 from the chat list, sends typed text and inspects the JSON the app
 * publishes on the broker. It then plays the server's acknowledgement and waits for the sending
 * spinner to go away. The uuid read from the published request links the acknowledgement back to
 * the message the app sent.
 */
package com.pelvara.app.oa.chat;

import android.view.View;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat room: opened from a row of the chat list, a typed text goes to the broker as the
 * server's "messages/add" request, and the server's acknowledgement marks it sent.
 */
public class ChatRoomTest extends AppTest {

    @Test
    public void typedTextReachesTheBrokerAndTheAckMarksItSent() throws Exception {
        ChatSeeds.addressBook(server);
        // One seeded chat with 李雷 and 1 unread, its last message a second old, so the list has a
        // 李雷 row to tap.
        ChatSeeds.sync(server, ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 1, ChatSeeds.LILEI, "在吗",
                System.currentTimeMillis() - 1000), "");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.tap("李雷");
        assertTrue(host.current() instanceof ChatMessageActivity);

        host.type("#edit_message", "你好，下午三点见");
        host.tap("#btn_send");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject request = new JSONObject(sent.get(0));
        assertEquals("messages/add", request.getString("action"));
        JSONObject message = request.getJSONObject("content");
        assertEquals(ChatSeeds.LILEI, message.getString("targetId"));
        assertEquals("2", message.getString("targetType"));
        assertEquals(ChatSeeds.ME, message.getString("sourceId"));
        assertEquals("0", message.getString("contentType"));
        // The message's content field is itself a JSON string, so it is parsed a second time to
        // read the text.
        assertEquals("你好，下午三点见", new JSONObject(message.getString("content")).getString("text"));
        assertTrue(host.shows("你好，下午三点见"));
        // The spinner stays visible until the server acknowledges the message.
        assertEquals(View.VISIBLE, host.find("#progress_chat_status").getVisibility());

        // The ack echoes the uuid the app generated and gives the server id 9001 and a creation
        // time.
        ChatSeeds.push(broker, "messages/ack", "{\"uuid\":\"" + message.getString("uuid")
                + "\",\"id\":\"9001\",\"createdAt\":\"" + System.currentTimeMillis() + "\"}");
        // Polls until the spinner is gone, which only happens once the ack is matched to the
        // message.
        ChatSeeds.await(host, () -> !host.shows("#progress_chat_status"));
    }
}
