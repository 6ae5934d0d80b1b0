package com.pelvara.app.oa.chat;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A message that does not get through: the server's refusal on the broker marks it failed with the
 * server's reason, and the failure icon sends it again; a picture whose upload is refused is marked
 * failed without reaching the broker.
 */
public class ChatSendFailureTest extends AppTest {

    @Test
    public void refusedMessageShowsTheReasonAndIsSentAgainFromItsIcon() throws Exception {
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.type("#edit_message", "明天见");
        host.tap("#btn_send");
        String uuid = new JSONObject(ChatSeeds.awaitPublished(host, broker, "messages/add", 1).get(0))
                .getJSONObject("content").getString("uuid");

        ChatSeeds.push(broker, "messages/error", "{\"uuid\":\"" + uuid + "\",\"message\":\"对方已不在本企业\"}");
        ChatSeeds.await(host, () -> host.shows("#image_chat_status"));
        assertTrue(host.takeToasts().contains("对方已不在本企业"));

        host.tap("#image_chat_status");
        host.tap("重发");
        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 2);
        JSONObject again = new JSONObject(sent.get(1)).getJSONObject("content");
        assertEquals(uuid, again.getString("uuid"));
        assertEquals("明天见", new JSONObject(again.getString("content")).getString("text"));
    }

    @Test
    public void pictureWhoseUploadIsRefusedIsMarkedFailed() throws Exception {
        server.refuse("files/qiniu/token", "{}", "存储空间已满");
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.tap("#btn_more");
        host.tap("拍照");

        ChatSeeds.await(host, () -> host.shows("#image_chat_status"));
        assertTrue(server.received("upload").isEmpty());
        assertTrue(broker.published("messages/add").isEmpty());
    }
}
