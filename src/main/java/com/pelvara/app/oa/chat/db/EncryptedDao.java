/*
 * Base class for the chat DAOs: it passes the ChatDatabase singleton to BaseDao twice and opens
 * the reader and the writer with the same passphrase string.
 */
package com.pelvara.app.oa.chat.db;

import com.pelvara.lib.sdk.db.BaseDao;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class EncryptedDao<T> extends BaseDao<T> {

    public EncryptedDao() {
        super(ChatDatabase.getInstance(), ChatDatabase.getInstance());
    }

    @Override
    public SQLiteDatabase openReader() {
        return  openHelper.getReadableDatabase("<db-secret-key>");
    }

    @Override
    public SQLiteDatabase openWriter() {
        return openHelper.getWritableDatabase("<db-secret-key>");
    }
}
