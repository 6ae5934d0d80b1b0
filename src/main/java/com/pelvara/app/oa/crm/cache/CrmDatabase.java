/*
 * Opens the per-account SQLite cache that holds the CRM dictionary and version tables, and keeps
 * it as one process-wide instance. getInstance builds the helper and then registers the three
 * table singletons, whose constructors call back into getInstance. releaseInstance releases those
 * tables and closes the helper, so the next call opens a file for whichever account is current.
 * The ReentrantLock is handed out through LockProvider for the table helpers to share.
 */
package com.pelvara.app.oa.crm.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDatabaseHelper;
import com.pelvara.lib.sdk.db.DbUtils;
import com.pelvara.lib.sdk.db.LockProvider;
import com.pelvara.lib.sdk.db.Column;
import com.pelvara.lib.sdk.db.TableSchema;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CrmDatabase extends SQLiteOpenHelper implements LockProvider {
    private static volatile CrmDatabase instance;
    private ReentrantLock lock = new ReentrantLock();
    private List<BaseDatabaseHelper> tables = new ArrayList<>();
    private TableSchema customerDictTable = new TableSchema("customer_dicts");
    private TableSchema opportunityDictTable = new TableSchema("opportunity_dicts");
    private TableSchema versionTable = new TableSchema("versions");

    /**
     * The file name joins the organisation id, an underscore, the user id and "crm.db", so
     * organisation 12 and user 34 open "12_34crm.db". The schema version is 1.
     */
    private CrmDatabase(Context context) {
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "crm.db",
                null, 1);
        customerDictTable.addColumn(new Column("id", "INTEGER", true, false)).addColumn(new Column("array", "TEXT"));
        opportunityDictTable.addColumn(new Column("id", "INTEGER", true, false)).addColumn(new Column("array", "TEXT"));
        versionTable.addColumn(new Column("name", "TEXT", true, false)).addColumn(new Column("version", "TEXT"));
    }

    public static CrmDatabase getInstance() {
        if (instance == null) {
            synchronized (CrmDatabase.class) {
                if (instance == null) {
                    // instance is assigned before the tables are added because each DictTable
                    // constructor calls getInstance. On this thread the monitor is reentrant and
                    // instance is already set, so that nested call returns this helper instead of
                    // building another.
                    instance = new CrmDatabase(AppHelper.application);
                    instance.tables.add(CustomerDictTable.getInstance());
                    instance.tables.add(OpportunityDictTable.getInstance());
                    instance.tables.add(VersionTable.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * A static synchronized method locks CrmDatabase.class, the same monitor as the inner block of
     * getInstance, so release and creation do not interleave.
     */
    public synchronized static void releaseInstance() {
        if (instance != null) {
            for (BaseDatabaseHelper table : instance.tables) {
                table.release();
            }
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
        db.execSQL(customerDictTable.getCreateSql());
        db.execSQL(opportunityDictTable.getCreateSql());
        db.execSQL(versionTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table is dropped only when DbUtils.shouldDropTable reports true for its schema;
        // onCreate then runs the create statements for all three.
        if (DbUtils.shouldDropTable(db, customerDictTable)) {
            db.execSQL("DROP TABLE IF EXISTS customer_dicts");
        }
        if (DbUtils.shouldDropTable(db, opportunityDictTable)) {
            db.execSQL("DROP TABLE IF EXISTS opportunity_dicts");
        }
        if (DbUtils.shouldDropTable(db, versionTable)) {
            db.execSQL("DROP TABLE IF EXISTS versions");
        }
        onCreate(db);
    }
}
