package com.pelvara.app.oa.chat;

import com.pelvara.app.oa.chat.db.ChatVersionDao;
import com.pelvara.host.AppHost;
import com.pelvara.host.server.Broker;
import com.pelvara.host.server.StandInServer;

import java.util.List;

/**
 * What the chat jobs read through the server's API, and the server's side of the chat on the
 * broker. The address book answers the app's sync (POST addressbook/sync/v2): the signed-in user
 * 1001, three colleagues, the group 5001 (owner 1001, members 1001 1002 1003) and the group 5002
 * that 1001 is not in (owner 1002, members 1002 1004). The chat list
 * comes from GET chats/sync (the app asks after it connects to the broker). The chat backend is
 * the broker's other end: a test publishes what the server would to u/1001.
 */
final class ChatSeeds {

    static final String ME = "1001";
    static final String LILEI = "1002";
    static final String HANMEIMEI = "1003";
    static final String ZHANGWEI = "1004";
    static final String GROUP = "5001";

    private ChatSeeds() {
    }

    static void addressBook(StandInServer server) {
        server.seed("{\"match\":{\"addressbook/sync/v2\":[{\"updatedAt\":\"0\",\"total\":7,\"items\":["
                + "{\"id\":3001,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"示例科技有限公司\",\"parentId\":0},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\"},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"},"
                + "{\"id\":1003,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"韩梅梅\",\"mobile\":\"13800000003\"},"
                + "{\"id\":1004,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"张伟\",\"mobile\":\"13800000004\"},"
                + "{\"id\":5001,\"type\":\"4\",\"status\":\"1\",\"fullname\":\"项目群\",\"managerId\":1001,"
                + "\"userIds\":[1001,1002,1003]},"
                + "{\"id\":5002,\"type\":\"4\",\"status\":\"1\",\"fullname\":\"设计群\",\"managerId\":1002,"
                + "\"userIds\":[1002,1004]}"
                + "]}]}}");
    }

    /**
     * The group as GET chats/5001 gives it: its name, owner, members, notice and settings.
     */
    static void group(StandInServer server, String ownerId) {
        server.set("chats/" + GROUP, groupInfo(ownerId));
    }

    static String groupInfo(String ownerId) {
        return "{\"id\":\"" + GROUP + "\",\"fullname\":\"项目群\",\"ownerId\":\"" + ownerId
                + "\",\"userIds\":[\"1001\",\"1002\",\"1003\"],\"pinned\":false,\"notify\":true,"
                + "\"groupNotice\":\"{\\\"content\\\":\\\"周五前提交周报\\\",\\\"fullname\\\":\\\"王芳\\\","
                + "\\\"targetId\\\":5001}\"}";
    }

    /** A chat of the sync's answer: the person or group, its unread count and its last message. */
    static String chat(String targetId, String targetType, String name, int unread, String sourceId,
                       String text, long createdAt) {
        return "{\"targetId\":\"" + targetId + "\",\"targetType\":\"" + targetType + "\",\"fullname\":\"" + name
                + "\",\"unread\":" + unread + ",\"createdAt\":\"" + createdAt + "\",\"lastMessage\":"
                + message("m" + createdAt, sourceId, targetId, targetType, text, createdAt) + "}";
    }

    /** A text message as the server sends it (its content is the JSON text of the body). */
    static String message(String id, String sourceId, String targetId, String targetType, String text,
                          long createdAt) {
        return message(id, sourceId, targetId, targetType, "0", "{\"text\":\"" + text + "\"}", createdAt);
    }

    /** A message of a content type with its body (a JSON object). */
    static String message(String id, String sourceId, String targetId, String targetType, String contentType,
                          String body, long createdAt) {
        return "{\"id\":\"" + id + "\",\"sourceId\":\"" + sourceId + "\",\"sourceType\":\"2\",\"targetId\":\""
                + targetId + "\",\"targetType\":\"" + targetType + "\",\"contentType\":\"" + contentType
                + "\",\"createdAt\":\"" + createdAt + "\",\"content\":" + org.json.JSONObject.quote(body) + "}";
    }

    /** The answer of GET chats/sync: the chats that changed and the messages since the last sync. */
    static void sync(StandInServer server, String chats, String messages) {
        server.set("chats/sync", "{\"chat\":{\"version\":\"1\",\"changes\":[" + chats + "]},"
                + "\"message\":{\"version\":\"1\",\"changes\":[" + messages + "]}}");
    }

    /**
     * The upload token the server hands out (POST files/qiniu/token merges the file name into it):
     * a key and a token whose policy the upload library reads. The upload itself then goes to the
     * stand-in server as the upload host.
     */
    static void uploadToken(StandInServer server, String key) throws Exception {
        String policy = android.util.Base64.encodeToString("{\"scope\":\"files\",\"deadline\":4102444800}"
                .getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        server.set("files/qiniu/token", "{\"key\":\"" + key + "\",\"uptoken\":\"ak:sign:" + policy + "\"}");
    }

    /** The server's side: publishes an action to the signed-in user's topic. */
    static void push(Broker broker, String action, String content) {
        broker.publish("u/" + ME, "{\"action\":\"" + action + "\",\"content\":" + content + "}");
    }

    /** Lets the app run until the condition holds (the broker and its thread run beside the looper). */
    static void await(AppHost host, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            host.runFor(100);
        }
        host.settle();
    }

    /**
     * Waits until the app is connected to the broker and has synced its chats: the sync's answer
     * applied (the message version of a seeded answer stored), not only asked for.
     */
    static void awaitConnected(AppHost host, Broker broker, StandInServer server) throws Exception {
        String answer = server.get("chats/sync");
        org.json.JSONObject message = answer == null ? null : new org.json.JSONObject(answer).optJSONObject("message");
        String version = message == null ? "" : message.optString("version");
        await(host, () -> !broker.clients().isEmpty() && !server.received("chats/sync").isEmpty()
                && (version.isEmpty() || version.equals(ChatVersionDao.getInstance().getVersion("message"))));
    }

    /** Signed in, connected and synced, the chat room with 李雷 opened as a link opens it. */
    static void openChatWithLiLei(AppHost host, StandInServer server, Broker broker) throws Exception {
        addressBook(server);
        host.signIn();
        host.openLink("qywzk://main");
        awaitConnected(host, broker, server);
        host.openLink("qywzk://chat/chatroom?id=1002&title=李雷&type=2");
    }

    /** Waits until the app has published n payloads to a topic, and gives them. */
    static List<String> awaitPublished(AppHost host, Broker broker, String topic, int n) throws Exception {
        await(host, () -> broker.published(topic).size() >= n);
        return broker.published(topic);
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
