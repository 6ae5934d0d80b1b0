/*
 * Stores the opportunity stage and source lists in opportunity_dicts, one row per list keyed by
 * the private constants. Each call reads the row straight from the database, with no in-memory
 * cache.
 */
package com.pelvara.app.oa.crm.cache;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.crm.model.DBDicts;
import com.pelvara.app.oa.crm.model.DictItem;

import java.util.ArrayList;
import java.util.List;

public class OpportunityDictTable extends DictTable {
    private static volatile OpportunityDictTable instance;

    @Override
    public ContentValues toContentValues(Object o) {
        return toValues((DBDicts) o);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return readDicts(cursor);
    }

    private OpportunityDictTable() {
    }

    public static OpportunityDictTable getInstance() {
        if (instance == null) {
            synchronized (OpportunityDictTable.class) {
                if (instance == null) {
                    instance = new OpportunityDictTable();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "opportunity_dicts";
    }

    @Override
    public void release() {
        // Only drops the singleton; this table does not register with EventBus.
        instance = null;
    }

    public DBDicts readDicts(Cursor c) {
        return DBDicts.builder(c);
    }

    public ContentValues toValues(DBDicts dicts) {
        return DBDicts.change2ContentValues(dicts);
    }

    public void setStages(List<DictItem> stages) {
        saveItems(OPPORTUNITY_URL_STAGE, stages);
    }

    public void setSources(List<DictItem> sources) {
        saveItems(OPPORTUNITY_URL_SOURCE, sources);
    }

    private void saveItems(int dictUrl, List<DictItem> items) {
        save(new DBDicts(dictUrl, items));
    }

    public List<DictItem> getStages() {
        // Queries the database on every call; unlike CustomerDictTable, it keeps no cached copy.
        return loadItems(OPPORTUNITY_URL_STAGE);
    }

    private List<DictItem> loadItems(int dictUrl) {
        // A missing row yields a new empty list rather than null.
        DBDicts dicts = (DBDicts) queryFirst("id=?", new String[]{"" + dictUrl});
        return dicts == null ? new ArrayList<DictItem>() : dicts.items;
    }

    /**
     * Sources are stored in row 0 and stages in row 1.
     */
    private static final int OPPORTUNITY_URL_SOURCE = 0;
    private static final int OPPORTUNITY_URL_STAGE = 1;

}
