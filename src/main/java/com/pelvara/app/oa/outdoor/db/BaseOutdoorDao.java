/*
 * Base for the outdoor DAOs: passes the shared OutdoorDbHelper singleton as both constructor
 * arguments, and always opens the writable database.
 */
package com.pelvara.app.oa.outdoor.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.sdk.db.BaseDatabaseHelper;

public abstract class BaseOutdoorDao<T> extends BaseDatabaseHelper<T> {
    public BaseOutdoorDao() {
        super(OutdoorDbHelper.getInstance(), OutdoorDbHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }
}
