package com.pelvara.app.oa.agora;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.pelvara.app.oa.app.PushCallback;
import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * What the server holds for the conference jobs: the company's address book (the signed-in user
 * 1001 王芳, and 1002 李雷), the call records, the users' call states and a channel the server
 * opens for a new call.
 */
final class AgoraSeeds {

    static final long ME = 1001;
    static final long LILEI = 1002;

    private AgoraSeeds() {
    }

    static void addressBook(StandInServer server) {
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":3001,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"示例科技有限公司\",\"parentId\":0},"
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":3001,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\",\"jobTitle\":\"经理\",\"root\":true,\"roles\":[1]},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\",\"jobTitle\":\"工程师\"}]}");
    }

    /** The records lists (plain arrays, as the server gives them), empty. */
    static void noRecords(StandInServer server) {
        server.set("agora/record", "[]");
        server.set("agora/broadcast/broadcast_list", "[]");
    }

    /** The state of a user's devices: 0 free, 3 in a call on another device. */
    static void status(StandInServer server, long userId, int status) {
        server.set("agora/status/" + userId, "{\"userId\":" + userId + ",\"status\":" + status
                + ",\"device\":\"王芳的电脑\"}");
    }

    /** The user's devices and the invitees are free for a call. */
    static void allFree(StandInServer server) {
        status(server, ME, 0);
        server.answer("agora/status", "{}", "[{\"userId\":1002,\"status\":0}]");
    }

    /** An audio channel of the server, created by creatorId, with its principals (id:status). */
    static void audioChannel(StandInServer server, String channelId, long creatorId, String principals) {
        server.add("agora/channel", "{\"id\":\"" + channelId + "\",\"channel\":{\"createdById\":" + creatorId
                + ",\"createdAt\":" + System.currentTimeMillis() + "},\"principals\":[" + principals + "]}");
        server.add("agora/log", "{\"id\":\"" + channelId + "\",\"logs\":[]}");
    }

    /** The server's plain answers to the call's steps (their data is a text). */
    static void callSteps(StandInServer server) {
        for (String step : new String[]{"agora/accept", "agora/refuse", "agora/hangout"}) {
            server.answer(step, "{}", "\"ok\"");
        }
    }

    /** The server's answers to the user hosting a broadcast (video conference) with its guests (principals). */
    static void hostedBroadcast(StandInServer server, String channelId, String guests) {
        server.answer("agora/broadcast/create", "{}", "{\"responseCode\":200,\"data\":{\"channelId\":\"" + channelId + "\"}}");
        server.answer("agora/broadcast/hangout", "{}", "{\"responseCode\":200}");
        server.add("agora/broadcast", "{\"id\":\"" + channelId + "\",\"broadcastInfo\":{\"createdById\":1001,\"createdAt\":"
                + System.currentTimeMillis() + "},\"creator\":" + principal(ME, 3) + ",\"guest\":[" + guests + "],\"audience\":[]}");
        server.add("agora/log", "{\"id\":\"" + channelId + "\",\"logs\":[]}");
    }

    static String principal(long id, int status) {
        return "{\"principalId\":" + id + ",\"status\":" + status + ",\"start\":" + System.currentTimeMillis() + "}";
    }

    /**
     * The server's push of an action to the user, handed straight to the app's push handler on
     * the main thread.
     */
    static void push(String action, String content) {
        try {
            new PushCallback().messageArrived("u/" + ME, new MqttMessage(("{\"action\":\"" + action
                    + "\",\"content\":" + content + "}").getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Enters the app's main screen, which syncs the address book. */
    static void enterApp(AppHost host) {
        host.signIn();
        host.openLink("qywzk://main");
        ContactManager.getInstance();
        if (!host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(LILEI)), 10000)) {
            throw new AssertionError("no address book");
        }
    }

    /**
     * The call manager is one object for the app's process (a holder class's constant, which the
     * host does not drop between tests): its call is ended the way the app ends one, so that each
     * test starts with no call.
     */
    static void noCall() {
        try {
            Method reset = AgoraCallManager.class.getDeclaredMethod("resetConference");
            reset.setAccessible(true);
            reset.invoke(AgoraCallManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
