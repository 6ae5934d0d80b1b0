/*
 * Data access for the outdoor_plan table, keyed by the text id. Reads go through
 * ODPlanModel.builder, and writes go through the model's own change2ContentValues instance method.
 * It adds lookup by id and overrides queryAll to return plans in schedule order.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.outdoor.model.ODPlanModel;

import java.util.List;

public class OdPlanDao extends BaseOutdoorDao<ODPlanModel> {

    private volatile static OdPlanDao instance;

    private OdPlanDao() {
    }

    public static OdPlanDao getInstance() {
        if (instance == null) {
            synchronized (OdPlanDao.class) {
                if (instance == null) {
                    instance = new OdPlanDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return OutdoorDbHelper.outdoor_plan;
    }

    @Override
    public void clearInstance() {
        instance = null;
    }

    @Override
    public ODPlanModel fromCursor(Cursor cursor) {
        return ODPlanModel.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(ODPlanModel source) {
        return source.change2ContentValues();
    }

    /**
     * A null id returns null without touching the database.
     */
    public ODPlanModel findById(String id) {
        if (id == null) {
            return null;
        }
        return queryFirst("id=?", new String[]{id});
    }

    /**
     * Ordered by startAt, with createdAt breaking ties. For example, two plans both starting at
     * 1000 come out in the order they were created.
     */
    @Override
    public List<ODPlanModel> queryAll() {
        return query(null, null, null, null, null, "startAt ASC,createdAt ASC", null);
    }
}
