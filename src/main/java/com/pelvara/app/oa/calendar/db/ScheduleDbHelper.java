/*
 * Opens one SQLite file per organization and user, defines the schema for the schedule and
 * schedule_alert tables, and shares a single ReentrantLock with the DAOs. getInstance builds the
 * helper and both DAO singletons together. release clears the DAOs and closes the file, so the
 * next getInstance opens the file for whichever account is current then.
 */
package com.pelvara.app.oa.calendar.db;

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

public class ScheduleDbHelper extends SQLiteOpenHelper implements LockProvider {
    private static volatile ScheduleDbHelper instance;
    /**
     * One lock, handed to every DAO through LockProvider.getLock.
     */
    private ReentrantLock lock = new ReentrantLock();
    private List<BaseDatabaseHelper> daos = new ArrayList<>();
    private TableSchema scheduleTable;
    private TableSchema alertTable;

    /**
     * The file name comes from the account: organization 7 and user 42 give "7_42_schedule.db".
     * The schema version is fixed at 1.
     */
    private ScheduleDbHelper(Context context) {
        super(context, Account.getInstance().getOrganizationId() + "_" +
                Account.getInstance().getUserId() + "_schedule.db", null, 1);
        scheduleTable = new TableSchema("schedule");
        alertTable = new TableSchema("schedule_alert");

        scheduleTable.addColumn(new Column("id", "TEXT", true, true))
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

        alertTable.addColumn(new Column("id", "integer", true, true, true))
                .addColumn(new Column("schedule_id", "TEXT"))
                .addColumn(new Column("zeroMills", "LONG"));
    }

    public static ScheduleDbHelper getInstance() {
        if (instance == null) {
            synchronized (ScheduleDbHelper.class) {
                if (instance == null) {
                    // instance is assigned before the DAOs are created. Each DAO's constructor
                    // calls getInstance again on this same thread, sees a non-null instance, and
                    // gets this helper instead of recursing.
                    instance = new ScheduleDbHelper(AppHelper.application);
                    instance.daos.add(ScheduleDao.getInstance());
                    instance.daos.add(ScheduleAlertDao.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same monitor that getInstance locks while it builds the
     * helper.
     */
    public static synchronized void release() {
        if (instance != null) {
            for (BaseDatabaseHelper db : instance.daos) {
                // DAO singletons are cleared first, so later calls make new DAOs rather than
                // reusing ones tied to the closed helper.
                db.clearInstance();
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
        db.execSQL(scheduleTable.getCreateSql());
        db.execSQL(alertTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DbUtils.needsRebuild(db, scheduleTable)) {
            db.execSQL("DROP TABLE IF EXISTS schedule");
        }
        if (DbUtils.needsRebuild(db, alertTable)) {
            db.execSQL("DROP TABLE IF EXISTS schedule_alert");
        }
        onCreate(db);
    }
}
