/*
 * Builds every chat message through one factory that stamps a fresh uuid, the sender, the time and
 * a sending status, then serializes the content into the message's JSON text. Sending first stores
 * the message in the local dao. When the content has no stored id yet, it uploads the local file,
 * and then it publishes over MQTT. A failed upload marks the message failed and posts OnMsgError.
 * The forward fields are shared singleton state: a screen fills them, and the picker callback from
 * buildISelect sends them with forwardTo and then clears them, so one forward is held at a time.
 */
package com.pelvara.app.oa.app;

import android.app.Activity;
import android.text.TextUtils;

import com.pelvara.app.oa.chat.ChatMessageActivity;
import com.pelvara.app.oa.chat.db.ChatMessageDao;
import com.pelvara.app.oa.chat.model.ChatContent;
import com.pelvara.app.oa.chat.model.ChatMessage;
import com.pelvara.app.oa.core.WbgApplicationLike;
import com.pelvara.app.oa.file.model.QiniuFile;
import com.pelvara.app.oa.file.upload.QiniuUploader;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.JsonUtils2;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.DepartObj;
import com.lanritor.contact.GroupObj;
import com.lanritor.file.model.CommonFileModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Builds chat messages and sends them over MQTT, uploading the file of an image, voice, file or
 * location message first. It also holds what is being forwarded while the contact picker is open
 * (forwardType says which field: 2 forwardFile, 6 pathList, otherwise forwardMessage and
 * forwardMessages).
 */
public class MessageAction {
    /**
     * Created lazily by getInstance; the forward fields live on this one instance, so every screen
     * sees the same held forward.
     */
    private static MessageAction instance;

    public int forwardType;
    public ChatMessage forwardMessage;
    public List<ChatMessage> forwardMessages;
    public CommonFileModel forwardFile;
    public ArrayList<String> pathList;
    /** open the chat of the picked contact after forwarding */
    public boolean openChatmsgPage = true;

    private MessageAction() {
    }

    /**
     * Synchronized so two threads calling it for the first time together still end up sharing one
     * instance.
     */
    public static synchronized MessageAction getInstance() {
        if (instance == null) {
            instance = new MessageAction();
        }
        return instance;
    }

    private static ChatMessage newMessage(String contentType, ChatContent content) {
        ChatMessage message = new ChatMessage();
        // id starts equal to uuid; the uuid is what markSendFailed and OnMsgError use to find this
        // message again.
        message.uuid = UUID.randomUUID().toString();
        message.id = message.uuid;
        // Wall-clock milliseconds written as a decimal string.
        message.createdAt = String.valueOf(System.currentTimeMillis());
        message.sourceId = Account.getInstance().getUserId();
        message.sourceType = "2";
        message.contentType = contentType;
        // The type is set on the content as well, so the serialized JSON carries it alongside
        // contentType.
        content.type = contentType;
        message.chatContent = content;
        // Serialized here so content is filled even for a message that is never sent; sendMessage
        // serializes again in case chatContent changed since.
        message.content = JsonUtils2.toJsonString(content);
        message.sendStatus = ChatMessage.SEND_SENDING;
        return message;
    }

    public ChatMessage buildTextMessage(String text) {
        ChatContent content = new ChatContent();
        content.text = text;
        return newMessage(ChatMessage.TYPE_TEXT, content);
    }

    public ChatMessage buildActionEmotionMessage(String key, String description) {
        ChatContent content = new ChatContent();
        content.id = key;
        content.text = description;
        return newMessage(ChatMessage.TYPE_ACTION_EMOTION, content);
    }

    /**
     * An image already stored under key.
     */
    public ChatMessage buildPicMessage(String key, String height, String width, String length) {
        ChatContent content = new ChatContent();
        content.id = key;
        content.height = height;
        content.width = width;
        content.length = length;
        return newMessage(ChatMessage.TYPE_IMAGE, content);
    }

    /**
     * An image still on this device; it is uploaded when sent.
     */
    public ChatMessage buildLocalPicMessage(String path, int width, int height) {
        ChatContent content = new ChatContent();
        content.localPath = path;
        content.width = String.valueOf(width);
        content.height = String.valueOf(height);
        // File.length gives 0 for a missing file, so length becomes "0" then rather than raising
        // an error.
        content.length = String.valueOf(new File(path).length());
        content.name = new File(path).getName();
        return newMessage(ChatMessage.TYPE_IMAGE, content);
    }

