/*
 * Pairs a plan id with a long timestamp and maps it to and from database rows whose columns are
 * named plan_id and zeroMills. builder reads those two columns and change2ContentValues writes the
 * same two, so the names must stay in step.
 */
package com.pelvara.app.oa.outdoor.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ODPlanAlert {
    private String planId;
    private long zeroMills;

    public ODPlanAlert(String planId, long zeroMills) {
        this.planId = planId;
        this.zeroMills = zeroMills;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public long getZeroMills() {
        return zeroMills;
    }

    public void setZeroMills(long zeroMills) {
        this.zeroMills = zeroMills;
    }

    /**
     * Returns null for a null or closed cursor; otherwise it reads the row the cursor currently
     * points at, so the caller must position the cursor first.
     */
    public static ODPlanAlert builder(Cursor cursor) {
        ODPlanAlert odPlanAlert = null;
        if (cursor != null && !cursor.isClosed()) {
            String planId = cursor.getString(cursor.getColumnIndex("plan_id"));
            long zeroMills = cursor.getLong(cursor.getColumnIndex("zeroMills"));
            odPlanAlert = new ODPlanAlert(planId, zeroMills);
        }
        return odPlanAlert;
    }

    public static ContentValues change2ContentValues(ODPlanAlert odPlanAlert) {
        ContentValues values = new ContentValues();
        values.put("plan_id", odPlanAlert.planId);
        values.put("zeroMills", odPlanAlert.zeroMills);
        return values;
    }
}
