/*
 * Gives subclasses generic CRUD on one table of a framework SQLite database through a few hooks:
 * table name, database handle, and the mapping between T and cursor rows or ContentValues. Every
 * method ends in one of a few workers (query, exists, insert, save, writeAll, update, delete); the
 * many other names are aliases of these. Writes hold the lock shared by the helper's daos and
 * reads do not, and each worker logs a failure and returns an empty list, null, false or nothing
 * instead of throwing.
 */
package com.pelvara.lib.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvara.lib.sdk.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the daos on a framework SQLite helper: one table, rows mapped to T by the subclass.
 * Writes hold the helper's lock.
 */
public abstract class BaseDatabaseHelper<T> {
    protected SQLiteOpenHelper openHelper;
    protected ReentrantLock lock;

    public BaseDatabaseHelper(SQLiteOpenHelper openHelper, LockProvider lockProvider) {
        this.openHelper = openHelper;
        this.lock = lockProvider.getLock();
    }

    public abstract String getTableName();

    public abstract SQLiteDatabase getDatabase();

    public abstract T fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues(T t);

    /**
     * Drops the subclass's singleton; the helper calls it when it is released.
     */
    public void clearInstance() {
    }

    /**
     * release and resetInstance only call clearInstance, which does nothing unless a subclass
     * overrides it.
     */
    public void release() {
        clearInstance();
    }

    public void resetInstance() {
        clearInstance();
    }

    public List<T> query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                         String orderBy, String limit) {
        // A failing query or mapping is logged and the rows read so far are returned; the cursor
        // is closed either way.
        List<T> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    public List<T> query(String selection, String[] selectionArgs) {
        return query(null, selection, selectionArgs, null, null, null, null);
    }

    public List<T> queryWhere(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public List<T> queryList(String selection, String[] selectionArgs) {
        return query(selection, selectionArgs);
    }

    public List<T> queryAll() {
        return query(null, null);
    }

    public List<T> findAll() {
        return queryAll();
    }

    public List<T> getAllSchedules() {
        return queryAll();
    }

    public T queryFirst(String selection, String[] selectionArgs) {
        // Limit "1" reads at most one row; null means no match or an error.
        List<T> list = query(null, selection, selectionArgs, null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean exists(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(getTableName(), null, selection, selectionArgs, null, null, null, "1");
            // moveToFirst is true when the limited query found a row, so no row needs mapping.
            return cursor.moveToFirst();
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
            return false;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public boolean existsWhere(String selection, String[] selectionArgs) {
        return exists(selection, selectionArgs);
    }

    public boolean insert(T t) {
        lock.lock();
        try {
            // The framework insert reports most failures as -1 rather than throwing; both that and
            // a thrown exception give false.
            return getDatabase().insert(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public void insertAll(List<T> list) {
        writeAll(list, false);
    }

    /**
     * Inserts or replaces the row with the same key.
     */
    public boolean save(T t) {
        lock.lock();
        try {
            return getDatabase().replace(getTableName(), null, toContentValues(t)) != -1;
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public boolean saveOrUpdate(T t) {
        return save(t);
    }

    public boolean saveAlert(T t) {
        return save(t);
    }

    public void saveAll(List<T> list) {
        writeAll(list, true);
    }

    public void saveOrUpdateAll(List<T> list) {
        writeAll(list, true);
    }

    /**
     * All rows go in one transaction under one lock hold, so 100 rows cost one commit, not 100.
     * Since insert and replace report row failures as -1 rather than throwing, a bad row is
     * skipped and the rest still commit; only a thrown exception skips setTransactionSuccessful
     * and rolls back every row. A null list does nothing.
     */
    private void writeAll(List<T> list, boolean replace) {
        if (list == null) return;
        lock.lock();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (T t : list) {
                if (replace) {
                    db.replace(getTableName(), null, toContentValues(t));
                } else {
                    db.insert(getTableName(), null, toContentValues(t));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
        } finally {
            // db stays null if getDatabase throws, and then there is no transaction to end.
            if (db != null) db.endTransaction();
            lock.unlock();
        }
    }

    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            // True only when some row changed; zero matching rows gives false, as a failure does.
            return getDatabase().update(getTableName(), values, whereClause, whereArgs) > 0;
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    public boolean updateWhere(T t, String whereClause, String[] whereArgs) {
        return update(toContentValues(t), whereClause, whereArgs);
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return getDatabase().delete(getTableName(), whereClause, whereArgs) > 0;
        } catch (Exception e) {
            Logger.error(getTableName(), e.getMessage(), e);
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Matches on a column named id; in a table without one the delete fails, which is logged and
     * gives false.
     */
    public boolean deleteById(String id) {
        return delete("id=?", new String[]{id});
    }

    public void deleteAll() {
        // A null where clause deletes every row of the table.
        delete(null, null);
    }

    public void clearAll() {
        deleteAll();
    }
}
