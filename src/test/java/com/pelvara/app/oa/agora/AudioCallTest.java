package com.pelvara.app.oa.agora;

import com.lanritor.contact.ContactBookActivity;
import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.AgoraInviteActivity;
import com.pelvara.app.oa.agora.activity.AgoraMainActivity;
import com.pelvara.app.oa.agora.activity.ChannelFinishActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Audio conferences: starting one with a picked colleague from the conference home (the server
 * opens the channel, the call screen shows its host, hanging up ends it on the server and shows
 * the summary), and answering or refusing one that the server pushes to the user.
 */
public class AudioCallTest extends AgoraCallTest {

    @Test
    public void startedCallReachesTheServerAndHangingUpEndsIt() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.callSteps(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.allFree(server);
        // The create answer ch1 matches the channel seeded next, whose creator and first principal
        // is the user.
        server.answer("agora/create", "{}", "\"ch1\"");
        AgoraSeeds.audioChannel(server, "ch1", AgoraSeeds.ME,
                AgoraSeeds.principal(AgoraSeeds.ME, 3) + "," + AgoraSeeds.principal(AgoraSeeds.LILEI, 3));
        AgoraSeeds.enterApp(host);

        host.openLink("qywzk://agora");
        assertTrue(host.current() instanceof AgoraMainActivity);
        assertTrue(host.shows("暂无通话记录"));
        host.tap("发起会议");
        host.tap("#layout_create_audio");
        assertTrue(host.current() instanceof ContactBookActivity);
        // The contact book opened for an audio call carries this title.
        assertEquals("发起音频会议", host.current().getTitle().toString());
        host.tap("李雷");
        host.tap("提交");

        String created = server.lastBody("agora/create");
        // The create body names the picked invitee 1002, the user 1001 as inviter and action "0".
        assertTrue(created, created.contains("\"targetIds\":[1002]") && created.contains("\"invitedById\":1001")
                && created.contains("\"action\":\"0\""));
        assertTrue(host.current() instanceof AgoraAudioChannelActivity);
        assertTrue(host.shows("王芳"));
        assertTrue(host.shows("通话中"));

        // Hanging up asks whether to leave or end the meeting, and ending it sends the hang-up for
        // ch1.
        host.tap("挂断");
        host.tap("结束会议");
        String hangout = server.lastBody("agora/hangout");
        assertTrue(hangout, hangout.contains("\"sessionId\":\"ch1\""));
        assertTrue(host.current() instanceof ChannelFinishActivity);
        assertTrue(host.shows("音频会议已结束"));
    }

    @Test
    public void pushedCallIsAnsweredIntoTheChannel() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.callSteps(server);
        // Channel ch2 is created by 1002, so the call screen shows that user as host after
        // answering.
        AgoraSeeds.audioChannel(server, "ch2", AgoraSeeds.LILEI,
                AgoraSeeds.principal(AgoraSeeds.LILEI, 3) + "," + AgoraSeeds.principal(AgoraSeeds.ME, 3));
        AgoraSeeds.enterApp(host);

        AgoraSeeds.push("vchat/created", invite("ch2"));
        host.settle();
        // A pushed invite opens the invite screen showing the inviter.
        assertTrue(host.current() instanceof AgoraInviteActivity);
        assertTrue(host.shows("李雷"));

        host.tap("接听");
        // Answering sends accept for the pushed session id.
        assertTrue(server.lastBody("agora/accept").contains("\"sessionId\":\"ch2\""));
        assertTrue(host.current() instanceof AgoraAudioChannelActivity);
        assertTrue(host.shows("李雷"));
    }

    @Test
    public void pushedCallIsRefused() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.callSteps(server);
        AgoraSeeds.enterApp(host);

        // No channel is seeded for ch3; the test only checks the refuse request and that the
        // invite screen is gone.
        AgoraSeeds.push("vchat/created", invite("ch3"));
        host.settle();
        assertTrue(host.current() instanceof AgoraInviteActivity);

        host.tap("拒绝");
        assertTrue(server.lastBody("agora/refuse").contains("\"sessionId\":\"ch3\""));
        assertTrue(!(host.current() instanceof AgoraInviteActivity));
    }

    /** The push's content: the server's invite of 1001 by 李雷 (a JSON text, as the server sends it). */
    private static String invite(String sessionId) {
        // Builds the push content as a JSON string holding JSON text: 1002 invites 1001 to
        // sessionId with sessionType 0 and action "0".
        return "\"{\\\"sessionId\\\":\\\"" + sessionId + "\\\",\\\"sessionType\\\":0,\\\"invitedById\\\":1002,"
                + "\\\"targetIds\\\":[1001],\\\"userIds\\\":[1002,1001],\\\"action\\\":\\\"0\\\"}\"";
    }
}
