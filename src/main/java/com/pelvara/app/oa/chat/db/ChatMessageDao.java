/*
 * Stores chat messages in the encrypted chat_message table and routes message events from the
 * server into it. Writes go through insertIfAbsent, saveAll and the mark and update methods, which
 * find rows by the messageid column: a locally sent message sits under its uuid until markSent
 * rewrites it with the server id. A shared latestCreatedAt high-water mark is loaded at
 * construction and raised by insertIfAbsent and saveAll. It lets batch saves skip the existence
 * lookup for messages newer than anything stored. Received messages are stored first, then
 * announced on EventBus and passed to ChatListManager.
 */
package com.pelvara.app.oa.chat.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.app.OnMsgArrived;
import com.pelvara.app.oa.app.OnMsgError;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.lib.account.store.SettingsStore;
import com.pelvara.lib.sdk.db.dao.TransactionCallback;
import com.pelvara.lib.sdk.json.JsonUtils;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public class ChatMessageDao extends EncryptedDao {
    /**
     * Singleton reference, volatile so the double-checked lock in getInstance publishes a fully
     * built instance; cleared by unInit.
     */
    private static volatile ChatMessageDao instance;
    /**
     * Guarded by this in insertIfAbsent and in saveAll's transaction callback.
     */
    private long latestCreatedAt = 0;

    @Override
    public ContentValues getContentValues(Object obj) {
        return messageToValues((ChatMessage) obj);
    }

    @Override
    public Object parseCursorToBean(Cursor cursor) {
        return cursorToMessage(cursor);
    }

    private ChatMessageDao() {
        // Reading the newest stored row here lets the mark survive restarts. On an empty table it
        // starts at 0, so only messages with createdAt above 1 skip saveAll's duplicate check.
        latestCreatedAt = loadLatestCreatedAt();
    }

    public static ChatMessageDao getInstance() {
        // the database first, as ChatListManager.getInstance
        ChatDatabase.getInstance();
        // double check
        if (null == instance) {
            synchronized (ChatMessageDao.class) {
                if (null == instance) {
                    instance = new ChatMessageDao();
                }
            }
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return "chat_message";
    }

    @Override
    public void unInit() {
        // After this the next getInstance call builds a new object, which reloads latestCreatedAt
        // from the table.
        instance = null;
    }


    public ChatMessage cursorToMessage(Cursor cursor) {
        return ChatMessage.builder(cursor);
    }


    public ContentValues messageToValues(ChatMessage message) {
        return ChatMessage.change2ContentValues(message);
    }

    public boolean insertIfAbsent(final ChatMessage message) {
        boolean result = false;

        try {
            // Removes any row still stored under this message's uuid, a local copy awaiting
            // confirmation, before checking for the server id. This way the confirmed message
            // takes its place instead of sitting beside it.
            deleteByMessageId(message.uuid);

            // A row already stored under the server id marks a duplicate; then nothing is inserted
            // and false is returned.
            if (!existsMessage(message.id)) {
                insert(message);
                result = true;
            }
        } catch (Exception e) {
            Logger.error(e);
            // A failing delete, lookup or insert returns false and leaves latestCreatedAt
            // untouched.
            return result;
        }

        try {
            // The mark is raised even when the message was a duplicate, as long as the first block
            // did not throw.
            long createdAt = StringUtils.toLong(message.createdAt);
            synchronized (this) {
                if (latestCreatedAt < createdAt) {
                    latestCreatedAt = createdAt;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    public void deleteByMessageId(final String uuid) {
        delete(" messageid=? ", new String[]{uuid});
    }

    public void deleteByChatId(final String chatId) {
        delete(" chatid=? ", new String[]{chatId});
    }

    /**
     * Returns only the messages actually inserted, in input order; revoked messages and skipped
     * duplicates are left out.
     */
    public List<ChatMessage> saveAll(final List<ChatMessage> messages) {

        final List<ChatMessage> result = new ArrayList<>();
        startTransaction(new TransactionCallback() {
            @Override
            public void execute(SQLiteDatabase database) {

                // Tracks the batch's newest createdAt, revoked messages included. The shared mark
                // is raised only after the loop, so every message in the batch is compared against
                // the mark as it stood before the batch.
                long createdAt = 0;

                for (ChatMessage message : messages) {
                    long messageCreatedAt = StringUtils.toLong(message.createdAt);
                    if (createdAt < messageCreatedAt) {
                        createdAt = messageCreatedAt;
                    }
                    if (message.isRevoked()) {
                        // 下载更多历史记录时如果收到撤回消息只替换
                        replace(database, message);
                        continue;
                    }
                    if (saveInTransaction(database, message, messageCreatedAt)) {
                        result.add(message);
                    }
                }

                // Locks the outer instance, the same monitor insertIfAbsent uses.
                synchronized (ChatMessageDao.this) {
                    if (latestCreatedAt < createdAt) {
                        latestCreatedAt = createdAt;
                    }
                }
            }
        });

        return result;
    }

    /**
     * Returns true when the row was inserted, false when a duplicate was found or any step threw.
     */
    private boolean saveInTransaction(SQLiteDatabase database, ChatMessage message, long createdAt) {

        try {
            // A local message first removes rows stored under its uuid and is then inserted with
            // no duplicate check.
            if (message.isFromLocal()) {
                if (message.uuid != null) {
                    delete(database, "messageid=?", new String[]{message.uuid});
                }
            } else if (createdAt <= latestCreatedAt + 1) {
                //需要判断消息是否存在
                List<ChatMessage> temp = query(database, null, "messageid=?", new String[]{message.id}, null, null, null, "1");
                // Only messages no newer than latestCreatedAt + 1 are looked up by id. For
                // example, with the mark at 1000, createdAt 1001 is checked and 1002 is inserted
                // straight away.
                if (temp.size() > 0) {
                    return false;
                }
            }

            insert(database, message);

            return true;
        } catch (Exception e) {
            Logger.error(e);
        }

        return false;
    }

    public List<ChatMessage> getMessagesPage(String chatId, int offset, int size) {
        List<ChatMessage> result = new ArrayList<>();

        // Newest first with LIMIT offset,size, so offset counts back from the latest message. For
        // example, offset 20 with size 20 gives the 21st to 40th newest.
        List<ChatMessage> messages = query(null, "chatid =?", new String[]{chatId}, null, null, "createdAt DESC", offset + "," + size);

        for (ChatMessage m : messages) {
            if (null != m) {
                // Inserting each at index 0 reverses the page, so callers get it oldest first.
                ListUtils.insertIfNotNull(result, 0, m);
            }
        }

        return result;
    }


    public List<ChatMessage> getPendingMessages() {
        List<ChatMessage> result = new ArrayList<>();

        try {
            // Only rows with sendStatus 1 are read, oldest first; markSent sets 0 and
            // markSendFailed sets 2.
            List<ChatMessage> messages = query(null, "sendStatus =?", new String[]{"1"}, null, null, "createdAt ASC", null);

            for (ChatMessage m : messages) {
                long createdAt = StringUtils.toLong(m.createdAt);
                // Older than 300000 ms counts as failed. A message created 6 minutes ago (360000
                // ms) is switched to status 2 and written back instead of being returned.
                if (System.currentTimeMillis() - createdAt > 1000 * 60 * 5) {
                    // 时间相差超过5分钟就设置为失败状态
                    if (m.sendStatus == 1) {
                        m.sendStatus = 2;
                        // updateMessage targets the row whose messageid equals the uuid, which is
                        // where an unsent message is stored.
                        updateMessage(m);
                    }
                } else {
                    ListUtils.addIfNotNull(result, m);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return result;
    }

    private long loadLatestCreatedAt() {
        long result = 0;

        // Newest row of any chat, one row only.
        List<ChatMessage> messages = query(null, null, null, null, null, "createdAt DESC", "1");

        if (messages.size() > 0) {
            result = StringUtils.toLong(messages.get(0).createdAt);
        }

        return result;
    }

    public ChatMessage getLastMessage(String chatId) {

        // Returns null when the chat has no stored messages.
        List<ChatMessage> list = query(null, "chatid =?", new String[]{chatId}, null, null, "createdAt DESC", "1");
        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns true if any of the newest maxShowMentioned messages in the chat mentions userId or
     * everyone; maxShowMentioned goes straight into the LIMIT clause as text.
     */
    public boolean isMentioned(String chatId, String maxShowMentioned, String userId) {
        try {
            List<ChatMessage> messages = query(null, "chatid =?", new String[]{chatId}, null, null, "createdAt DESC", "0," + maxShowMentioned);

            for (ChatMessage m : messages) {
                ChatContent content = m.chatContent;

                String text = (content == null) ? "" : content.text;

                if (!TextUtils.isEmpty(text)) {
                    // A mention counts only when the tag ends the text or is followed by a space,
                    // and only its first occurrence is checked. With userId 42, "hi @42 there"
                    // matches, while "@421" does not because the next character is 1.
                    String sub = "@" + userId;

                    int start = text.indexOf(sub);
                    if (start != -1) {
                        // 如果是整条消息则不需要检查后面字符
                        if ((start + sub.length()) == text.length()) {
                            return true;
                        }

                        // 如果后面字符为空格，则也为@我
                        if (' ' == text.charAt(start + sub.length())) {
                            return true;
                        }
                    }

                    // All
                    sub = "@所有人";
                    // The same end-or-space rule is applied to the second, all-members tag.
                    start = text.indexOf(sub);
                    if (start != -1) {
                        // 如果是整条消息则不需要检查后面字符
                        if ((start + sub.length()) == text.length()) {
                            return true;
                        }

                        // 如果后面字符为空格，则也为@我
                        if (' ' == text.charAt(start + sub.length())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a query error, yields false.
            Logger.error(e);
        }
        return false;
    }

    /**
     * Rewrites the row stored under message.uuid, setting its messageid column to message.id and
     * its content to the message serialized as JSON; a null message is ignored.
     */
    public void updateMessage(ChatMessage message) {
        if (message != null) {
            ContentValues values = new ContentValues();
            values.put("chatid", message.getChatId());
            values.put("messageid", message.id);
            values.put("createdAt", message.createdAt);
            values.put("sendStatus", message.sendStatus);
            values.put("contentType", message.contentType);
            values.put("content", JsonUtils.toJson(message));
            update(values, " messageid =? ", new String[]{message.uuid});
        }
    }

    /**
     * Writes the same columns with the same where clause as updateMessage.
     */
    public void updateMessageFields(final ChatMessage message) {
        if (message != null) {
            ContentValues values = new ContentValues();
            values.put("chatid", message.getChatId());
            values.put("messageid", message.id);
            values.put("createdAt", message.createdAt);
            values.put("sendStatus", message.sendStatus);
            values.put("contentType", message.contentType);
            values.put("content", JsonUtils.toJson(message));
            update(values, " messageid =? ", new String[]{message.uuid});
        }
    }

    public void replaceMessage(ChatMessage message) {
        // Inserts or replaces the row without touching latestCreatedAt.
        replace(message);
    }

    /**
     * 根据 message 的id来更新DB
     */
    public void updateById(ChatMessage message) {
        // Unlike updateMessage, the row is found by the server id rather than the uuid.
        update(message, " messageid =? ", new String[]{message.id});
    }

    /**
     * Once the server accepts a local message, the row found by uuid gets the server id, status 0
     * and the server createdAt, so later lookups by id find it.
     */
    public void markSent(final String uuid, String id, String createdAt) {

        ChatMessage message = findByMessageId(uuid);
        if (message != null) {
            try {
                message.id = id;
                message.sendStatus = 0;
                message.createdAt = createdAt;
                // The where clause still uses the uuid, the key the row had before this update.
                update(message, " messageid =? ", new String[]{uuid});
            } catch (Exception e) {
                Logger.error(e);
                // If the update throws, the local row is deleted rather than left pending.
                deleteByMessageId(uuid);
            }
        }

    }

    public void markSendFailed(final String uuid) {

        ChatMessage message = findByMessageId(uuid);
        if (message != null) {
            try {
                // Status 2 is the same value getPendingMessages assigns to expired messages.
                message.sendStatus = 2;
                update(message, " messageid =? ", new String[]{uuid});
            } catch (Exception e) {
                Logger.error(e);
                deleteByMessageId(uuid);
            }
        }
    }


    /**
     * 更新消息作废状态
     *
     * @param status {@link ChatMessage#messageStatus}
     */
    public void updateMessageStatus(final String messageId, final int status) {
        // Read and write run in one transaction, so the row read is the row changed; nothing
        // happens if no row has that messageid.
        startTransaction(new TransactionCallback() {
            @Override
            public void execute(SQLiteDatabase database) {
                ChatMessage message = (ChatMessage) queryOne(database, "messageid=?", new String[]{messageId});
                if (message != null) {
                    message.messageStatus = status;
                    update(database, message, " messageid =? ", new String[]{messageId});
                }
            }
        });
    }

    public boolean existsMessage(String id) {
        List<ChatMessage> list = query(null, " messageid =?", new String[]{id}, null, null, null, "1");

        return list.size() > 0;
    }

    public ChatMessage findByMessageId(String uuid) {
        // Matches the messageid column, which holds a uuid for unsent messages and the server id
        // once sent.
        return (ChatMessage) queryOne("messageid=?", new String[]{uuid});
    }

    /**
     * Fetches up to size messages of the chat ending at message id from the server and stores
     * them; a null chatId or id returns at once with no event posted.
     */
    public void loadHistory(String chatId, String id, int size) {
        if (chatId == null || id == null) return;

        String url = "chats/" + chatId + "/messages/history";
        PelvaraRestClient.JsonCallback jsonCallback = new PelvaraRestClient.JsonCallback() {
            @Override
            public void onJsonObject(String result, JSONObject jsonObject) {
                final JSONArray array = JsonUtils2.getJSONArray(jsonObject, "items");
                // Rows are parsed and saved on a new thread; the event is posted once saveAll
                // finishes.
                if (array.length() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<ChatMessage> all = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    ChatMessage message = ChatMessage.builder(JsonUtils2.getJSONObject(array, i + ""));
                                    all.add(message);
                                }

                                saveAll(all);
                            } finally {
                                // Posted in a finally block, so the event follows even if parsing
                                // or saving throws.
                                EventBus.getDefault().post(new OnSimpleEvent(1));
                            }
                        }
                    }).start();
                } else {
                    // Each outcome posts the same OnSimpleEvent(1): an empty page, a saved page or
                    // a failed request, so one event follows each request.
                    EventBus.getDefault().post(new OnSimpleEvent(1));
                }
            }
        };

        PelvaraRestClient.FailureCallback failureCallback = new PelvaraRestClient.FailureCallback() {
            @Override
            public void onFailure(Context context, int statusCode, String errorCode, String message) {
                EventBus.getDefault().post(new OnSimpleEvent(1));
            }
        };

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endMessageId", id);
        hashMap.put("limit", String.valueOf(size));
        hashMap.put("op", "get");
        PelvaraRestClient.getWithCallbacks(AppHelper.application, url, hashMap, jsonCallback, failureCallback);

    }

    public void onMessageReceived(ChatMessage message) {
        // Only a newly stored message is broadcast; unread counts, chat refresh and notifications
        // are skipped for duplicates.
        if (!insertIfAbsent(message)) {
            return;
        }
        OnMsgArrived arrived = new OnMsgArrived();
        arrived.msg = message;
        EventBus.getDefault().post(arrived);

        String chatId = message.getChatId();
        ChatListManager chatManager = ChatListManager.getInstance();
        // The chat entry is ensured before its unread count and summary are touched.
        chatManager.ensureChat(chatId);
        if (!message.isFromMe() && !message.isSystemStyle()) {
            // Own messages and system-style messages add no unread count.
            chatManager.addUnread(chatId, 1);
        }

        chatManager.refreshChat(chatId, false);
        chatManager.unhideChat(chatId);
        chatManager.postChatListChanged();
        chatManager.saveChatAsync(chatId);
        if (!message.isFromMe()){
            // 不处理自己发送的消息
            chatManager.queueMessageNotification(message);
            chatManager.flushNotifications();
        }
    }

    /**
     * Handles a server push whose content carries either a warning or a message. Unlike
     * onMessageReceived, the message is stored with replace, so an existing row is overwritten and
     * no unread count or notification follows.
     */
    public void onNewMessage(JSONObject json) {
        JSONObject content = JsonUtils2.getJSONObject(json, "content");
        final String warn = JsonUtils2.getString(content, "warn");
        if (!TextUtils.isEmpty(warn)) {
            String deviceId = JsonUtils2.getString(content, "deviceId");
            if (deviceId.equals(SettingsStore.getInstance().getDeviceId())) {
                // the warning is shown only on the device it is addressed to
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showWarnDialog(warn);
                    }
                });
            }
            // A warning payload is never stored as a message.
            return;
        }

        final ChatMessage message = ChatMessage.builder(content);
        getInstance().replaceMessage(message);
        OnMsgArrived arrived = new OnMsgArrived();
        arrived.msg = message;
        EventBus.getDefault().post(arrived);

        String chatId = message.getChatId();
        ChatListManager chatManager = ChatListManager.getInstance();
        chatManager.ensureChat(chatId);
        chatManager.refreshChat(chatId, false);
        chatManager.unhideChat(chatId);
        chatManager.postChatListChanged();
        chatManager.saveChatAsync(chatId);
    }

    public void onMessageError(JSONObject json) {
        // The uuid is read from the content object through the slash-separated path.
        String uuid = JsonUtils2.getString(json, "content/uuid");
        markSendFailed(uuid);
        OnMsgError msgError = new OnMsgError();
        msgError.uuid = uuid;
        EventBus.getDefault().post(msgError);

        // The user sees the server's error text taken from content/message.
        AppHelper.showToast(JsonUtils2.getString(json, "content/message"));
    }

    public void showWarnDialog(String warn) {
        Activity activity = AppHelper.getTopActivity();
        // With no activity on top, the warning is not shown.
        if (activity != null) {
            new MaterialDialog.Builder(activity)
                    .content(warn)
                    .positiveText(activity.getString(R.string.confirm))
                    .build()
                    .show();
        }

    }
}
