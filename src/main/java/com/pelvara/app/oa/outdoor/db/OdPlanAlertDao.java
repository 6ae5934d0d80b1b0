/*
 * Data access for the outdoor_plan_alert table, which stores an auto id, plan_id and zeroMills per
 * row. It maps rows through ODPlanAlert's static builder and change2ContentValues and adds no
 * queries beyond the base class.
 */
package com.pelvara.app.oa.outdoor.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pelvara.app.oa.outdoor.model.ODPlanAlert;

public class OdPlanAlertDao extends BaseOutdoorDao<ODPlanAlert> {
    private volatile static OdPlanAlertDao instance;

    private OdPlanAlertDao() {
    }

    /**
     * Lazy singleton; the volatile field plus the class lock keep two threads from each building
     * their own DAO.
     */
    public static OdPlanAlertDao getInstance() {
        if (instance == null) {
            synchronized (OdPlanAlertDao.class) {
                if (instance == null) instance = new OdPlanAlertDao();
            }
        }
        return instance;
    }

    @Override
    public String getTableName() {
        return OutdoorDbHelper.outdoor_plan_alert;
    }

    @Override
    public void clearInstance() {
        instance = null;
    }

    @Override
    public ODPlanAlert fromCursor(Cursor cursor) {
        return ODPlanAlert.builder(cursor);
    }

    @Override
    public ContentValues toContentValues(ODPlanAlert source) {
        return ODPlanAlert.change2ContentValues(source);
    }
}
