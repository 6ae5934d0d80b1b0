/*
 * Base for the file cache DAOs: each subclass passes the shared FileDatabaseHelper for both
 * constructor arguments and works on its writable database.
 */
package com.pelvara.app.oa.file.cache;

import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.sdk.db.BaseDatabaseHelper;

public abstract class BaseDao<T> extends BaseDatabaseHelper<T> {

    @SuppressWarnings("unchecked")
    public BaseDao() {
        super(FileDatabaseHelper.getInstance(), FileDatabaseHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
