package com.pelvara.app.oa.chat;

import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A member's limits on the group info screen: the name is not his to change, and when the server
 * refuses his leaving, its reason shows and the group stays open.
 */
public class ChatGroupRulesTest extends AppTest {

    @Test
    public void memberCannotRenameAndARefusedLeaveKeepsTheGroup() throws Exception {
        ChatSeeds.addressBook(server);
        ChatSeeds.group(server, ChatSeeds.LILEI);
        server.refuse("chats/5001/leave", "{}", "项目进行中的群暂不能退出");
        host.signIn();
        host.openLink("qywzk://main");
        host.openLink("qywzk://chat/chatroom?id=5001&title=项目群&type=1");
        host.tap("群聊信息");

        assertFalse(host.find("#groupname_layout").isEnabled());
        assertFalse(host.shows("#group_name_arrow"));

        host.tap("退出群聊");
        host.tap("确定");
        assertTrue(host.takeToasts().contains("项目进行中的群暂不能退出"));
        assertTrue(host.current() instanceof ChatGroupInfoActivity);
    }
}
