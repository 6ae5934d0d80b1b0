/*
 * Owns the per-account SQLite database shared by uploads, downloads and local-file records, and
 * defines its three table schemas. The file name combines the current organization id and user id,
 * so each account gets a separate database. getInstance builds the helper once, then registers the
 * three DAO singletons so release can reset them before closing. onCreate creates all tables, and
 * onUpgrade applies version steps before calling onCreate. A single ReentrantLock is exposed
 * through LockProvider.
 */
package com.pelvara.app.oa.file.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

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

import static com.pelvara.app.oa.file.cache.Columns.DownloadColumns.*;

/**
 * 上传文件数据库操作
 */

public class FileDatabaseHelper extends SQLiteOpenHelper implements LockProvider {

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static FileDatabaseHelper instance;

    /**
     * One lock per helper, returned by getLock to LockProvider callers.
     */
    private ReentrantLock lock = new ReentrantLock();

    private TableSchema uploadFilesTable;
    private TableSchema downloadTable;
    private TableSchema localFilesTable;

    /**
     * Filled in getInstance and walked by release to reset each DAO singleton.
     */
    private List<BaseDatabaseHelper> daos = new ArrayList<>();

    //上传，下载，共用这个数据库
    private static final int VERSION = 4;

    //建表
    private FileDatabaseHelper(Context context) {
        // The name is built from the account at construction time, e.g. organization o1 and user
        // u2 give o1_u2_pelvara_file.db.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_pelvara_file.db", null, VERSION);

        // These column names are used as raw text in UploadFilesDao's where and order clauses
        // (type, status, CreateTime, id).
        uploadFilesTable = new TableSchema("uploadfiles");
        uploadFilesTable
                .addColumn(new Column("id", "INTEGER", true, false))
                .addColumn(new Column("fileLocalPath", "TEXT"))
                .addColumn(new Column("fileTotalSize", "LONG"))

                .addColumn(new Column("partId", "TEXT"))
                .addColumn(new Column("sendedCount", "LONG"))
                .addColumn(new Column("parentId", "TEXT"))
                .addColumn(new Column("status", "TEXT"))
                .addColumn(new Column("t_index", "TEXT"))

                .addColumn(new Column("type", "TEXT"))
                .addColumn(new Column("fileName", "TEXT"))
                .addColumn(new Column("url", "TEXT"))
                .addColumn(new Column("speed", "TEXT"))
                .addColumn(new Column("serverId", "TEXT"))
                .addColumn(new Column("serverLength", "TEXT"))
                .addColumn(new Column("CreateTime", "LONG"))
                .addColumn(new Column("option", "INTEGER", false, true));


        downloadTable = new TableSchema("download");
        downloadTable
                .addColumn(new Column(BaseColumns._ID, "INTEGER", true, true, true))
                .addColumn(new Column(TASK_ID, "TEXT"))
                .addColumn(new Column(THREAD_ID, "INTEGER"))
                .addColumn(new Column(THREAD_INDEX, "INTEGER"))
                .addColumn(new Column(FILE_PATH, "TEXT"))
                .addColumn(new Column(URL, "TEXT"))
                .addColumn(new Column(BLOCK_SIZE, "INTEGER"))
                .addColumn(new Column(DOWNLOAD_BYTES, "INTEGER"))
                .addColumn(new Column(STATUS, "INTEGER"))
                .addColumn(new Column(KEY, "TEXT"))
        ;

        // The key column is part of this schema, so local_files tables created here already have
        // it and need no ALTER.
        localFilesTable = new TableSchema("local_files");
        localFilesTable
                .addColumn(new Column(BaseColumns._ID, "INTEGER", true, true, true))
                .addColumn(new Column(LocalFile.KEY, "TEXT"))
                .addColumn(new Column(LocalFile.FILE_ID, "TEXT"))
                .addColumn(new Column(LocalFile.FILE_NAME, "TEXT"))
                .addColumn(new Column(LocalFile.FILE_PATH, "TEXT"))
                .addColumn(new Column(LocalFile.URL, "TEXT"))
                .addColumn(new Column(LocalFile.FILE_SIZE, "INTEGER"))
                .addColumn(new Column(LocalFile.LAST_MODIFIED, "INTEGER"));

    }

    public static FileDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (FileDatabaseHelper.class) {
                if (instance == null) {
                    // The instance must be assigned before the DAOs below are fetched: each DAO
                    // constructor calls getInstance again, which now returns this helper instead
                    // of creating another.
                    instance = new FileDatabaseHelper(AppHelper.application);
                    //2.DAO instance
                    instance.daos.add(UploadFilesDao.getInstance());
                    instance.daos.add(DownloadDao.getInstance());
                    instance.daos.add(LocalFileDao.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same monitor getInstance locks, so it cannot run alongside
     * creation. DAOs are reset first so the next ones are built against the next helper, then the
     * database is closed.
     */
    public synchronized static void release() {
        if (instance != null) {
            for (BaseDatabaseHelper dao : instance.daos) {
                dao.resetInstance();
            }
            instance.close();
            instance = null;
        }
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    //第一次调用
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(uploadFilesTable.createSql());
        db.execSQL(downloadTable.createSql());
        db.execSQL(localFilesTable.createSql());
    }

    //当version 升级调用
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //version=2时
        if (oldVersion < 2) {
            // Databases older than version 2 have no local_files table.
            db.execSQL(localFilesTable.createSql());
        }
        //version=3时
        if (oldVersion < 3) {
            // Adds the key column to an existing local_files table that lacks it. From version 1
            // the table was just created with the key, so the ALTER is skipped.
            if (DbUtils.tableExists(db, "local_files") && !DbUtils.columnExists(db, "local_files", LocalFile.KEY)) {
                db.execSQL("ALTER TABLE " + "local_files" + " ADD " + LocalFile.KEY + " TEXT");
            }
            // The download table is dropped and its rows lost; onCreate below builds it again with
            // the current columns.
            db.execSQL("DROP TABLE IF EXISTS " + "download");
        }


        // Runs for every upgrade; from version 3 to 4 neither step applies and only this call
        // runs.
        onCreate(db);
    }
}
