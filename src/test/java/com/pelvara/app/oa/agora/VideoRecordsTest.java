package com.pelvara.app.oa.agora;

import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The video conference records: the conference home's video page lists a running conference of a
 * colleague where the user is in the audience; its record shows it running, and asking to join
 * again sends the request to the host through the server and waits for the answer.
 */
public class VideoRecordsTest extends AgoraCallTest {

    @Test
    public void runningConferenceIsListedAndJoiningAgainIsAsked() {
        long start = System.currentTimeMillis() - 600000;
        String creator = "{\"principalId\":1002,\"channelId\":\"v7\",\"status\":3,\"createdAt\":" + start
                + ",\"start\":" + start + "}";
        String me = "{\"principalId\":1001,\"channelId\":\"v7\",\"status\":0,\"createdAt\":" + start + "}";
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

        host.tap("重新加入会议");
        host.tap("加入会议");
        String apply = server.lastBody("agora/broadcast/apply");
        assertTrue(apply, apply != null && apply.contains("\"channelId\":\"v7\""));
        assertTrue(host.shows("等待响应..."));
    }
}
