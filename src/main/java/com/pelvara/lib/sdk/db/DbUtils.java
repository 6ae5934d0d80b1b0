package com.pelvara.lib.sdk.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Schema checks for the upgrade paths of the database helpers (framework SQLite and SQLCipher).
 */
public class DbUtils {

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        return tableExists(db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName}));
    }

    public static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        for (String column : storedColumns(db.rawQuery("PRAGMA table_info(" + tableName + ")", null))) {
            // Stored entries look like "_id INTEGER true", so matching the name plus a space keeps
            // a column "id" from matching "idx".
            if (column.startsWith(columnName + " ")) return true;
        }
        return false;
    }

    /**
     * True when the table exists with other columns (name, type or key) than the schema gives; a
     * missing table is not changed, since onCreate makes it.
     */
    public static boolean isTableChanged(SQLiteDatabase db, TableSchema schema) {
        if (!tableExists(db, schema.getTableName())) return false;
        return isChanged(storedColumns(db.rawQuery("PRAGMA table_info(" + schema.getTableName() + ")", null)), schema);
    }

    /**
     * The same check for a SQLCipher handle; its cursors go through the same private helpers.
     */
    public static boolean isTableChanged(net.sqlcipher.database.SQLiteDatabase db, TableSchema schema) {
        boolean exists = tableExists(db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{schema.getTableName()}));
        if (!exists) return false;
        return isChanged(storedColumns(db.rawQuery("PRAGMA table_info(" + schema.getTableName() + ")", null)), schema);
    }

    /**
     * needsRebuild and shouldDropTable are other names for the framework check.
     */
    public static boolean needsRebuild(SQLiteDatabase db, TableSchema schema) {
        return isTableChanged(db, schema);
    }

    public static boolean shouldDropTable(SQLiteDatabase db, TableSchema schema) {
        return isTableChanged(db, schema);
    }

    private static boolean tableExists(Cursor cursor) {
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Each stored column as "name type pk", in table order.
     */
    private static List<String> storedColumns(Cursor cursor) {
        List<String> result = new ArrayList<>();
        try {
            int name = cursor.getColumnIndex("name");
            int type = cursor.getColumnIndex("type");
            int pk = cursor.getColumnIndex("pk");
            while (cursor.moveToNext()) {
                // The pk field is 0 for non-key columns and positive for key columns, so each key
                // becomes true; types are upper-cased, so "varchar" and "VARCHAR" match.
                result.add(cursor.getString(name) + " " + cursor.getString(type).toUpperCase(Locale.US) + " "
                        + (cursor.getInt(pk) > 0));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static boolean isChanged(List<String> stored, TableSchema schema) {
        List<String> wanted = new ArrayList<>();
        for (Column column : schema.getColumns()) {
            wanted.add(column.name + " " + column.type.toUpperCase(Locale.US) + " " + column.primaryKey);
        }
        return !stored.equals(wanted);
    }
}
