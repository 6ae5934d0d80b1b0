/*
 * The first test gives group 5001 a join code, opens the QR code screen from the group info, and
 * recommends the group to 张伟; the card published on messages/add carries the code's id as its
 * token. The second test syncs a chat whose last message is a join card for group 5002, opens the
 * card and applies, which calls the route named by the card's token. Both wait for the broker
 * connection, because messages are published to it and sync runs after it connects.
 */
package com.pelvara.app.oa.chat;

import android.widget.TextView;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Joining a group by its code: the group's QR code screen shows the join code the server hands
 * out and recommends the group to a colleague as a join card; the card, opened by someone not in
 * the group, applies to join with the code's token.
 */
public class ChatGroupQRCodeTest extends AppTest {

    @Test
    public void qrCodeShowsTheJoinCodeAndRecommendsTheGroup() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.group(server, ChatSeeds.ME);
        // The join route's id, q77, becomes the card's token, and its code text is shown beneath
        // the code.
        server.set("chat-QRCode/join/5001", "{\"id\":\"q77\",\"code\":\"扫一扫二维码，加入群聊\"}");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.openLink("qywzk://chat/chatroom?id=5001&title=项目群&type=1");
        host.tap("群聊信息");
        host.tap("群二维码");

        assertTrue(host.current() instanceof ChatGroupQRCodeActivity);
        assertEquals("项目群", ((TextView) host.find("#tv_group_name")).getText().toString());
        assertEquals("扫一扫二维码，加入群聊", ((TextView) host.find("#tv_qrcode_msg")).getText().toString());

        host.tap("#recommend");
        host.tap("张伟");

        // The published payload holds the message under content, and the card is itself a JSON
        // string inside that, so it is parsed twice.
        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals(ChatSeeds.ZHANGWEI, message.getString("targetId"));
        assertEquals("6", message.getString("contentType"));
        JSONObject card = new JSONObject(message.getString("content"));
        assertEquals("q77", card.getString("token"));
        assertEquals(ChatSeeds.GROUP, card.getString("groupId"));
        assertEquals("项目群", card.getString("groupName"));
    }

    @Test
    public void joinCardAppliesToJoinTheGroup() throws Exception {
        ChatSeeds.addressBook(server);
        long now = System.currentTimeMillis();
        // The chat's last message is the card, with its own groupId 5002 and token q88; the test
        // expects the join flow for this card to open ChatApplyGroupActivity.
        ChatSeeds.sync(server, ChatSeeds.chat(ChatSeeds.LILEI, "2", "李雷", 1, ChatSeeds.LILEI, "来看看", now - 2000),
                ChatSeeds.message("m2", ChatSeeds.LILEI, ChatSeeds.ME, "2", "6",
                        "{\"title\":\"邀请你加入群聊\",\"groupName\":\"设计群\",\"groupId\":\"5002\",\"token\":\"q88\"}",
                        now - 1000));
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.tap("李雷");
        // Tapping the card's group name opens it.
        host.tap("设计群");

        assertTrue(host.current() instanceof ChatApplyGroupActivity);
        assertEquals("设计群", ((TextView) host.find("#tv_group_name")).getText().toString());
        // The recommender shown is the card message's sender.
        assertEquals("李雷", ((TextView) host.find("#tv_recommend_name")).getText().toString());
        host.tap("#tv_apply_group");

        // Applying sends one request to the token's route, chat-QRCode/q88, and the button's text
        // changes to show the application was sent.
        assertEquals(1, server.received("chat-QRCode/q88").size());
        assertEquals("已发送入群申请", ((TextView) host.find("#tv_apply_group")).getText().toString());
    }
}
