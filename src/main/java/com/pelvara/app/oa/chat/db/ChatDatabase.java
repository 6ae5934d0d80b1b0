/*
 * Opens the encrypted SQLCipher chat database as a single shared instance, with one file for each
 * organisation and user. getInstance creates it lazily, loads the native libraries first, and
 * registers the chat list, message and version DAOs. release calls unInit on those DAOs and closes
 * and clears the instance, so the next getInstance opens the file for whichever account is
 * current. The three table schemas are built in the constructor and drive both table creation and
 * the upgrade check. The ReentrantLock is handed out through LockProvider for the DAOs to share.
 */
package com.pelvara.app.oa.chat.db;

import android.content.Context;

import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.db.BaseDao;
import com.pelvara.lib.sdk.db.Column;
import com.pelvara.lib.sdk.db.DbUtils;
import com.pelvara.lib.sdk.db.LockProvider;
import com.pelvara.lib.sdk.db.TableSchema;
import com.pelvara.lib.sdk.utils.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabase extends SQLiteOpenHelper implements LockProvider {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ChatDatabase instance;

    private ReentrantLock lock = new ReentrantLock();

    /**
     * The DAOs registered at creation; release calls unInit on each before closing the database.
     */
    private List<BaseDao> daos = new ArrayList<>();

    private TableSchema chatListTable = new TableSchema("chat_list");
    private TableSchema chatMessageTable = new TableSchema("chat_message");
    private TableSchema chatVersionTable = new TableSchema("chat_version");

    public static ChatDatabase getInstance() {
        if (instance == null) {
            synchronized (ChatDatabase.class) {
                if (instance == null) {
                    // SQLCipher's native libraries must be loaded before the helper is constructed
                    // or any database is opened.
                    SQLiteDatabase.loadLibs(AppHelper.application);
                    // instance is assigned before the DAO getters run; the lock is re-entrant, so
                    // any call back into getInstance from them returns this object instead of
                    // building a second one.
                    instance = new ChatDatabase(AppHelper.application);
                    instance.daos.add(ChatListManager.getInstance());
                    instance.daos.add(ChatMessageDao.getInstance());
                    instance.daos.add(ChatVersionDao.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the class, the same monitor getInstance locks, so release cannot run in the
     * middle of creation.
     */
    public synchronized static void release() {
        if (instance != null) {
            for (BaseDao dao : instance.daos) {
                dao.unInit();
            }
            instance.close();
            instance = null;
        }
    }

    private ChatDatabase(Context context) {
        // The file name combines the organisation id and the user id, so each account gets its own
        // database; the schema version is fixed at 1.
        super(context,
                Account.getInstance().getOrganizationId() + "_" + Account.getInstance().getUserId() + "_chat.db",
                null, 1);
        chatListTable.addColumn(new Column("targetId", "TEXT", true, false))
                .addColumn(new Column("targetType", "TEXT"))
                .addColumn(new Column("avatar", "TEXT"))
                .addColumn(new Column("fullname", "TEXT"))
                .addColumn(new Column("createdAt", "LONG"))
                .addColumn(new Column("unread", "LONG"))
                .addColumn(new Column("status", "TEXT"))

                .addColumn(new Column("lastMsgStatus", "LONG"))
                .addColumn(new Column("lastMsgSourceId", "LONG"))
                .addColumn(new Column("lastMsgContent", "TEXT"))

                .addColumn(new Column("pinned", "INTEGER"))
                .addColumn(new Column("notify", "INTEGER"));

        chatMessageTable.addColumn(new Column("chatid", "TEXT"))
                .addColumn(new Column("messageid", "TEXT", true, false))
                .addColumn(new Column("createdAt", "LONG"))
                .addColumn(new Column("sendStatus", "TEXT"))
                .addColumn(new Column("contentType", "TEXT"))
                .addColumn(new Column("content", "TEXT"));

        chatVersionTable.addColumn(new Column("key", "TEXT", true, false))
                .addColumn(new Column("version", "TEXT"));
    }

    @Override
    public ReentrantLock getLock() {
        return lock;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(chatListTable.createSql());
        // The index statements use IF NOT EXISTS, so rerunning onCreate during an upgrade does not
        // fail on indexes of tables that were kept.
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "chat_targetId_idx" + " ON " + "chat_list" + "(targetId);");

        db.execSQL(chatMessageTable.createSql());
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "chat_message_idx" + " ON " + "chat_message" + "(chatid);");

        db.execSQL(chatVersionTable.createSql());
        db.execSQL("CREATE INDEX IF NOT EXISTS " + "chat_version_idx" + " ON " + "chat_version" + "(key);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only tables whose stored layout differs from the schema defined here are dropped,
        // together with their index; their rows are lost, and onCreate then recreates whatever is
        // missing.
        if (DbUtils.isTableChanged(db, chatListTable)) {
            db.execSQL("DROP INDEX IF EXISTS " + "chat_targetId_idx");
            db.execSQL("DROP TABLE IF EXISTS " + "chat_list");
        }
        if (DbUtils.isTableChanged(db, chatMessageTable)) {
            db.execSQL("DROP INDEX IF EXISTS " + "chat_message_idx");
            db.execSQL("DROP TABLE IF EXISTS " + "chat_message");
        }

        if (DbUtils.isTableChanged(db, chatVersionTable)) {
            db.execSQL("DROP INDEX IF EXISTS " + "chat_version_idx");
            db.execSQL("DROP TABLE IF EXISTS " + "chat_version");
        }
        onCreate(db);
    }
}
