/*
 * Keeps one version string per session in the encrypted chat_version table, with the session id in
 * the key column. saveVersion writes the value with replace, and getVersion reads it back, falling
 * back to "0" when nothing is stored.
 */
package com.pelvara.app.oa.chat.db;

import android.content.ContentValues;

import com.pelvara.app.oa.chat.model.ChatVersion;

import net.sqlcipher.Cursor;

public class ChatVersionDao extends EncryptedDao {
    /**
     * Reset by unInit, so the next getInstance builds a fresh object.
     */
    private static volatile ChatVersionDao instance;

    @Override
    public ContentValues getContentValues(Object obj) {
        return versionToValues((ChatVersion) obj);
    }

    @Override
    public Object parseCursorToBean(Cursor cursor) {
        return cursorToVersion(cursor);
    }

    private ChatVersionDao() {

    }

    public static ChatVersionDao getInstance() {
        // the database first, as ChatListManager.getInstance
        ChatDatabase.getInstance();
        // double check
        if (null == instance) {
            synchronized (ChatVersionDao.class) {
                if (null == instance) {
                    instance = new ChatVersionDao();
                }
            }
        }

        return instance;
    }

    @Override
    public String getTableName() {
        return "chat_version";
    }

    @Override
    public void unInit() {
        instance = null;
    }


    public ChatVersion cursorToVersion(Cursor cursor) {
       return ChatVersion.builder(cursor);
    }


    public ContentValues versionToValues(ChatVersion version) {
        return ChatVersion.change2ContentValues(version);
    }

    public void saveVersion(String sessionId, String version) {
        ChatVersion chatVersion = new ChatVersion();
        chatVersion.key = sessionId;
        chatVersion.version = version;
        // The value is stored as given, with no comparison against the version already stored.
        replace(chatVersion);
    }

    public String getVersion(String sessionId) {
        return getVersionOrDefault(sessionId, "0");
    }

    public String getVersionOrDefault(String sessionId, String def) {
        String result = def;
        // A null sessionId skips the query and returns def; a stored row returns its version even
        // if that is null.
        if (sessionId != null) {
            ChatVersion version = (ChatVersion) queryOne("key=?", new String[]{sessionId});
            if (version != null) {
                result = version.version;
            }
        }

        return result;
    }
}
