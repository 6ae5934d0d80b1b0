/*
 * Gives subclasses generic CRUD on one table of an encrypted database from a few hooks: the table
 * name, reader and writer handles, and the mapping between T and ContentValues or cursor rows.
 * Most operations come in two forms: one opens its own handle and, for writes, holds the lock
 * shared by the daos of the same helper; the other takes a SQLiteDatabase and does not lock, for
 * use inside startTransaction. Reads never take the lock.
 */
package com.pelvara.lib.sdk.db;

import android.content.ContentValues;

import com.pelvara.lib.sdk.db.dao.TransactionCallback;
import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Base of the daos on an encrypted (SQLCipher) helper: one table, rows mapped to T by the
 * subclass, which opens the database with its key. Writes hold the helper's lock.
 */
public abstract class BaseDao<T> {
    protected SQLiteOpenHelper openHelper;
    /**
     * The helper's lock, shared with the other daos built on it; being reentrant, a locked method
     * called from a startTransaction callback on the same thread does not deadlock.
     */
    protected ReentrantLock lock;

    public BaseDao(SQLiteOpenHelper openHelper, LockProvider lockProvider) {
        this.openHelper = openHelper;
        this.lock = lockProvider.getLock();
    }

    public abstract String getTableName();

    public abstract SQLiteDatabase openReader();

    public abstract SQLiteDatabase openWriter();

    public abstract ContentValues getContentValues(T t);

    public abstract T parseCursorToBean(Cursor cursor);

    /**
     * Drops the subclass's singleton; the helper calls it when it is released.
     */
    public abstract void unInit();

    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                         String orderBy, String limit) {
        return query(openReader(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public List<T> query(SQLiteDatabase db, String[] columns, String selection, String[] selectionArgs, String groupBy,
                         String having, String orderBy, String limit) {
        // Any failure while querying or mapping is logged and the rows read so far are returned,
        // so an error gives a short or empty list rather than an exception; the cursor is closed
        // either way.
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public T queryOne(String selection, String[] selectionArgs) {
        return queryOne(openReader(), selection, selectionArgs);
    }

    public T queryOne(SQLiteDatabase db, String selection, String[] selectionArgs) {
        // Limit "1" fetches at most one row; null means no match or a failed query.
        List<T> list = query(db, null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Unlike replace, update and delete, errors are not caught here: the lock is released and the
     * exception reaches the caller.
     */
    public void insert(T t) {
        lock.lock();
        try {
            insert(openWriter(), t);
        } finally {
            lock.unlock();
        }
    }

    /**
     * This and the other handle-taking writes take no lock, so outside startTransaction they are
     * not kept apart from other writers.
     */
    public void insert(SQLiteDatabase db, T t) {
        db.insert(getTableName(), null, getContentValues(t));
    }

    /**
     * Inserts or replaces the row with the same key.
     */
    public void replace(T t) {
        lock.lock();
        try {
            replace(openWriter(), t);
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    public void replace(SQLiteDatabase db, T t) {
        db.replace(getTableName(), null, getContentValues(t));
    }

    public void update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            openWriter().update(getTableName(), values, whereClause, whereArgs);
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    public void update(T t, String whereClause, String[] whereArgs) {
        update(getContentValues(t), whereClause, whereArgs);
    }

    public void update(SQLiteDatabase db, T t, String whereClause, String[] whereArgs) {
        db.update(getTableName(), getContentValues(t), whereClause, whereArgs);
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            // True only when at least one row was deleted; no match and a failure both give false.
            return openWriter().delete(getTableName(), whereClause, whereArgs) > 0;
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public void delete(SQLiteDatabase db, String whereClause, String[] whereArgs) {
        db.delete(getTableName(), whereClause, whereArgs);
    }

    /**
     * Runs the callback in one transaction on the writer; it is rolled back when the callback
     * throws.
     */
    public void startTransaction(TransactionCallback callback) {
        lock.lock();
        SQLiteDatabase db;
        try {
            // If opening the writer throws, the lock is released before the exception is rethrown,
            // since the finally below does not yet apply.
            db = openWriter();
        } catch (RuntimeException e) {
            lock.unlock();
            throw e;
        }
        try {
            db.beginTransaction();
            callback.execute(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller cannot tell a rolled-back
            // transaction from a committed one.
            Logger.error(getTableName(), e.getMessage(), e);
        } finally {
            db.endTransaction();
            lock.unlock();
        }
    }
}
