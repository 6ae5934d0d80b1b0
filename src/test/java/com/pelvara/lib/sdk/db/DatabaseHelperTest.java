/*
 * Checks the SQLite layer under Robolectric with a plain `Application`. `TableSchema` and `Column`
 * build CREATE statements, `NetCacheStore` writes and reads cache rows, `DbUtils` detects table
 * changes, and `CacheDatabaseHelper.onUpgrade` rebuilds a changed table. Before each test,
 * `NetCacheDao` is released and `PelvaraRestClient` is initialised with an empty tag; `tearDown`
 * releases the dao again. The `DbUtils` and upgrade tests work on an in-memory database of their
 * own, while the store test goes through the app's cache database.
 */
package com.pelvara.lib.sdk.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvara.lib.sdk.net.cache.CacheDatabaseHelper;
import com.pelvara.lib.sdk.net.cache.CacheEntity;
import com.pelvara.lib.sdk.net.cache.NetCacheDao;
import com.pelvara.lib.sdk.net.cache.NetCacheStore;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.model.HttpHeaders;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The database helper base on the framework's SQLite: tables made from their schema, rows written
 * and read through a dao, and the upgrade that rebuilds only a changed table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseHelperTest {

    @Before
    public void setUp() {
        // Releasing the dao here and in `tearDown` keeps a dao from one test out of the next.
        NetCacheDao.release();
        PelvaraRestClient.init(RuntimeEnvironment.getApplication(), new PelvaraRestClient.ServerConfig2() {
            @Override
            public String getHttpUrl() {
                // No request is made in these tests; the client only has to be initialised for the
                // cache store to work.
                return "http://127.0.0.1:9/";
            }

            @Override
            public String getUdid() {
                return "d";
            }
        }, false);
        PelvaraRestClient.setTag("");
    }

    @After
    public void tearDown() {
        NetCacheDao.release();
    }

    private static SQLiteDatabase memoryDb() {
        // `create(null)` gives a memory-backed database, so each test starts empty and nothing is
        // written to disk.
        return SQLiteDatabase.create(null);
    }

    @Test
    public void schemaGivesTheCreateStatement() {
        // As the expected SQL shows, the third flag marks a primary key and the fourth marks NOT
        // NULL. With five arguments, the single key is written inline with AUTOINCREMENT.
        TableSchema single = new TableSchema("schedule_alert")
                .addColumn(new Column("id", "integer", true, true, true))
                .addColumn(new Column("scheduleId", "TEXT", false, true))
                .addColumn(new Column("alertTime", "LONG"));
        assertEquals("CREATE TABLE IF NOT EXISTS schedule_alert(id integer PRIMARY KEY AUTOINCREMENT, "
                + "scheduleId TEXT NOT NULL, alertTime LONG)", single.createSql());

        // Two key columns give no inline key; the helper adds a table-level `PRIMARY
        // KEY(detail_id, detail_type)` clause instead. `getCreateSql` yields the same format as
        // `createSql`.
        TableSchema pair = new TableSchema("workdetails")
                .addColumn(new Column("detail_id", "TEXT", true, false))
                .addColumn(new Column("detail_type", "TEXT", true, false));
        assertEquals("CREATE TABLE IF NOT EXISTS workdetails(detail_id TEXT, detail_type TEXT, "
                + "PRIMARY KEY(detail_id, detail_type))", pair.getCreateSql());
    }

    @Test
    public void daoInsertsQueriesReplacesAndDeletes() {
        NetCacheStore store = NetCacheStore.getInstance();
        CacheEntity<String> entity = new CacheEntity<>();
        entity.setKey("a");
        entity.setLocalExpire(5);
        entity.setResponseHeaders(new HttpHeaders());
        entity.setData("first");
        assertTrue(store.insert(entity));

        entity.setData("second");
        // `save` on an existing key replaces the row rather than adding one, so one row remains,
        // holding "second" with expiry 5.
        assertTrue(store.save(entity));

        List<CacheEntity> rows = store.queryAll();
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getData());
        assertEquals(5, rows.get(0).getLocalExpire());
        assertTrue(store.exists("key=?", new String[]{"a"}));

        // `delete` reports whether any row was removed, so the second call returns false, and
        // `queryFirst` returns null when nothing matches.
        assertTrue(store.delete("key=?", new String[]{"a"}));
        assertNull(store.queryFirst("key=?", new String[]{"a"}));
        assertFalse(store.delete("key=?", new String[]{"a"}));
    }

    @Test
    public void tableChangeIsSeenInColumnsTypesAndKeys() {
        SQLiteDatabase db = memoryDb();
        TableSchema schema = new TableSchema("versions")
                .addColumn(new Column("name", "TEXT", true, false))
                .addColumn(new Column("version", "TEXT"));
        // A table that does not exist yet is not reported as changed.
        assertFalse(DbUtils.isTableChanged(db, schema));

        db.execSQL(schema.createSql());
        assertTrue(DbUtils.tableExists(db, "versions"));
        assertTrue(DbUtils.columnExists(db, "versions", "version"));
        assertFalse(DbUtils.columnExists(db, "versions", "array"));
        assertFalse(DbUtils.isTableChanged(db, schema));

        // Changing only a column's type, here TEXT to INTEGER, counts as a change.
        assertTrue(DbUtils.isTableChanged(db, new TableSchema("versions")
                .addColumn(new Column("name", "TEXT", true, false))
                .addColumn(new Column("version", "INTEGER"))));
        // Dropping the primary-key flag from `name` makes a rebuild needed.
        assertTrue(DbUtils.needsRebuild(db, new TableSchema("versions")
                .addColumn(new Column("name", "TEXT"))
                .addColumn(new Column("version", "TEXT"))));
        // A schema without the `version` column makes the table one to drop.
        assertTrue(DbUtils.shouldDropTable(db, new TableSchema("versions")
                .addColumn(new Column("name", "TEXT", true, false))));
    }

    @Test
    public void upgradeRebuildsAChangedCacheTable() {
        SQLiteDatabase db = memoryDb();
        // This old `net_cache` has no `localExpire` column, so upgrading from 1 to 2 rebuilds it,
        // and its one row is lost.
        db.execSQL("CREATE TABLE net_cache(key VARCHAR, data BLOB)");
        ContentValues old = new ContentValues();
        old.put("key", "stale");
        db.insert("net_cache", null, old);

        CacheDatabaseHelper.getInstance().onUpgrade(db, 1, 2);

        Cursor cursor = db.rawQuery("SELECT count(*) FROM net_cache", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        assertTrue(DbUtils.columnExists(db, "net_cache", "localExpire"));

        ContentValues row = new ContentValues();
        row.put("key", "k");
        db.insert("net_cache", null, row);
        // The rebuilt table already matches the schema, so the second upgrade leaves it alone, and
        // the row added just before survives.
        CacheDatabaseHelper.getInstance().onUpgrade(db, 2, 3);
        cursor = db.rawQuery("SELECT count(*) FROM net_cache", null);
        cursor.moveToFirst();
        assertEquals("an unchanged table keeps its rows", 1, cursor.getInt(0));
        cursor.close();
    }
}
