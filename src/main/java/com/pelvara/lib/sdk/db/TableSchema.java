/*
 * Collects an ordered list of columns for one table and turns it into a CREATE TABLE IF NOT EXISTS
 * statement, placing the key inline when one column is a key and as a table constraint when
 * several are.
 */
package com.pelvara.lib.sdk.db;

import java.util.ArrayList;
import java.util.List;

/**
 * A table definition: it gives the CREATE statement and is what {@link DbUtils#isTableChanged}
 * compares the stored table with.
 */
public class TableSchema {
    private final String tableName;
    private final List<Column> columns = new ArrayList<>();

    public TableSchema(String tableName) {
        this.tableName = tableName;
    }

    public TableSchema addColumn(Column column) {
        columns.add(column);
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public List<Column> getColumns() {
        // Returns the schema's own list, so changes to it change the schema and what DbUtils
        // compares.
        return columns;
    }

    public String createSql() {
        List<String> keys = new ArrayList<>();
        for (Column column : columns) {
            if (column.primaryKey) keys.add(column.name);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append('(');
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (i > 0) sql.append(", ");
            sql.append(column.name).append(' ').append(column.type);
            // one key column is declared on the column itself, several form a table constraint
            if (column.primaryKey && keys.size() == 1) {
                sql.append(" PRIMARY KEY");
                if (column.autoIncrement) sql.append(" AUTOINCREMENT");
            }
            // Example: a key column marked not-null and autoincrement comes out as "_id INTEGER
            // PRIMARY KEY AUTOINCREMENT" with no NOT NULL; with two key columns a and b of type
            // TEXT the text reads "a TEXT, b TEXT, PRIMARY KEY(a, b)" and any autoIncrement flag
            // is dropped.
            if (column.notNull && !(column.primaryKey && column.autoIncrement)) sql.append(" NOT NULL");
        }
        if (keys.size() > 1) {
            sql.append(", PRIMARY KEY(");
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) sql.append(", ");
                sql.append(keys.get(i));
            }
            sql.append(')');
        }
        return sql.append(')').toString();
    }

    public String getCreateSql() {
        return createSql();
    }
}
