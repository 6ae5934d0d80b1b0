/*
 * Tests the call records: the server is seeded with one finished audio record ch9 and its channel,
 * and the conference home, the record's detail screen and a repeated call are checked in turn. The
 * restart seeds free invitees, a create answer ch10 and that channel, so the same people can be
 * called again after entering the app.
 */
package com.pelvara.app.oa.agora;

import com.lanritor.contact.ContactBookActivity;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.ChannelDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The call records: the conference home lists the user's finished audio call with its people,
 * direction and length; its record shows the summary (host, type, length) and starts the call
 * again with the same people.
 */
public class CallRecordsTest extends AgoraCallTest {

    @Test
    public void finishedCallIsListedSummedUpAndCalledAgain() {
        // The call started one hour ago and lasted 125000 ms, which is 2 min 5 s, shown as
        // 00:02:05.
        long start = System.currentTimeMillis() - 3600000;
        long over = start + 125000;
        String times = ",\"start\":" + start + ",\"over\":" + over + ",\"createdAt\":" + start;
        AgoraSeeds.addressBook(server);
        AgoraSeeds.callSteps(server);
        // The record lists principals 1002 then 1001, shown joined in that order, and 1002 as
        // creator.
        server.set("agora/record", "[{\"channelId\":\"ch9\",\"incoming\":0,\"type\":0,\"status\":2,"
                + "\"principals\":[1002,1001],\"createdAt\":" + start + ",\"createdById\":1002,\"detail\":{"
                + "\"principals\":[{\"principalId\":1002,\"status\":2" + times + "}]}}]");
        server.set("agora/broadcast/broadcast_list", "[]");
        // The channel detail the record screen loads for ch9, with both principals at status 2.
        server.add("agora/channel", "{\"id\":\"ch9\",\"principals\":["
                + "{\"principalId\":1002,\"createdById\":1002,\"status\":2" + times + "},"
                + "{\"principalId\":1001,\"createdById\":1002,\"status\":2" + times + "}]}");
        AgoraSeeds.allFree(server);
        server.answer("agora/create", "{}", "\"ch10\"");
        AgoraSeeds.audioChannel(server, "ch10", AgoraSeeds.ME,
                AgoraSeeds.principal(AgoraSeeds.ME, 3) + "," + AgoraSeeds.principal(AgoraSeeds.LILEI, 3));
        AgoraSeeds.enterApp(host);

        host.openLink("qywzk://agora");
        // The records load after the screen opens, so the test waits up to 5000 ms for them.
        assertTrue(host.runUntil(() -> host.shows("李雷、王芳"), 5000));
        assertTrue(host.shows("呼入"));
        assertTrue(host.shows("00:02:05"));

        host.tap("李雷、王芳");
        assertTrue(host.current() instanceof ChannelDetailActivity);
        assertTrue(host.runUntil(() -> host.shows("李雷 发起的会议已结束"), 5000));
        assertTrue(host.shows("音频会议已结束"));
        assertTrue(host.shows("00:02:05"));

        // Calling again from the record opens the contact book with the record's people; the
        // create body names only 1002 as target and the user as inviter.
        host.tap("#tv_create_channel");
        host.tap("发起会议");
        assertTrue(host.current() instanceof ContactBookActivity);
        host.tap("提交");
        String created = server.lastBody("agora/create");
        assertTrue(created, created.contains("\"targetIds\":[1002]") && created.contains("\"invitedById\":1001"));
        assertTrue(host.current() instanceof AgoraAudioChannelActivity);
    }
}
