package com.pelvara.app.oa.agora;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.ChannelFinishActivity;
import com.pelvara.app.oa.agora.service.PhoneStatusService;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone call ends the conference: while the user is in an audio call, a ringing phone leaves the
 * conference on, and the phone going off-hook (a regular call taken or placed) hangs the conference
 * up on the server and shows the summary.
 */
public class PhoneCallEndsConferenceTest extends AgoraCallTest {

    @Test
    public void phoneGoingOffHookHangsTheConferenceUp() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.callSteps(server);
        AgoraSeeds.audioChannel(server, "ch4", AgoraSeeds.LILEI,
                AgoraSeeds.principal(AgoraSeeds.LILEI, 3) + "," + AgoraSeeds.principal(AgoraSeeds.ME, 3));
        AgoraSeeds.enterApp(host);
        AgoraSeeds.push("vchat/created", "\"{\\\"sessionId\\\":\\\"ch4\\\",\\\"sessionType\\\":0,"
                + "\\\"invitedById\\\":1002,\\\"targetIds\\\":[1001],\\\"userIds\\\":[1002,1001],\\\"action\\\":\\\"0\\\"}\"");
        host.settle();
        host.tap("接听");
        assertTrue(host.current() instanceof AgoraAudioChannelActivity);
        assertTrue(server.received("agora/hangout").isEmpty());

        TelephonyManager phone = (TelephonyManager) PhoneStatusService.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000000");
        host.settle();
        assertTrue(server.received("agora/hangout").isEmpty());
        assertTrue(host.current() instanceof AgoraAudioChannelActivity);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13900000000");
        host.settle();
        assertTrue(server.lastBody("agora/hangout").contains("\"sessionId\":\"ch4\""));
        assertTrue(host.current() instanceof ChannelFinishActivity);
    }
}
