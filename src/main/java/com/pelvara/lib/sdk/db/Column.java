/*
 * Describes one table column for TableSchema: its name, type and key flag are what DbUtils
 * compares with the stored table, while notNull and autoIncrement only shape the CREATE statement.
 */
package com.pelvara.lib.sdk.db;

/**
 * One column of a {@link TableSchema}.
 */
public class Column {
    public final String name;
    public final String type;
    public final boolean primaryKey;
    public final boolean notNull;
    public final boolean autoIncrement;

    public Column(String name, String type) {
        this(name, type, false, false, false);
    }

    public Column(String name, String type, boolean primaryKey, boolean notNull) {
        this(name, type, primaryKey, notNull, false);
    }

    public Column(String name, String type, boolean primaryKey, boolean notNull, boolean autoIncrement) {
        this.name = name;
        this.type = type;
        this.primaryKey = primaryKey;
        this.notNull = notNull;
        this.autoIncrement = autoIncrement;
    }
}
