package com.pelvara.app.oa.agora;

import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The video conference records: the conference home's video page lists a running conference of a
 * colleague where the user is in the audience; its record shows it running, and asking to join
 * again sends the request to the host through the server and waits for the answer. A user the host
 * removed may not ask, and a request the server refuses can be made again.
 */
public class VideoRecordsTest extends AgoraCallTest {

    /** Opens the record of 李雷's running conference v7, where the user is in the audience with myStatus. */
    private void openRecord(int myStatus) {
        long start = System.currentTimeMillis() - 600000;
        String creator = "{\"principalId\":1002,\"channelId\":\"v7\",\"status\":3,\"createdAt\":" + start
                + ",\"start\":" + start + "}";
        String me = "{\"principalId\":1001,\"channelId\":\"v7\",\"status\":" + myStatus + ",\"createdAt\":" + start + "}";
        AgoraSeeds.addressBook(server);
        server.set("agora/record", "[]");
        server.set("agora/broadcast/broadcast_list", "[{\"creator\":" + creator + ",\"currentUser\":" + me
                + ",\"broadcastInfo\":{\"createdById\":1002,\"type\":2,\"createdAt\":" + start + "},"
                + "\"guest\":[],\"audience\":[" + me + "]}]");
        server.add("agora/broadcast", "{\"id\":\"v7\",\"creator\":" + creator + ",\"guest\":[],\"audience\":[" + me + "]}");
        AgoraSeeds.status(server, AgoraSeeds.ME, 0);
        AgoraSeeds.enterApp(host);

        host.openLink("qywzk://agora");
        host.tap("视频会议");
        assertTrue(host.runUntil(() -> host.shows("李雷"), 5000));
        assertTrue(host.shows("呼入"));
        host.tap("李雷");
        assertTrue(host.current() instanceof ChannelDetailActivity);
        assertTrue(host.runUntil(() -> host.shows("重新加入会议"), 5000));
    }

    @Test
    public void runningConferenceIsListedAndJoiningAgainIsAsked() {
        openRecord(0);
        host.tap("重新加入会议");
        host.tap("加入会议");
        String apply = server.lastBody("agora/broadcast/apply");
        assertTrue(apply, apply != null && apply.contains("\"channelId\":\"v7\""));
        assertTrue(host.shows("等待响应..."));
    }

    @Test
    public void removedUserMayNotAsk() {
        openRecord(7);
        host.takeToasts();
        host.tap("重新加入会议");
        host.tap("加入会议");
        assertEquals("[你已被主持人移除，无法主动申请加入]", host.takeToasts().toString());
        assertNull(server.lastBody("agora/broadcast/apply"));
    }

    @Test
    public void refusedRequestCanBeMadeAgain() {
        server.refuse("agora/broadcast/apply", "{}", "会议人数已满");
        openRecord(0);
        host.takeToasts();
        host.tap("重新加入会议");
        host.tap("加入会议");
        assertEquals("[会议人数已满]", host.takeToasts().toString());
        assertTrue(host.find("重新加入会议").isEnabled());
    }

    @Test
    public void approvedRequestCancelledCanBeMadeAgain() {
        openRecord(0);
        host.tap("重新加入会议");
        host.tap("加入会议");
        assertTrue(host.shows("等待响应..."));
        AgoraSeeds.push("broadcast/dispatch", "\"{\\\"channelId\\\":\\\"v7\\\",\\\"channelCreator\\\":1002}\"");
        host.settle();
        assertTrue(host.shows("主持人同意你加入会议"));
        host.tap("取消");
        assertTrue(host.find("重新加入会议").isEnabled());
    }
}
