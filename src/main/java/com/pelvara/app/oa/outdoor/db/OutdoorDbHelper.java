/*
 * Owns the per-account outdoor SQLite database (version 1) and the schema of its three tables. The
 * file name joins organization id, user id and "_outdoor.db", so org 12 and user 34 open
 * "12_34_outdoor.db". getInstance creates the helper for the current account and registers the
 * three DAO singletons. closeAll clears those singletons and closes the database, so a later
 * getInstance opens the file of whichever account is active then. One ReentrantLock per helper
 * instance is exposed through LockProvider.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDatabaseHelper;
import com.pelvara.lib.sdk.db.Column;
import com.pelvara.lib.sdk.db.DbUtils;
import com.pelvara.lib.sdk.db.LockProvider;
import com.pelvara.lib.sdk.db.TableSchema;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class OutdoorDbHelper extends SQLiteOpenHelper implements LockProvider {
    public static final String od_out_in = "od_out_in";
    public static final String outdoor_plan = "outdoor_plan";
    public static final String outdoor_plan_alert = "outdoor_plan_alert";
    private static volatile OutdoorDbHelper instance;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * DAOs to reset on closeAll; filled only inside getInstance.
     */
    private List<BaseDatabaseHelper> daos = new ArrayList<>();

    /**
     * od_out_in stores startAt and endAt as TEXT, whereas outdoor_plan stores them as LONG.
     */
    private TableSchema outdoorTable = new TableSchema(od_out_in);

    private TableSchema planTable = new TableSchema(outdoor_plan);
    private TableSchema alertTable = new TableSchema(outdoor_plan_alert);

    private OutdoorDbHelper(Context context) {
        super(context, Account.getInstance().getOrganizationId() + "_" +
                Account.getInstance().getUserId() + "_outdoor.db", null, 1);
        outdoorTable.addColumn(new Column("userId", "integer", true, true, false))
                .addColumn(new Column("startAt", "TEXT"))
                .addColumn(new Column("endAt", "TEXT"))
                .addColumn(new Column("outdoorTag", "integer", false, true))
                .addColumn(new Column("object", "TEXT"));

        planTable.addColumn(new Column("id", "TEXT",true,true))
                .addColumn(new Column("alert", "INTEGER"))
                .addColumn(new Column("noticedAt", "LONG"))
                .addColumn(new Column("noticed", "INTEGER"))
                .addColumn(new Column("createdAt", "LONG"))
                .addColumn(new Column("startAt", "LONG"))
                .addColumn(new Column("endAt", "LONG"))
                .addColumn(new Column("repeatType", "INTEGER"))
                .addColumn(new Column("repeatFrequency", "INTEGER"))
                .addColumn(new Column("repeatExclude", "TEXT"))
                .addColumn(new Column("repeatEndType", "INTEGER"))
                .addColumn(new Column("repeatEndTime", "LONG"))
                .addColumn(new Column("repeatMaxNums", "INTEGER"))
                .addColumn(new Column("currentN", "INTEGER"))
                .addColumn(new Column("object", "TEXT"));

        alertTable.addColumn(new Column("id", "integer",true,true,true))
                .addColumn(new Column("plan_id", "TEXT"))
                .addColumn(new Column("zeroMills", "LONG"));
    }

    public static OutdoorDbHelper getInstance() {
        if (instance == null) {
            synchronized (OutdoorDbHelper.class) {
                if (instance == null) {
                    // instance must be assigned before the DAOs are created below. Each DAO
                    // constructor calls getInstance again on this same thread, and that call must
                    // find the helper already set so it does not build a second one.
                    instance = new OutdoorDbHelper(AppHelper.application);
                    instance.daos.add(CreateOutdoorDao.getInstance());
                    instance.daos.add(OdPlanDao.getInstance());
                    instance.daos.add(OdPlanAlertDao.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Resets each registered DAO first so no DAO keeps the closed helper. It then closes the
     * database and nulls the singleton. Calling it with no instance does nothing.
     */
    public synchronized static void closeAll() {
        if (instance != null) {
            for (BaseDatabaseHelper helper : instance.daos) {
                helper.clearInstance();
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
        db.execSQL(outdoorTable.createSql());
        db.execSQL(planTable.createSql());
        db.execSQL(alertTable.createSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(DbUtils.needsRebuild(db,outdoorTable)){
            db.execSQL("DROP TABLE IF EXISTS " + od_out_in);
        }
        if(DbUtils.needsRebuild(db,planTable)) {
            db.execSQL("DROP TABLE IF EXISTS " + outdoor_plan);
        }
        if (DbUtils.needsRebuild(db,alertTable)){
            db.execSQL("DROP TABLE IF EXISTS " + outdoor_plan_alert);
        }
        onCreate(db);
    }
}
