/*
 * Sends non-text content from the room with 李雷 and checks the payload published on messages/add.
 * For the emoji, the text taken from the input field after picking must arrive unchanged. For the
 * photo and the file, ChatSeeds.uploadToken fixes the storage key beforehand. The published
 * content must then carry that key, and the server's record of the upload must hold the file size.
 */
package com.pelvara.app.oa.chat;

import android.os.Environment;
import android.widget.EditText;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sending other than plain text from the chat room: an emoji picked from the emotion panel goes
 * out inside the text, and a photo taken with the camera is uploaded to the file storage first and
 * then sent with the key the storage gave it; so is a file picked from the phone's storage.
 */
public class ChatSendTest extends AppTest {

    @Test
    public void emojiFromThePanelGoesOutInTheText() throws Exception {
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.type("#edit_message", "好的");
        host.tap("#btn_emotion");
        host.tap("#emote_item_iv_image");
        // The field's full text after picking is kept, so the sent text can be compared with
        // exactly what the field held.
        String typed = ((EditText) host.find("#edit_message")).getText().toString();
        // The pick must have added something after "好的"; an unchanged field would mean no emoji
        // was inserted.
        assertTrue(typed.length() > "好的".length());
        host.tap("#btn_send");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals(typed, new JSONObject(message.getString("content")).getString("text"));
    }

    @Test
    public void cameraPhotoIsUploadedAndSentWithItsKey() throws Exception {
        // The key the token hands out is the one the sent message must name.
        ChatSeeds.uploadToken(server, "photo-key-1");
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.tap("#btn_more");
        host.tap("拍照");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        // Content type "1" for a picture, as opposed to "0" for text.
        assertEquals("1", message.getString("contentType"));
        assertEquals(ChatSeeds.LILEI, message.getString("targetId"));
        JSONObject picture = new JSONObject(message.getString("content"));
        assertEquals("photo-key-1", picture.getString("id"));
        // The upload record for the key must include an fsize field, showing the upload happened
        // before sending.
        assertTrue(server.get("upload/photo-key-1").contains("\"fsize\":"));
    }

    @Test
    public void phoneFileIsUploadedAndSentWithItsNameAndSize() throws Exception {
        // "weekly plan" is 11 UTF-8 bytes (6 + 1 space + 4), which is the length the sent message
        // and the upload record are checked for.
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "plan.txt"))) {
            out.write("weekly plan".getBytes("UTF-8"));
        }
        ChatSeeds.uploadToken(server, "file-key-1");
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.tap("#btn_more");
        host.tap("文件");
        host.tap("全部文件");
        host.tap("Documents");
        host.tap("plan.txt");
        // The confirm button's label counts the selected files, here one.
        host.tap("确定(1)");

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        // Content type "4" marks a file message.
        assertEquals("4", message.getString("contentType"));
        JSONObject file = new JSONObject(message.getString("content"));
        assertEquals("file-key-1", file.getString("id"));
        assertEquals("plan.txt", file.getString("name"));
        // The size is sent as a string, "11".
        assertEquals("11", file.getString("length"));
        assertTrue(server.get("upload/file-key-1").contains("\"fsize\":11"));
        assertTrue(host.shows("plan.txt"));
    }
}
