/*
 * Maps a numbered dictionary of DictItem entries to a database row with an id column and an array
 * column of JSON text. Rows are built by the list constructor, stored via change2ContentValues,
 * and rebuilt by builder from a cursor.
 */
package com.pelvara.app.oa.crm.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.lib.sdk.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 数据库辞典的model类
 */
public class DBDicts {
    private static final String PID = "id";
    private static final String COLUMN_ARRAY_JSON = "array";
    public int id;
    public String array;
    public List<DictItem> items;

    public DBDicts() {
    }

    /**
     * Each item is serialized to its own JSON string and stored as a string element, so builder
     * must read elements with getString. items must not be null.
     */
    public DBDicts(int id, List<DictItem> items) {
        this.id = id;
        this.items = items;
        JSONArray jsonArray = new JSONArray();
        for (DictItem dictItem : items) {
            jsonArray.put(JsonUtils.toJson(dictItem));
        }
        array = jsonArray.toString();
    }

    public static ContentValues change2ContentValues(DBDicts dicts) {
        ContentValues values = new ContentValues();
        values.put(PID, dicts.id);
        values.put(COLUMN_ARRAY_JSON, dicts.array);
        return values;
    }

    /**
     * Reads whatever row the cursor is on, so the caller positions it first; a null or closed
     * cursor returns null. If parsing fails partway, the trace is printed and items keeps the
     * entries read so far.
     */
    public static DBDicts builder(Cursor cursor) {
        DBDicts dicts = null;
        if (cursor != null && !cursor.isClosed()) {
            dicts = new DBDicts();
            dicts.id = cursor.getInt(cursor.getColumnIndex(PID));
            dicts.array = cursor.getString(cursor.getColumnIndex(COLUMN_ARRAY_JSON));
            dicts.items = new ArrayList<>();
            try {
                if (!TextUtils.isEmpty(dicts.array)) {
                    JSONArray jsonArray = new JSONArray(dicts.array);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        dicts.items.add(JsonUtils.fromJson(jsonArray.getString(i), DictItem.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dicts;
    }
}
