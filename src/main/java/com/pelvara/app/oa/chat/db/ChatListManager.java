package com.pelvara.app.oa.chat.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.pelvara.app.oa.app.NotificationAction;
import com.pelvara.app.oa.app.OnMsgChanged;
import com.pelvara.app.oa.app.OnSimpleEvent;
import com.pelvara.app.oa.chat.model.ChatData;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.chat.model.SyncDataModel;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Singleton DAO and cache of the chat list (chat_list). The chats are loaded from the database
 * once and kept in memory; every change is written back and announced with OnMsgChanged.
 */
public class ChatListManager extends EncryptedDao {
    private static volatile ChatListManager instance;

    private static final String VERSION_CHAT = "chat";
    private static final String VERSION_MESSAGE = "message";

    private Map<String, ChatData> chats;
    private final List<ChatMessage> pendingNotifications = new ArrayList<>();

    private ChatListManager() {
    }

    public static ChatListManager getInstance() {
        // The database is built first: it registers this singleton, and a DAO built before it would
        // build it from its own constructor and leave a second instance (or wait on its lock).
        ChatDatabase.getInstance();
        // double check
        if (null == instance) {
            synchronized (ChatListManager.class) {
                if (null == instance) {
                    instance = new ChatListManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "chat_list";
    }

    @Override
    public void unInit() {
        // Clears the singleton so the next getInstance reads the next account's chats.
        instance = null;
    }

    @Override
    public ContentValues getContentValues(Object obj) {
        return ChatData.change2ContentValues((ChatData) obj);
    }

    @Override
    public Object parseCursorToBean(Cursor cursor) {
        return ChatData.fromCursor(cursor);
    }

    private synchronized Map<String, ChatData> getChats() {
        if (chats == null) {
            chats = new LinkedHashMap<>();
            List<ChatData> list = query(null, null, null, null, null, null, null);
            for (ChatData chat : list) {
                if (chat != null && chat.targetId != null) {
                    chats.put(chat.targetId, chat);
                }
            }
        }
        return chats;
    }

    public synchronized ChatData getChat(String chatId) {
        if (chatId == null) {
            return null;
        }
        return getChats().get(chatId);
    }

    /**
     * The chats shown in the list: pinned ones first, then the most recent first.
     */
    public synchronized List<ChatData> getVisibleChats() {
        List<ChatData> result = new ArrayList<>();
        for (ChatData chat : getChats().values()) {
            if (!chat.isHidden()) {
                result.add(chat);
            }
        }
        Collections.sort(result, new Comparator<ChatData>() {
            @Override
            public int compare(ChatData lhs, ChatData rhs) {
                if (lhs.pinned != rhs.pinned) {
                    return lhs.pinned ? -1 : 1;
                }
                long l = StringUtils.toLong(lhs.createdAt);
                long r = StringUtils.toLong(rhs.createdAt);
                return l == r ? 0 : (l > r ? -1 : 1);
            }
        });
        return result;
    }

    public synchronized List<String> getVisibleChatIds() {
        List<String> ids = new ArrayList<>();
        for (ChatData chat : getVisibleChats()) {
            ids.add(chat.targetId);
        }
        return ids;
    }

    /**
     * Creates the chat from the address book when the list does not hold it yet.
     */
    public synchronized void ensureChat(String chatId) {
        if (TextUtils.isEmpty(chatId) || getChats().containsKey(chatId)) {
            return;
        }
        ChatData chat = new ChatData();
        chat.targetId = chatId;
        Contact contact = Contact.fromId(chatId);
        if (DepartObj.isValidDepart(contact)) {
            contact = GroupObj.fromGroupId(chatId);
        }
        if (contact instanceof GroupObj) {
            chat.targetType = ((GroupObj) contact).getTargetType();
        } else if (contact != null && contact.isWeimi()) {
            chat.targetType = "7";
        } else {
            chat.targetType = "2";
        }
        if (contact != null) {
            chat.fullname = contact.getFullName();
            chat.avatar = contact.getAvatar();
        }
        chat.createdAt = String.valueOf(System.currentTimeMillis());
        getChats().put(chatId, chat);
    }

    public synchronized void unhideChat(String chatId) {
        ChatData chat = getChat(chatId);
        if (chat != null) {
            chat.status = ChatData.STATUS_VISIBLE;
        }
    }

    public synchronized void addUnread(String chatId, int count) {
        ChatData chat = getChat(chatId);
        if (chat != null) {
            chat.unread = String.valueOf(Math.max(0, StringUtils.toInt(chat.unread) + count));
        }
    }

    /**
     * Marks the chat as read when it is opened.
     */
    public void clearUnread(String chatId) {
        synchronized (this) {
            ChatData chat = getChat(chatId);
            if (chat == null || StringUtils.toInt(chat.unread) == 0) {
                return;
            }
            chat.unread = "0";
        }
        saveChatAsync(chatId);
        postChatListChanged();
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (ChatData chat : getChats().values()) {
            if (!chat.isHidden()) {
                count += StringUtils.toInt(chat.unread);
            }
        }
        return count;
    }

    /**
     * Takes the last message of the chat from the message table.
     *
     * @param bSave also store the chat and tell the list
     */
    public void refreshChat(String chatId, boolean bSave) {
        ChatMessage last = ChatMessageDao.getInstance().getLastMessage(chatId);
        synchronized (this) {
            ChatData chat = getChat(chatId);
            if (chat == null) {
                return;
            }
            if (last != null) {
                chat.setLastMessage(last);
            }
        }
        if (bSave) {
            saveChat(chatId);
            postChatListChanged();
        }
    }

    /**
     * Takes a chat the server pushed or synced; the server's unread count and settings win.
     */
    public void updateChat(ChatData chat) {
        if (chat == null || chat.targetId == null) {
            return;
        }
        boolean newUnread;
        synchronized (this) {
            ChatData old = getChat(chat.targetId);
            newUnread = StringUtils.toInt(chat.unread) > (old == null ? 0 : StringUtils.toInt(old.unread));
            if (old != null) {
                if (TextUtils.isEmpty(chat.fullname)) {
                    chat.fullname = old.fullname;
                }
                if (TextUtils.isEmpty(chat.avatar)) {
                    chat.avatar = old.avatar;
                }
                if (TextUtils.isEmpty(chat.targetType)) {
                    chat.targetType = old.targetType;
                }
                if (chat.lastMsgContent == null) {
                    chat.lastMsgContent = old.lastMsgContent;
                    chat.lastMsgSourceId = old.lastMsgSourceId;
                    chat.lastMsgStatus = old.lastMsgStatus;
                }
                if (TextUtils.isEmpty(chat.createdAt)) {
                    chat.createdAt = old.createdAt;
                }
            }
            getChats().put(chat.targetId, chat);
        }
        saveChat(chat.targetId);
        postChatListChanged();
        if (newUnread) {
            NotificationAction.getInstance().sendChatNotification(chat);
        }
    }

    public void deleteChat(String chatId) {
        if (chatId == null) {
            return;
        }
        synchronized (this) {
            getChats().remove(chatId);
        }
        delete("targetId=?", new String[]{chatId});
        postChatListChanged();
    }

    public void setPinned(Boolean pinned, String chatId) {
        synchronized (this) {
            ChatData chat = getChat(chatId);
            if (chat == null || pinned == null) {
                return;
            }
            chat.pinned = pinned;
        }
        saveChat(chatId);
        postChatListChanged();
    }

    public void setNotify(Boolean notify, String chatId) {
        synchronized (this) {
            ChatData chat = getChat(chatId);
            if (chat == null || notify == null) {
                return;
            }
            chat.notify = notify;
        }
        saveChat(chatId);
        postChatListChanged();
    }

    public void postChatListChanged() {
        EventBus.getDefault().post(OnMsgChanged.getInst());
    }

    private void saveChat(String chatId) {
        ChatData chat = getChat(chatId);
        if (chat != null) {
            try {
                replace(chat);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    public void saveChatAsync(final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveChat(chatId);
            }
        }).start();
    }

    public void queueMessageNotification(ChatMessage message) {
        synchronized (pendingNotifications) {
            pendingNotifications.add(message);
        }
    }

    /**
     * Notifies once per chat, with the newest queued message of that chat.
     */
    public void flushNotifications() {
        Map<String, ChatMessage> latest = new LinkedHashMap<>();
        synchronized (pendingNotifications) {
            for (ChatMessage message : pendingNotifications) {
                latest.put(message.getChatId(), message);
            }
            pendingNotifications.clear();
        }
        for (ChatMessage message : latest.values()) {
            if (getChat(message.getChatId()) != null) {
                NotificationAction.getInstance().sendMessageNotification(message);
            }
        }
    }

    /**
     * Fetches the chat and message changes since the stored versions and applies them.
     *
     * @param notify notify about new messages of others that the changes bring
     */
    public void sync(final boolean notify) {
        HashMap<String, String> params = new HashMap<>();
        params.put("chatVersion", ChatVersionDao.getInstance().getVersion(VERSION_CHAT));
        params.put("messageVersion", ChatVersionDao.getInstance().getVersion(VERSION_MESSAGE));
        PelvaraRestClient.getWithResultCallback(AppHelper.application, "chats/sync", params,
                new PelvaraRestClient.ResultCallback() {
                    @Override
                    public void onResult(String err, final JSONObject data, JSONArray array, String message) {
                        if (err != null || data == null) {
                            EventBus.getDefault().post(new OnSimpleEvent(OnSimpleEvent.EVENT_PULLMSG_FINISH));
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SyncDataModel model = new SyncDataModel();
                                model.initWithData(data);
                                applySync(model, notify);
                            }
                        }).start();
                    }
                });
    }

    void applySync(SyncDataModel model, boolean notify) {
        try {
            for (ChatData chat : model.chat.changes) {
                updateChat(chat);
            }
            List<ChatMessage> messages = new ArrayList<>();
            for (ChatMessage message : model.message.changes) {
                if (message != null && message.chatContent != null) {
                    messages.add(message);
                }
            }
            List<ChatMessage> saved = ChatMessageDao.getInstance().saveAll(messages);
            for (ChatMessage message : saved) {
                String chatId = message.getChatId();
                ensureChat(chatId);
                unhideChat(chatId);
                refreshChat(chatId, false);
                saveChat(chatId);
                if (notify && !message.isFromMe() && !message.isSystemStyle()) {
                    queueMessageNotification(message);
                }
            }
            if (!TextUtils.isEmpty(model.chat.version)) {
                ChatVersionDao.getInstance().saveVersion(VERSION_CHAT, model.chat.version);
            }
            if (!TextUtils.isEmpty(model.message.version)) {
                ChatVersionDao.getInstance().saveVersion(VERSION_MESSAGE, model.message.version);
            }
            flushNotifications();
        } catch (Exception e) {
            Logger.error(e);
        }
        postChatListChanged();
        EventBus.getDefault().post(new OnSimpleEvent(OnSimpleEvent.EVENT_PULLMSG_FINISH));
    }
}