    public ChatMessage buildVoiceMessage(String path, float duration) {
        ChatContent content = new ChatContent();
        content.localPath = path;
        // The cast truncates: a 3.9 second clip is stored as "3".
        content.duration = String.valueOf((int) duration);
        content.length = String.valueOf(new File(path).length());
        content.audioType = "mp3";
        return newMessage(ChatMessage.TYPE_AUDIO, content);
    }

    public ChatMessage buildFileMessage(CommonFileModel file) {
        ChatContent content = new ChatContent();
        content.id = file.id;
        content.name = file.name;
        content.length = file.length;
        content.url = file.url;
        return newMessage(ChatMessage.TYPE_DOCUMENT, content);
    }

    public ChatMessage buildLocalFileMessage(String path) {
        File file = new File(path);
        ChatContent content = new ChatContent();
        content.localPath = path;
        content.name = file.getName();
        content.length = String.valueOf(file.length());
        return newMessage(ChatMessage.TYPE_DOCUMENT, content);
    }

    /**
     * A location with the map picture taken at path.
     */
    public ChatMessage buildPositionMessage(String title, String address, double latitude, double longitude, String path) {
        ChatContent content = new ChatContent();
        content.title = title;
        // The address goes into name, while the place's title goes into title.
        content.name = address;
        // String.valueOf keeps the double's full text, e.g. 31.2304 becomes "31.2304".
        content.lati = String.valueOf(latitude);
        content.longi = String.valueOf(longitude);
        content.localPath = path;
        return newMessage(ChatMessage.TYPE_POSITION, content);
    }

    public ChatMessage buildUrlCardMessage(String title, String url, String image, String avatar, String name, String text) {
        ChatContent content = new ChatContent();
        content.title = title;
        content.url = url;
        content.image = image;
        content.avatar = avatar;
        content.name = name;
        content.content = text;
        return newMessage(ChatMessage.TYPE_URL_CARD, content);
    }

    /**
     * An invitation to the group, joined with the QR code token.
     */
    public static ChatMessage buildJoinGroupMessage(String qrcodeId, Contact group) {
        ChatContent content = new ChatContent();
        content.title = "邀请你加入群聊";
        content.groupName = group.getFullName();
        content.avatar = group.getAvatar();
        content.groupId = group.getSId();
        content.token = qrcodeId;
        return newMessage(ChatMessage.TYPE_JOIN_GROUP, content);
    }

    /**
     * A copy of a message for another chat, with its own uuid and time.
     */
    public ChatMessage copyForForward(ChatMessage origin) {
        // The copy reuses the origin's content object. A content with an id is sent as it is,
        // while one holding only a local path is uploaded again when sent.
        ChatContent content = origin.chatContent != null ? origin.chatContent : new ChatContent();
        return newMessage(origin.contentType, content);
    }

    /**
     * Stores the message as sending and publishes it; messages with a local file upload it
     * first.
     */
    public void sendMessage(final ChatMessage message, String targetId, String targetType) {
        message.targetId = targetId;
        message.targetType = targetType;
        sendMessage(message);
    }

    public void sendMessage(final ChatMessage message) {
        // Reset so a message sent again, such as a pending one from sendFailMessage, starts from
        // the sending status.
        message.sendStatus = ChatMessage.SEND_SENDING;
        if (message.chatContent != null) {
            message.content = JsonUtils2.toJsonString(message.chatContent);
        }
        // Stored before any upload, so the message exists locally while its file uploads and can
        // be marked failed later by its uuid.
        ChatMessageDao.getInstance().replaceMessage(message);
        if (needsUpload(message)) {
            QiniuUploader.uploadFile(message.chatContent.localPath, new QiniuUploader.UploadCallback() {
                @Override
                public void onComplete(QiniuFile qiniuFile) {
                    // A null result is handled as a failed upload.
                    if (qiniuFile == null) {
                        onError();
                        return;
                    }
                    // The stored key is preferred, and the file id is the fallback when the key is
                    // empty. Once id is set, needsUpload is false, so a later resend skips the
                    // upload.
                    message.chatContent.id = TextUtils.isEmpty(qiniuFile.key) ? qiniuFile.id : qiniuFile.key;
                    // Width and height are replaced only when the upload reports a width;
                    // otherwise the sizes given to buildLocalPicMessage stay.
                    if (!TextUtils.isEmpty(qiniuFile.width)) {
                        message.chatContent.width = qiniuFile.width;
                        message.chatContent.height = qiniuFile.height;
                    }
                    // Serialized and stored again so the saved copy carries the new id before it
                    // is published.
                    message.content = JsonUtils2.toJsonString(message.chatContent);
                    ChatMessageDao.getInstance().replaceMessage(message);
                    MQTTAction.sendMqttMessage(message, true);
                }

                @Override
                public void onError() {
                    // Both the stored row and this object are marked failed; subscribers of the
                    // event find the message by its uuid.
                    ChatMessageDao.getInstance().markSendFailed(message.uuid);
                    message.sendStatus = ChatMessage.SEND_FAILED;
                    OnMsgError error = new OnMsgError();
                    error.uuid = message.uuid;
                    EventBus.getDefault().post(error);
                }
            });
        } else {
            // Nothing to upload: the content already has an id, has no local path, or is missing.
            MQTTAction.sendMqttMessage(message, true);
        }
    }

