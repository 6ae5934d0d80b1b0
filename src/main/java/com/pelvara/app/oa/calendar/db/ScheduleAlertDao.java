/*
 * Singleton DAO for alert rows in the schedule_alert table. It maps rows to ScheduleAlert and back
 * through that class's static helpers, and checks whether an alert exists by schedule_id and
 * zeroMills.
 */
package com.pelvara.app.oa.calendar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelvara.app.oa.calendar.model.ScheduleAlert;

import java.util.List;

public class ScheduleAlertDao extends BaseDao<ScheduleAlert> {
    private static volatile ScheduleAlertDao instance;

    private ScheduleAlertDao() {

    }

    /**
     * Double-checked locking on a volatile field. ScheduleDbHelper.release calls clearInstance, so
     * the next call builds a new DAO bound to a new helper.
     */
    public static ScheduleAlertDao getInstance() {
        if (instance == null) {
            synchronized (ScheduleAlertDao.class) {
                if (instance == null) {
                    instance = new ScheduleAlertDao();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearInstance() {
        instance = null;
    }

    @Override
    public String getTableName() {
        return "schedule_alert";
    }

    @Override
    public ScheduleAlert fromCursor(Cursor cursor) {
        return ScheduleAlert.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(ScheduleAlert data) {
        return ScheduleAlert.change2ContentValues(data);
    }

    /**
     * 判断对象是否存在
     */
    public boolean exists(ScheduleAlert data) {
        boolean exists = false;
        if (!TextUtils.isEmpty(data.getScheduleId())) {
            String zeroMills = String.valueOf(data.getZeroMills());
            List<ScheduleAlert> list = queryList("schedule_id=? and zeroMills=?",
                    new String[]{data.getScheduleId(), zeroMills});
            exists |= (list.size() > 0);
        }
        return exists;
    }

    @Override
    public List<ScheduleAlert> queryAll() {
        return query(null, null, null, null, null, "schedule_id ASC", null);
    }
}
