/*
 * Owns the per-account encrypted main database as a lazily created singleton whose file name
 * combines organization id and user id. It defines the workdetails and notification_object_type
 * schemas and creates them in onCreate. On upgrade it drops tables whose schema changed, plus
 * other tables chosen by old version, before recreating its own. releaseAll un-initializes the
 * DAOs registered in getInstance before the helper closes, so the next getInstance builds a new
 * helper and fresh DAO singletons bind to it; releaseAll then releases the other databases.
 * getLock exposes one ReentrantLock per helper through LockProvider.
 */
package com.pelvara.app.oa.core.database;

import android.content.Context;

import com.pelvara.app.oa.calendar.db.ScheduleDbHelper;
import com.pelvara.app.oa.chat.db.ChatDatabase;
import com.pelvara.app.oa.crm.cache.CrmDatabase;
import com.pelvara.app.oa.file.cache.FileDatabaseHelper;
import com.pelvara.app.oa.notification.model.manager.NotificationObjectTypeManager;
import com.pelvara.app.oa.outdoor.db.OutdoorDbHelper;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDao;
import com.pelvara.lib.sdk.db.LockProvider;
import com.pelvara.lib.sdk.db.DbUtils;
import com.pelvara.lib.sdk.db.Column;
import com.pelvara.lib.sdk.db.TableSchema;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.cache.NetCacheDao;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 数据库管理
 */
public class MainDbHelper extends SQLiteOpenHelper implements LockProvider {

    /**
     * volatile lets the double-checked read in getInstance see a fully constructed helper.
     */
    private static volatile MainDbHelper instance = null;
    /**
     * There is one lock per helper, so after releaseAll a newly built helper hands out a new lock
     * from getLock.
     */
    private ReentrantLock lock = new ReentrantLock();

    // 注册管理器
    private List<BaseDao> managers = new ArrayList<>();
    // 注册二级缓存表
    private TableSchema notificationObjectTypeTable;
    private TableSchema workDetailsTable;

    private MainDbHelper(Context context) {
        // The file name is built from organization id, user id and a fixed suffix; for example,
        // org 12 and user 34 give 12_34_ followed by the suffix, so each account gets its own
        // file. Account must already hold both ids when the singleton is first built. Schema
        // version 46 matches the highest threshold checked in onUpgrade.
        super(context, Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_weibangong.db", null, 46);
        //注册表
        notificationObjectTypeTable = new TableSchema("notification_object_type");
        workDetailsTable = new TableSchema("workdetails");

        workDetailsTable.addColumn(new Column("detail_id", "TEXT", true, false))
                .addColumn(new Column("detail_type", "TEXT"))
                .addColumn(new Column("detail", "TEXT"))
                .addColumn(new Column("comments", "TEXT"));
        notificationObjectTypeTable.addColumn(new Column("value", "TEXT", true, true))
                .addColumn(new Column("name", "TEXT", false, true))
                .addColumn(new Column("description", "TEXT"));
    }

    /**
     * This locks MainDbHelper.class, the same monitor that releaseAll holds as a static
     * synchronized method. SQLCipher native libraries are loaded before the helper is built. Any
     * Throwable is logged, and when storage is short a toast is shown and the account is logged
     * out. If the failure happens in loadLibs or the constructor, instance stays null, null is
     * returned, and the next call tries again.
     */
    public static MainDbHelper getInstance() {
        if (instance == null) {
            synchronized (MainDbHelper.class) {
                if (instance == null) {
                    try {
                        SQLiteDatabase.loadLibs(AppHelper.application);
                        instance = new MainDbHelper(AppHelper.application);
                        //注册管理类
                        instance.managers.add(NotificationObjectTypeManager.getInstance()); // 通知对象内容表
                        instance.managers.add(WorkDetailsDao.getInstance()); // 二级缓存表
                    } catch (Throwable e) {
                        Logger.error(MainDbHelper.class, e.getMessage());
                        if (!FileUtils.hasEnoughSpace()) {
                            AppHelper.showToast("存储空间不足，请清理您的手机~");
                            Account.doLogout(AppHelper.getTopActivity());
                        }
                    }
                }
            }
        }
        return instance;
    }

    /*
    * 清理数据库
    * */
    public static synchronized void releaseAll() {
        //destroy instances in daos
        if (instance != null) {
            // Each registered DAO is un-initialized first, so DAO singletons built on this helper
            // are dropped before it is closed and nulled.
            for (BaseDao manager : instance.managers) {
                manager.unInit();
            }
            instance.close();
            instance = null;
        }

        // The remaining databases are released even when no main helper exists.
        NetCacheDao.release();

        ScheduleDbHelper.release();

        OutdoorDbHelper.closeAll();

        FileDatabaseHelper.release();

        CrmDatabase.releaseInstance();

        ChatDatabase.release();
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    /*
    * 创建表
    * */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // This is also the final step of onUpgrade, so both registered tables are rebuilt after an
        // upgrade.
        sqLiteDatabase.execSQL(workDetailsTable.getCreateSql());

        //通知中心表
        sqLiteDatabase.execSQL(notificationObjectTypeTable.getCreateSql());
    }

    /*
    * 版本更新
    * */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //works detail
        if (DbUtils.isTableChanged(sqLiteDatabase, workDetailsTable)) {
            // A schema difference drops the table along with its cached rows, and onCreate at the
            // end recreates it with the current columns.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS workdetails");
        }

        //通知中心通知对象定义表，数据删除
        if (DbUtils.isTableChanged(sqLiteDatabase, notificationObjectTypeTable)) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS notification_object_type");
        }

        // Tables in these version blocks are only dropped, not recreated here. For example,
        // upgrading from 40 runs both blocks, while upgrading from 43 runs only the block under
        // 46.
        if (oldVersion < 41) {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS approval");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS share");

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS unreadcomment");

            // 公告表、报告表、外出表
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS announcement");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS report");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outside");

            // 任务表
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS task");
        }

        if (oldVersion < 46) {
            // 通讯录信息流
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contactfeed");

            // 网络缓存表
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS cache_unique_index");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS net_cache");

            // 日程表、日程提醒表
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS schedule_alert");

            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS od_out_in");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outdoor_plan");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS outdoor_plan_alert");

            // 附件上传记录表
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS uploadfiles");

            // 客户字典表、商机字典表
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS customer_dicts");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS opportunity_dicts");

            // 聊天列表、聊天消息表
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS chat_targetId_idx");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS chat_list");
            sqLiteDatabase.execSQL("DROP INDEX IF EXISTS chat_message_idx");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS chat_message");
        }

        //全部重建
        onCreate(sqLiteDatabase);
    }

    /**
     * Opening the writable database with the passphrase is when onCreate or onUpgrade runs; the
     * returned handle is not kept.
     */
    public void openWritable() {
        getWritableDatabase("YOUR_DB_SECRET_KEY");
    }

    /**
     * Returns only the fixed suffix, not the organization and user prefix used in the constructor.
     */
    public static String getDatabaseFileName() {
        return "weibangong.db";
    }
}