    private static boolean needsUpload(ChatMessage message) {
        // Uploads only when there is content with no stored id yet but a local file to read.
        return message.chatContent != null
                && TextUtils.isEmpty(message.chatContent.id)
                && !TextUtils.isEmpty(message.chatContent.localPath);
    }

    /**
     * Sends again the messages still waiting for the server; older ones are marked failed by the
     * dao.
     */
    public void sendFailMessage() {
        List<ChatMessage> pending = ChatMessageDao.getInstance().getPendingMessages();
        for (ChatMessage message : pending) {
            // Messages still waiting on their file go through sendMessage, which stores them and
            // uploads first. The rest are published straight away, with false where new sends pass
            // true.
            if (needsUpload(message)) {
                sendMessage(message);
            } else {
                MQTTAction.sendMqttMessage(message, false);
            }
        }
    }

    /**
     * Sends what is held for forwarding to the picked chat.
     */
    public void forwardTo(String targetId, String targetType) {
        // Only the field matching forwardType is sent; the other fields are ignored even if they
        // are set.
        if (forwardType == 2) {
            if (forwardFile != null) {
                sendMessage(buildFileMessage(forwardFile), targetId, targetType);
            }
        } else if (forwardType == 6) {
            if (pathList != null) {
                for (String path : pathList) {
                    // Width and height are passed as 0, so these images carry "0" sizes unless the
                    // upload reports a width.
                    sendMessage(buildLocalPicMessage(path, 0, 0), targetId, targetType);
                }
            }
        } else {
            if (forwardMessages != null) {
                // Each copy gets its own uuid and time; the list is sent before the single
                // message.
                for (ChatMessage message : forwardMessages) {
                    sendMessage(copyForForward(message), targetId, targetType);
                }
            }
            if (forwardMessage != null) {
                sendMessage(copyForForward(forwardMessage), targetId, targetType);
            }
        }
    }

    private void clearForward() {
        // Back to the defaults, including openChatmsgPage set to true, so the next forward starts
        // empty.
        forwardType = 0;
        forwardMessage = null;
        forwardMessages = null;
        forwardFile = null;
        pathList = null;
        openChatmsgPage = true;
    }

    /**
     * The picker callback: the first picked contact (a user, group or department group) gets
     * what is held for forwarding.
     */
    public static ContactBookParam.SelectCallback buildISelect() {
        return new ContactBookParam.SelectCallback() {
            @Override
            public boolean onSelect(List<Long> members, int tempStartType) {
                // When nothing was picked, the held forward stays in place and false is returned.
                if (members == null || members.isEmpty()) {
                    return false;
                }
                // Only the first picked id is used; any further picks are ignored.
                String targetId = String.valueOf(members.get(0));
                Contact contact = Contact.fromId(targetId);
                // A department's contact is swapped for its group, whose name is used when the
                // chat opens.
                if (DepartObj.isValidDepart(contact)) {
                    contact = GroupObj.fromGroupId(targetId);
                }
                String targetType = ChatMessageActivity.getTargetType(targetId);
                MessageAction action = getInstance();
                // Read before clearForward, which resets it to true.
                boolean openChat = action.openChatmsgPage;
                action.forwardTo(targetId, targetType);
                action.clearForward();
                AppHelper.showToast("已发送");
                Activity activity = WbgApplicationLike.topActivity;
                // No chat is opened when there is no top activity; a missing contact opens it with
                // an empty name.
                if (openChat && activity != null) {
                    ChatMessageActivity.openChatPanel(activity, contact == null ? "" : contact.getFullName(),
                            targetId, targetType, 0);
                }
                return true;
            }
        };
    }
}
