/*
 * Base for DAOs whose tables live in the encrypted main database: the constructor hands the
 * MainDbHelper singleton to BaseDao as both arguments, and both open methods open it with the same
 * fixed passphrase.
 */
package com.pelvara.app.oa.core.database;

import com.pelvara.lib.sdk.db.BaseDao;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class EncryptedBaseDao<T> extends BaseDao<T> {
    public EncryptedBaseDao() {
        super(MainDbHelper.getInstance(), MainDbHelper.getInstance());
    }

    @Override
    public SQLiteDatabase openReader() {
        return openHelper.getReadableDatabase("YOUR_DB_SECRET_KEY");
    }

    @Override
    public SQLiteDatabase openWriter() {
        return openHelper.getWritableDatabase("YOUR_DB_SECRET_KEY");
    }
}
