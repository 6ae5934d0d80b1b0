package com.pelvara.app.oa.agora;

import com.pelvara.app.oa.agora.activity.AgoraSelectContactActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;
import com.pelvara.app.oa.agora.activity.ChannelFinishActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * A video conference (a broadcast): the host picks a guest, the server creates the broadcast, the
 * conference screen shows its host, and ending it hangs up on the server and shows the summary.
 */
public class VideoConferenceTest extends AgoraCallTest {

    @Test
    public void hostedBroadcastWithAPickedGuestIsCreatedAndEnded() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.allFree(server);
        AgoraSeeds.hostedBroadcast(server, "v1", AgoraSeeds.principal(AgoraSeeds.LILEI, 0));
        AgoraSeeds.enterApp(host);

        host.openLink("qywzk://agora");
        host.tap("发起会议");
        host.tap("#layout_create_video");
        assertTrue(host.current() instanceof AgoraSelectContactActivity);
        host.tap("+");
        host.tap("李雷");
        host.tap("提交");
        assertTrue(host.shows("已选择1人"));
        host.tap("确定(1)");

        String created = server.lastBody("agora/broadcast/create");
        assertTrue(created, created.contains("\"guestIds\":[1002]") && created.contains("\"audienceIds\":[]"));
        assertTrue(host.current() instanceof AgoraVideoChannelActivity);
        assertTrue(host.shows("王芳"));

        host.tap("#tv_video_close");
        host.tap("结束会议");
        assertTrue(server.lastBody("agora/broadcast/hangout").contains("\"channelId\":\"v1\""));
        assertTrue(host.current() instanceof ChannelFinishActivity);
        assertTrue(host.shows("视频会议已结束"));
    }
}
