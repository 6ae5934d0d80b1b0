package com.pelvara.app.oa.chat;

import com.pelvara.app.oa.app.XiaomiMessageReceiver;
import com.pelvara.app.oa.work.activity.OAActivity;
import com.pelvara.host.AppTest;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The system push: the push service's registration id goes to the server (which pushes through
 * it), and a tapped push notification about a chat message opens that chat over the main screen.
 * The push service (a stand-in that never calls) is played here by calling the receiver as it
 * does.
 */
public class ChatSystemPushTest extends AppTest {

    @Test
    public void registeredTokenReachesTheServerAndATappedPushOpensItsChat() throws Exception {
        ChatSeeds.addressBook(server);
        host.signIn();
        host.openLink("qywzk://main");
        XiaomiMessageReceiver receiver = new XiaomiMessageReceiver();

        MiPushCommandMessage registered = new MiPushCommandMessage();
        registered.setCommand("register");
        registered.setCommandArguments(Collections.singletonList("mi-reg-42"));
        registered.setResultCode(0L);
        receiver.onReceiveRegisterResult(host.app(), registered);
        host.settle();
        JSONObject token = new JSONObject(server.lastBody("config/third"));
        assertEquals("xiaomi", token.getString("type"));
        assertEquals("mi-reg-42", token.getString("token"));

        MiPushMessage push = new MiPushMessage();
        push.setContent("{\"type\":\"0\",\"id\":\"1002\"}");
        receiver.onNotificationMessageClicked(host.app(), push);
        host.settle();
        assertTrue(host.current() instanceof ChatMessageActivity);
        assertEquals("李雷", host.current().getTitle().toString());
        assertTrue(host.activities().get(host.activities().size() - 2) instanceof OAActivity);
    }
}
