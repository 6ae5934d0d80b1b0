/*
 * Maps a chat_version row to an object and back. builder reads the key and version columns from a
 * positioned cursor, and change2ContentValues writes the same two columns, so both values
 * round-trip unchanged.
 */
package com.pelvara.app.oa.chat.model;

import android.content.ContentValues;

import net.sqlcipher.Cursor;

/**
 * One row of chat_version: the sync version stored under a key.
 */
public class ChatVersion {
    public String key;
    public String version;

    public static ChatVersion builder(Cursor cursor) {
        ChatVersion chatVersion = new ChatVersion();
        chatVersion.key = cursor.getString(cursor.getColumnIndex("key"));
        chatVersion.version = cursor.getString(cursor.getColumnIndex("version"));
        return chatVersion;
    }

    public static ContentValues change2ContentValues(ChatVersion version) {
        ContentValues values = new ContentValues();
        values.put("key", version.key);
        values.put("version", version.version);
        return values;
    }
}
