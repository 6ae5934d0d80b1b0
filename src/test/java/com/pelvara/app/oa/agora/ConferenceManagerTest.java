/*
 * Tests how the host removes a guest from a video conference: both tests start a broadcast with
 * user 1002 as guest through the screens, open the manager from the conference screen, remove the
 * guest and check the kick-out request the server receives. The first seeds the broadcast by hand
 * and removes the guest with its own remove button after a confirming dialog; the second seeds it
 * through AgoraSeeds.hostedBroadcast and removes it in batch mode by ticking its checkbox.
 */
package com.pelvara.app.oa.agora;

import com.pelvara.app.oa.agora.activity.AgoraManagerActivity;
import com.pelvara.app.oa.agora.activity.AgoraVideoChannelActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Managing a video conference's people: the host opens the manager from the conference screen,
 * sees the guest, and removes the guest after confirming; the server takes the guest out and the
 * list no longer shows the guest.
 */
public class ConferenceManagerTest extends AgoraCallTest {

    @Test
    public void hostRemovesAGuest() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.allFree(server);
        // The create answer v2 matches the broadcast seeded below, whose creator is the user and
        // whose only guest is 1002 at status 3.
        server.answer("agora/broadcast/create", "{}", "{\"responseCode\":200,\"data\":{\"channelId\":\"v2\"}}");
        server.answer("agora/broadcast/kick_out", "{}", "{\"responseCode\":200}");
        server.add("agora/broadcast", "{\"id\":\"v2\",\"broadcastInfo\":{\"createdById\":1001,\"createdAt\":"
                + System.currentTimeMillis() + "},\"creator\":" + AgoraSeeds.principal(AgoraSeeds.ME, 3)
                + ",\"guest\":[" + AgoraSeeds.principal(AgoraSeeds.LILEI, 3) + "],\"audience\":[]}");
        server.add("agora/log", "{\"id\":\"v2\",\"logs\":[]}");
        AgoraSeeds.enterApp(host);

        host.openLink("qywzk://agora");
        host.tap("发起会议");
        host.tap("#layout_create_video");
        host.tap("+");
        host.tap("李雷");
        host.tap("提交");
        // The confirm button carries the count of picked people, here one.
        host.tap("确定(1)");
        assertTrue(host.current() instanceof AgoraVideoChannelActivity);

        host.tap("#layout_agora_manager");
        assertTrue(host.current() instanceof AgoraManagerActivity);
        assertTrue(host.shows("李雷"));
        host.tap("#remove");
        assertTrue(host.shows("确定将嘉宾移除会议吗？"));
        host.tap("确定");
        String kicked = server.lastBody("agora/broadcast/kick_out");
        // The kick-out body names the broadcast and the removed guest.
        assertTrue(kicked, kicked.contains("\"channelId\":\"v2\"") && kicked.contains("\"targetIds\":[1002]"));
        assertFalse(host.shows("李雷"));
    }

    @Test
    public void hostRemovesAGuestTickedByItsCheckbox() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.allFree(server);
        server.answer("agora/broadcast/kick_out", "{}", "{\"responseCode\":200}");
        AgoraSeeds.hostedBroadcast(server, "v2", AgoraSeeds.principal(AgoraSeeds.LILEI, 3));
        AgoraSeeds.enterApp(host);
        host.openLink("qywzk://agora");
        host.tap("发起会议");
        host.tap("#layout_create_video");
        host.tap("+");
        host.tap("李雷");
        host.tap("提交");
        host.tap("确定(1)");
        host.tap("#layout_agora_manager");

        // Batch mode shows a checkbox per guest and an OK button that sends the kick-out for the
        // ticked ones.
        host.tap("批量移除");
        host.tap("#check");
        host.tap("#tv_ok");
        String kicked = server.lastBody("agora/broadcast/kick_out");
        assertTrue(kicked, kicked != null && kicked.contains("\"targetIds\":[1002]"));
        // After the removal the OK button is no longer shown.
        assertFalse(host.shows("#tv_ok"));
    }
}
