/*
 * Each test signs in, opens group 5001 through the chat room link, taps 群聊信息, then acts on the
 * info screen and checks both what the server recorded and which activity is current.
 * openGroupInfo seeds the address book and a group whose owner is the given id, so ChatSeeds.ME
 * makes the signed-in user the owner and ChatSeeds.LILEI makes him a plain member. The seeds go in
 * before signing in, so the screens load from them.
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
 * The group's info, opened from the group chat's menu: what the server holds about the group
 * (members, notice, owner), renaming it, the owner dissolving it and a member leaving it.
 */
public class ChatGroupInfoTest extends AppTest {

    private void openGroupInfo(String ownerId) {
        ChatSeeds.addressBook(server);
        ChatSeeds.group(server, ownerId);
        host.signIn();
        host.openLink("qywzk://main");
        host.openLink("qywzk://chat/chatroom?id=5001&title=项目群&type=1");
        host.tap("群聊信息");
    }

    @Test
    public void ownerSeesTheGroupAndRenamesIt() throws Exception {
        openGroupInfo(ChatSeeds.ME);
        assertTrue(host.current() instanceof ChatGroupInfoActivity);
        assertEquals("项目群", ((TextView) host.find("#chat_group_name")).getText().toString());
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("韩梅梅"));
        assertEquals("3", ((TextView) host.find("#show_more_text")).getText().toString());
        assertTrue(host.shows("周五前提交周报"));
        // Only the owner gets 转让群主; memberLeavesTheGroup checks that a member does not see it.
        assertTrue(host.shows("转让群主"));

        host.tap("#groupname_layout");
        host.type("项目群", "官网改版群");
        host.tap("确定");

        // The new name is checked twice: in the last body sent to chats/5001 and in the label, so
        // the screen must refresh after the request as well.
        assertEquals("官网改版群", new JSONObject(server.lastBody("chats/5001")).getString("fullname"));
        assertEquals("官网改版群", ((TextView) host.find("#chat_group_name")).getText().toString());
    }

    @Test
    public void ownerDissolvesTheGroupAndTheChatCloses() {
        openGroupInfo(ChatSeeds.ME);
        host.tap("解散群聊");
        host.tap("解散");

        // Loading the info screen also sends requests to chats/5001, so only the last request to
        // that path is checked to be the DELETE.
        assertEquals("DELETE", server.received("chats/5001").get(server.received("chats/5001").size() - 1).method);
        // After dissolving, neither the info screen nor the chat room may remain on top.
        assertFalse(host.current() instanceof ChatGroupInfoActivity);
        assertFalse(host.current() instanceof ChatMessageActivity);
    }

    @Test
    public void memberLeavesTheGroup() {
        openGroupInfo(ChatSeeds.LILEI);
        assertFalse(host.shows("转让群主"));
        host.tap("退出群聊");
        host.tap("确定");

        // Exactly one leave request, so confirming must not send it twice.
        assertEquals(1, server.received("chats/5001/leave").size());
        assertFalse(host.current() instanceof ChatMessageActivity);
    }
}
