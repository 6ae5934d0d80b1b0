package com.pelvara.app.oa.agora;

import android.app.Activity;

import com.pelvara.app.oa.agora.activity.AgoraAudioChannelActivity;
import com.pelvara.app.oa.agora.activity.ChannelFinishActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules a call rests on: how many people a call takes, a user already in a call on another
 * device, invitees busy in other calls, the server refusing the call, and the host ending a call
 * the user was invited to.
 */
public class AgoraCallRulesTest extends AgoraCallTest {

    @Test
    public void invitesBeyondTheLimitsAreRefusedWithTheNumberLeft() {
        host.signIn();
        AgoraSeeds.noRecords(server);
        Activity home = host.openLink("qywzk://agora");
        AgoraCallManager calls = AgoraCallManager.getInstance();

        // Call type 0 is checked against the empty list, a list of only the user's own id 1001,
        // and 200 ids, which is one over the 199 the message names.
        calls.startAudioCall(home, 0);
        assertEquals("请选择用户发起邀请", refusal(calls, home, new ArrayList<Long>(), null));
        assertEquals("无法只选择自己发起邀请", refusal(calls, home, ids(1001, 1), null));
        // ids(2001, 200) yields 2001 to 2200, so 200 invitees.
        assertEquals("目前最多支持与199人同时语音通话，本次最多可选199人", refusal(calls, home, ids(2001, 200), null));

        // Call type 2 takes separate guest and audience lists: six guests are one over five, and
        // 95 audience members with five guests are one over the 94 the message names.
        calls.startAudioCall(home, 2);
        assertEquals("嘉宾最多可选择5人，本次最多可选5人", refusal(calls, home, ids(2001, 6), null));
        assertEquals("观众最多可选择94人，本次最多可选94人", refusal(calls, home, ids(2001, 5), ids(3001, 95)));
        // No refused invite got as far as the invitees' status check on the server.
        assertTrue(server.received("agora/status").isEmpty());
    }

    @Test
    public void callOnAnotherDeviceStopsANewOne() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        // Status 3 for the user's own devices means a call on another device, and the dialog names
        // the device from the seeded status.
        AgoraSeeds.status(server, AgoraSeeds.ME, 3);
        AgoraSeeds.enterApp(host);

        pickLiLeiForAnAudioCall();
        assertTrue(host.shows("你正在通过其他设备王芳的电脑使用电话会议，请挂断该设备后再发起会议。"));
        host.tap("好");
        // The own-device check stops the call before the invitees' status is asked and before any
        // call is created.
        assertTrue(server.received("agora/status").isEmpty());
        assertTrue(server.received("agora/create").isEmpty());
    }

    @Test
    public void busyInviteeIsNamedAndLeftOut() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.status(server, AgoraSeeds.ME, 0);
        // The invitees' status answer marks 1002 as busy (status 3).
        server.answer("agora/status", "{}", "[{\"userId\":1002,\"status\":3}]");
        AgoraSeeds.enterApp(host);

        pickLiLeiForAnAudioCall();
        // The status request asks about exactly the picked invitee.
        assertEquals("[1002]", bodyField(server.lastBody("agora/status"), "targetIds"));
        assertTrue(host.shows("有1位邀请对象因在其他电话会议中无法参会，对方离开会议后可再次邀请。\n李雷"));
        // Going on with the only invitee left out leaves nobody to call, so a toast replaces the
        // create request.
        host.tap("继续");
        assertEquals("[已无邀请对象，请重新发起会议]", host.takeToasts().toString());
        assertTrue(server.received("agora/create").isEmpty());
    }

    @Test
    public void serverRefusingTheCallIsShown() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.noRecords(server);
        AgoraSeeds.allFree(server);
        // The server refuses the create request, and its message reaches the user as a toast while
        // the call screen never opens.
        server.refuse("agora/create", "{}", "电话会议余额不足");
        AgoraSeeds.enterApp(host);

        pickLiLeiForAnAudioCall();
        assertTrue(host.takeToasts().contains("电话会议余额不足"));
        assertFalse(host.current() instanceof AgoraAudioChannelActivity);
    }

    @Test
    public void hostEndingTheCallTakesTheInviteeOut() {
        AgoraSeeds.addressBook(server);
        AgoraSeeds.callSteps(server);
        AgoraSeeds.audioChannel(server, "ch2", AgoraSeeds.LILEI,
                AgoraSeeds.principal(AgoraSeeds.LILEI, 3) + "," + AgoraSeeds.principal(AgoraSeeds.ME, 3));
        AgoraSeeds.enterApp(host);
        // The push content is a JSON string whose text is itself JSON, hence the double escaping;
        // 1002 invites 1001 to ch2.
        AgoraSeeds.push("vchat/created", "\"{\\\"sessionId\\\":\\\"ch2\\\",\\\"invitedById\\\":1002,"
                + "\\\"targetIds\\\":[1001]}\"");
        host.settle();
        host.tap("接听");
        assertTrue(host.current() instanceof AgoraAudioChannelActivity);

        // The hang-up push names the channel and 1002, who created it in the seeded channel, so
        // the invitee's app sends its own hang-up for ch2 and shows the summary with that host.
        AgoraSeeds.push("vchat/hangout", "\"{\\\"channelId\\\":\\\"ch2\\\",\\\"principalId\\\":1002}\"");
        host.settle();
        assertTrue(server.lastBody("agora/hangout").contains("\"sessionId\":\"ch2\""));
        assertTrue(host.current() instanceof ChannelFinishActivity);
        assertTrue(host.shows("你已退出音频会议"));
        assertTrue(host.shows("主持人：李雷"));
    }

    /** The toast of an invite that the call manager refuses (it sends nothing then). */
    private String refusal(AgoraCallManager calls, Activity activity, List<Long> guests, List<Long> audience) {
        // Drains earlier toasts so the single toast counted below comes from this invite.
        host.takeToasts();
        // A refused invite returns false and shows one toast.
        assertFalse(calls.tryInviteContacts(activity, guests, audience));
        // Lets the main thread post the toast before it is read.
        host.settle();
        List<String> toasts = host.takeToasts();
        assertEquals(1, toasts.size());
        return toasts.get(0);
    }

    /**
     * Same path as the audio call test: conference home, new meeting, audio, pick user 1002,
     * submit.
     */
    private void pickLiLeiForAnAudioCall() {
        host.openLink("qywzk://agora");
        host.tap("发起会议");
        host.tap("#layout_create_audio");
        host.tap("李雷");
        host.tap("提交");
    }

    /**
     * Parses a request body and returns one field as JSON text, for example "[1002]"; a body that
     * is not JSON fails the test with the body as its message.
     */
    private static String bodyField(String body, String field) {
        try {
            return new org.json.JSONObject(body).get(field).toString();
        } catch (org.json.JSONException e) {
            throw new AssertionError(body, e);
        }
    }

    /**
     * Returns count consecutive ids from first on: ids(1001, 1) is [1001], and a count of 0 gives
     * an empty list.
     */
    private static List<Long> ids(long first, int count) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(first + i);
        }
        return ids;
    }

}
