package com.pelvara.app.oa.chat;

import android.widget.EditText;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sending other than plain text from the chat room: an emoji picked from the emotion panel goes
 * out inside the text, and a photo taken with the camera is uploaded to the file storage first and
 * then sent with the key the storage gave it.
 */
public class ChatSendTest extends AppTest {

    private void openChat() throws Exception {
        ChatSeeds.addressBook(server);
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.openLink("qywzk://chat/chatroom?id=1002&title=李雷&type=2");
    }

    @Test
    public void emojiFromThePanelGoesOutInTheText() throws Exception {
        openChat();
        host.type("#edit_message", "好的");
        host.tap("#btn_emotion");
        host.tap("#emote_item_iv_image");
        String typed = ((EditText) host.find("#edit_message")).getText().toString();
        assertTrue(typed.length() > "好的".length());
        host.tap("#btn_send");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals(typed, new JSONObject(message.getString("content")).getString("text"));
    }

    @Test
    public void cameraPhotoIsUploadedAndSentWithItsKey() throws Exception {
        ChatSeeds.uploadToken(server, "photo-key-1");
        openChat();
        host.tap("#btn_more");
        host.tap("拍照");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals("1", message.getString("contentType"));
        assertEquals(ChatSeeds.LILEI, message.getString("targetId"));
        JSONObject picture = new JSONObject(message.getString("content"));
        assertEquals("photo-key-1", picture.getString("id"));
        assertTrue(server.get("upload/photo-key-1").contains("\"fsize\":"));
    }
}
