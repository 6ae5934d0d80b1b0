/*
 * Every test starts with the signed-in user as owner of group 5001 and then works on one of the
 * info screen's tools: the contact picker, member search, the transfer list or the notice editor.
 * The checks read the server's recorded request bodies through lastBody, the methods through
 * received, and the whole request order through requests. Responses set with refuse or answer are
 * put in place before opening, so they are ready when the screens call.
 */
package com.pelvara.app.oa.chat;

import android.widget.EditText;

import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The owner's work on a group from its info screen: adding a colleague, finding and removing a
 * member, handing the group to another member, and rewriting the group notice.
 */
public class ChatGroupManageTest extends AppTest {

    private void openGroupInfo() {
        ChatSeeds.addressBook(server);
        ChatSeeds.group(server, ChatSeeds.ME);
        host.signIn();
        host.openLink("qywzk://main");
        host.openLink("qywzk://chat/chatroom?id=5001&title=项目群&type=1");
        host.tap("群聊信息");
    }

    @Test
    public void ownerAddsAColleague() throws Exception {
        openGroupInfo();
        host.tap("#add_btn");
        host.tap("张伟");
        host.tap("#mSelectOk");
        // runFor(500) gives the add request and the reload that follows it time to run before the
        // checks.
        host.runFor(500);

        // userIds carries only the picked colleague; the test expects 1004 for 张伟.
        JSONArray ids = new JSONObject(server.lastBody("group/5001")).getJSONArray("userIds");
        assertEquals(1, ids.length());
        assertEquals(1004L, ids.getLong(0));
        assertTrue(host.current() instanceof ChatGroupInfoActivity);
        // The requests are flattened to strings such as "GET chats/5001", so lastIndexOf can check
        // that the group was fetched again after the last add request.
        List<String> requests = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            requests.add(request.method + " " + request.path);
        }
        assertTrue(requests.lastIndexOf("GET chats/5001") > requests.lastIndexOf("POST group/5001"));
    }

    @Test
    public void ownerFindsAMemberAndRemovesHim() throws Exception {
        openGroupInfo();
        host.tap("#show_more");
        assertTrue(host.current() instanceof GroupUserSearchActivity);
        assertTrue(host.shows("李雷"));

        // Typing 韩 filters the member list, so 李雷 must no longer show.
        host.type("#search_view", "韩");
        host.settle();
        assertFalse(host.shows("李雷"));
        host.longTap("韩梅梅");
        host.tap("删除");

        JSONObject body = new JSONObject(server.lastBody("group/batch"));
        // Removal is a DELETE to group/batch whose body names the group and the removed ids, here
        // only the one expected for 韩梅梅.
        assertEquals("DELETE", server.received("group/batch").get(0).method);
        assertEquals(ChatSeeds.GROUP, body.getString("groupId"));
        JSONArray ids = body.getJSONArray("userIds");
        assertEquals(1, ids.length());
        assertEquals(1003L, ids.getLong(0));
        assertFalse(host.shows("韩梅梅"));
    }

    @Test
    public void memberWhoseRemovalFailedIsNotRemovedWithTheNextChoice() throws Exception {
        // The refusal makes the first removal fail; the check after it confirms that it was tried
        // exactly once.
        server.refuse("group/batch", "{}", "网络异常");
        openGroupInfo();
        host.tap("#show_more");
        host.longTap("韩梅梅");
        host.tap("删除");
        assertEquals(1, server.received("group/batch").size());

        host.tap("删除");
        // A new choice is made through the search filter and the checkbox, then submitted and
        // confirmed.
        host.type("#search_view", "李");
        host.settle();
        host.tap("#checkbox");
        host.tap("#submitbtn");
        host.tap("删除");

        // The last body must carry only the newly chosen id, 1002, so the member whose removal
        // failed is not kept in the selection.
        JSONArray ids = new JSONObject(server.lastBody("group/batch")).getJSONArray("userIds");
        assertEquals(1, ids.length());
        assertEquals(1002L, ids.getLong(0));
    }

    @Test
    public void ownerHandsTheGroupToAMember() throws Exception {
        // The transfer route answers with group info owned by 李雷, which the info screen gets back
        // after the transfer.
        server.answer("group/transfer/5001/1002", "{}", ChatSeeds.groupInfo(ChatSeeds.LILEI));
        openGroupInfo();
        host.tap("转让群主");
        assertTrue(host.current() instanceof ChatTransferOwnerActivity);
        // 王芳 is expected to be missing from the transfer list.
        assertFalse(host.shows("王芳"));
        host.tap("李雷");
        // The confirmation names both the group and the chosen member.
        assertTrue(host.shows("确定将 项目群 转让给 李雷?"));
        host.tap("确定");

        assertEquals("POST", server.received("group/transfer/5001/1002").get(0).method);
        assertTrue(host.current() instanceof ChatGroupInfoActivity);
    }

    @Test
    public void ownerRewritesTheNotice() throws Exception {
        openGroupInfo();
        host.tap("#group_notice_layout");
        assertTrue(host.current() instanceof GroupNoticeActivity);
        // The editor opens filled with the group's current notice.
        assertEquals("周五前提交周报", ((EditText) host.find("#etNotice")).getText().toString());

        host.tap("编辑");
        host.type("#etNotice", "周四前提交周报");
        host.tap("提交");

        // The notice goes to chats-notify with its text, the group's id as targetId and 1001 as
        // the expected createBy.
        JSONObject body = new JSONObject(server.lastBody("chats-notify"));
        assertEquals("周四前提交周报", body.getString("content"));
        assertEquals(5001L, body.getLong("targetId"));
        assertEquals(1001L, body.getLong("createBy"));
        assertTrue(host.current() instanceof ChatGroupInfoActivity);
    }
}
