/*
 * Base for the CRM cache tables: passes the shared CrmDatabase to BaseDatabaseHelper and works on
 * its writable database.
 */
package com.pelvara.app.oa.crm.cache;

import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.sdk.db.BaseDatabaseHelper;

public abstract class DictTable<T> extends BaseDatabaseHelper<T> {

    public DictTable() {
        super(CrmDatabase.getInstance(), CrmDatabase.getInstance());
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

}
