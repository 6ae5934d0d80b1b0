/*
 * Exercises the voice input of a chat room through touch events on its buttons. The touch helper
 * dispatches single MotionEvents so that press, slide and release can be timed separately. The
 * first two tests use the 李雷 room and check for an upload and a send, or for neither. The last
 * test seeds only an entry of type 5 and opens it as chat type 7, where the voice button shows a
 * listening status instead. There it checks that a failed dictation leaves the status as it was
 * and publishes nothing.
 */
package com.pelvara.app.oa.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Voice in the chat room: holding the talk button records a voice message that is uploaded and
 * sent on release; a press too short or slid away to cancel sends nothing. In the assistant's
 * chat the button dictates instead, through the speech service.
 */
public class ChatVoiceTest extends AppTest {

    /**
     * Builds one event at x = 5 and the given y, with down time and event time both set to now,
     * dispatches it to the view and recycles it.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 5, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Signs in, opens the 李雷 room and switches from the keyboard to the press-to-talk button,
     * which it returns for the touch helper.
     */
    private View openTalkButton() throws Exception {
        ChatSeeds.openChatWithLiLei(host, server, broker);
        host.tap("#btn_voice_switch");
        return host.find("#btn_press_talk");
    }

    @Test
    public void heldRecordingIsUploadedAndSentAsVoice() throws Exception {
        ChatSeeds.uploadToken(server, "voice-key-1");
        openTalkButton();
        // A 1100 ms hold gives a recording of at least one second, which the duration check below
        // expects.
        host.hold("#btn_press_talk", 1100);

        List<String> sent = ChatSeeds.awaitPublished(host, broker, "messages/add", 1);
        JSONObject message = new JSONObject(sent.get(0)).getJSONObject("content");
        assertEquals("2", message.getString("contentType"));
        JSONObject voice = new JSONObject(message.getString("content"));
        assertEquals("voice-key-1", voice.getString("id"));
        assertTrue(Integer.parseInt(voice.getString("duration")) >= 1);
    }

    @Test
    public void tooShortOrCancelledRecordingSendsNothing() throws Exception {
        ChatSeeds.uploadToken(server, "voice-key-2");
        View talk = openTalkButton();
        // Press and release at once, too short to count as a recording, so the too-short hint is
        // expected.
        touch(talk, MotionEvent.ACTION_DOWN, 5);
        touch(talk, MotionEvent.ACTION_UP, 5);
        host.settle();
        assertTrue(host.shows("#voice_rcd_hint_tooshort"));

        touch(talk, MotionEvent.ACTION_DOWN, 5);
        // Sliding to y = -500, far above the button, puts the finger in the cancel area.
        touch(talk, MotionEvent.ACTION_MOVE, -500);
        assertTrue(host.shows("#voice_rcd_hint_cancel_area"));
        // Real time, not looper time, passes so that the press is long enough not to be too short;
        // only the slide should stop the send.
        Thread.sleep(1100);
        touch(talk, MotionEvent.ACTION_UP, -500);
        // Gives the app a second in which any upload or send would have happened, so the empty
        // checks below mean something.
        host.runFor(1000);

        assertTrue(broker.published("messages/add").isEmpty());
        assertTrue(server.received("upload").isEmpty());
    }

    @Test
    public void dictationThatTheSpeechServiceFailsSendsNothing() throws Exception {
        // Only the company and entry 1009 of type 5 are seeded, so the room opened below has no 李雷
        // contact behind it.
        server.seed("{\"match\":{\"addressbook/sync/v2\":[{\"updatedAt\":\"0\",\"total\":2,\"items\":["
                + "{\"id\":3001,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"示例科技有限公司\",\"parentId\":0},"
                + "{\"id\":1009,\"type\":\"5\",\"status\":\"1\",\"fullname\":\"小助手\"}]}]}}");
        host.signIn();
        host.openLink("qywzk://main");
        ChatSeeds.awaitConnected(host, broker, server);
        host.openLink("qywzk://chat/chatroom?id=1009&title=小助手&type=7");
        host.tap("#btn_voice_switch");
        TextView status = (TextView) host.find("#tv_voice_listening_status");
        assertEquals("按住说话", status.getText().toString());

        View input = host.find("#iv_voice_input");
        touch(input, MotionEvent.ACTION_DOWN, 5);
        // Holds for 1.5 seconds before releasing, while the speech service is expected to fail.
        host.runFor(1500);
        touch(input, MotionEvent.ACTION_UP, 5);
        host.settle();

        // The status text must return to its idle label after the failed dictation.
        assertEquals("按住说话", status.getText().toString());
        assertTrue(broker.published("messages/add").isEmpty());
        assertTrue(server.received("ec").isEmpty());
    }
}
