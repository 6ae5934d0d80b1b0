/*
 * Opens the net cache SQLite file as a lazily created process-wide singleton and hands its lock to
 * the daos that use it. The table comes from cacheTable, so onCreate and the upgrade check share
 * one column list, and onUpgrade drops and rebuilds the table only when the stored columns differ
 * from it.
 */
package com.pelvara.lib.sdk.net.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvara.lib.sdk.db.Column;
import com.pelvara.lib.sdk.db.DbUtils;
import com.pelvara.lib.sdk.db.LockProvider;
import com.pelvara.lib.sdk.db.TableSchema;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The net cache database (one file; keys carry the user tag, see NetCacheStore).
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper implements LockProvider {
    /**
     * volatile together with the double check in getInstance, so a thread that sees a non-null
     * instance sees it fully built; release takes the same class monitor.
     */
    private static volatile CacheDatabaseHelper instance;

    private final ReentrantLock lock = new ReentrantLock();
    private final TableSchema cacheTable = new TableSchema("net_cache");

    private CacheDatabaseHelper(Context context) {
        super(context, "net_cache.db", null, 1);
        // The _id column becomes INTEGER PRIMARY KEY AUTOINCREMENT; the other columns are
        // nullable.
        cacheTable.addColumn(new Column("_id", "INTEGER", true, true, true))
                .addColumn(new Column(CacheEntity.KEY, "VARCHAR"))
                .addColumn(new Column(CacheEntity.LOCAL_EXPIRE, "INTEGER"))
                .addColumn(new Column(CacheEntity.HEAD, "BLOB"))
                .addColumn(new Column(CacheEntity.DATA, "BLOB"));
    }

    public static CacheDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (CacheDatabaseHelper.class) {
                if (instance == null) {
                    instance = new CacheDatabaseHelper(PelvaraRestClient.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * After close, the next getInstance opens a new helper.
     */
    static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(cacheTable.createSql());
        // one row per key: saving a key again replaces its row
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS cache_unique_index ON net_cache(" + CacheEntity.KEY + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version is fixed at 1, so this runs only once that number rises. A rebuild drops
        // every cached row; when nothing changed, the IF NOT EXISTS statements in onCreate leave
        // the table and index as they are.
        if (DbUtils.isTableChanged(db, cacheTable)) {
            db.execSQL("DROP INDEX IF EXISTS cache_unique_index");
            db.execSQL("DROP TABLE IF EXISTS net_cache");
        }
        onCreate(db);
    }
}
