package com.pelvara.lib.sdk.db.dao;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Work done inside one transaction of {@link com.pelvara.lib.sdk.db.BaseDao#startTransaction}.
 */
public interface TransactionCallback {
    void execute(SQLiteDatabase database);
}
