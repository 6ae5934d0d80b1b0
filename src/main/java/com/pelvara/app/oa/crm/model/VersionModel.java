/*
 * Maps a name and version pair to and from a database row. builder reads the "name" and "version"
 * columns of a cursor, and change2ContentValues writes the same two keys back.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;
import android.database.Cursor;

public class VersionModel {
    public String name;
    public String version;      //版本号

    /**
     * Returns null when the cursor is null or closed. Otherwise the cursor must already sit on a
     * row, since getString reads the current row.
     */
    public static VersionModel builder(Cursor cursor) {
        VersionModel model = null;
        if (cursor != null && !cursor.isClosed()) {
            model = new VersionModel();
            int idIndex = cursor.getColumnIndex("name");
            int versionIndex = cursor.getColumnIndex("version");
            model.name = cursor.getString(idIndex);
            model.version = cursor.getString(versionIndex);
        }
        return model;
    }

    public static ContentValues change2ContentValues(VersionModel model) {
        ContentValues values = new ContentValues();
        values.put("name", model.name);
        values.put("version", model.version);
        return values;
    }
}
