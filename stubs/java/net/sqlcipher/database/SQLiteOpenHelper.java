// Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper), native and not loadable here: hands on to the framework's SQLiteOpenHelper; the passphrase is accepted and not used.
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final FrameworkHelper helper;

    private SQLiteDatabase wrapped;

    /**
     * Takes the framework's CursorFactory, where SQLCipher's constructor takes its own
     * net.sqlcipher.database.SQLiteDatabase.CursorFactory.
     */
    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new FrameworkHelper(context, name, factory, version);
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (wrapped == null || wrapped.framework() != db) {
            wrapped = new SQLiteDatabase(db);
        }
        return wrapped;
    }

    /**
     * Opens (creating or upgrading it first) the database for writing.
     */
    public SQLiteDatabase getWritableDatabase(String password) {
        // Since the password is never checked, a wrong one still opens the file here, where
        // SQLCipher fails to read it.
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return wrap(helper.getReadableDatabase());
    }

    public synchronized void close() {
        helper.close();
        wrapped = null;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private final class FrameworkHelper extends android.database.sqlite.SQLiteOpenHelper {

        FrameworkHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(android.database.sqlite.SQLiteDatabase db) {
            SQLiteOpenHelper.this.onCreate(wrap(db));
        }

        @Override
        public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
        }
    }
}
