/*
 * Singleton DAO for the schedule table, keyed by its text id column, with row mapping delegated to
 * ScheduleData. Each id-based helper checks for null first and then returns false or null without
 * touching the database.
 */
package com.pelvara.app.oa.calendar.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.calendar.model.ScheduleData;

public class ScheduleDao extends BaseDao<ScheduleData> {
    private static volatile ScheduleDao instance;

    private ScheduleDao() {

    }

    public static ScheduleDao getInstance() {
        if (instance == null) {
            synchronized (ScheduleDao.class) {
                if (instance == null) {
                    instance = new ScheduleDao();
                }
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return "schedule";
    }

    @Override
    public void clearInstance() {
        instance = null;
    }

    @Override
    public ScheduleData fromCursor(Cursor cursor) {
        return ScheduleData.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(ScheduleData data) {
        return data.change2ContentValues();
    }

    /**
     * 判断是否存在
     *
     * @param id 日程主键
     */
    public boolean existsById(String id) {
        return id != null && existsWhere("id=?", new String[]{id});
    }

    /**
     * 更新对象
     *
     * @param data 对象
     */
    public boolean update(ScheduleData data) {
        // The row to overwrite is chosen by data.getId(), so the object must carry the id of an
        // existing row.
        return data != null && updateWhere(data, "id=?", new String[]{data.getId()});
    }

    /**
     * 根据ID获取对象
     *
     * @param id 日程主键
     */
    public ScheduleData findById(String id) {
        return id == null ? null : queryFirst("id=?", new String[]{id});
    }

}
