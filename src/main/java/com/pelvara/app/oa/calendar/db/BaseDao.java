/*
 * Base class for the schedule DAOs: it hands every subclass the shared ScheduleDbHelper, both as
 * its open helper and as its lock provider, and gives each access the writable database.
 */
package com.pelvara.app.oa.calendar.db;

import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.sdk.db.BaseDatabaseHelper;

public abstract class BaseDao<T> extends BaseDatabaseHelper<T> {
    public BaseDao() {
        super(ScheduleDbHelper.getInstance(), ScheduleDbHelper.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

}
